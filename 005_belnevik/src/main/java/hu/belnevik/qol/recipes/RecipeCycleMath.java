/*
 * next wraps from Integer.MAX_VALUE to 0; slot reduces an index into a list (7 of 3 gives 1, an
 * empty list gives 0); acceptsShape multiplies in long, avoiding int overflow.
 */
package hu.belnevik.qol.recipes;

public final class RecipeCycleMath {
		public static int next(int index) {
				if (index < 0) {
						throw new IllegalArgumentException("negative recipe index");
				}
				return index == Integer.MAX_VALUE ? 0 : index + 1;
		}

		public static int slot(int index, int count) {
				if (index < 0) {
						throw new IllegalArgumentException("negative recipe index");
				}
				return count <= 0 ? 0 : index % count;
		}

		public static boolean acceptsShape(int width, int height, int items) {
				return width > 0 && height > 0 && (long) width * height == items;
		}

		private RecipeCycleMath() {}
}
