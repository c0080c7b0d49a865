/*
 * Tracks the next recipe index to request for a menu and revision, restarting from the
 * acknowledged index whenever either changes, so the first call returns that index plus one.
 * pressKey returns true once until releaseKey, which debounces a held key.
 */
package hu.belnevik.qol.recipes;

public final class RecipeCycleCursor {
		private int menu;
		private int revision;
		private int index;
		private boolean initialized;
		private boolean keyPressed;

		public int next(int menu, int revision, int acknowledgedIndex) {
				if (acknowledgedIndex < 0) {
						throw new IllegalArgumentException("Negative acknowledged recipe index");
				} else if (!initialized || this.menu != menu || this.revision != revision) {
						this.menu = menu;
						this.revision = revision;
						this.index = acknowledgedIndex;
						initialized = true;
				}
				index = RecipeCycleMath.next(index);
				return index;
		}

		public boolean pressKey() {
				if (keyPressed) {
						return false;
				}
				keyPressed = true;
				return true;
		}

		public void releaseKey() {
				keyPressed = false;
		}

		public void reset() {
				initialized = false;
				keyPressed = false;
				index = 0;
		}
}
