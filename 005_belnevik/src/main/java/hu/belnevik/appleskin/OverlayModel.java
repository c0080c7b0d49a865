/*
 * Computes and draws the hunger, saturation and exhaustion overlays and the food tooltip, sending
 * every draw call through a Canvas so the math stays independent of the real GUI. Food carries
 * hunger and saturation points. The status-bar methods lay out 9-pixel icons leftward from a right
 * edge, 8 pixels apart. The tooltip method first gets bar counts and bounds from tooltipLayout,
 * then fills the background and draws the bars. Pulse is separate mutable animation state.
 */
package hu.belnevik.appleskin;

import java.text.DecimalFormat;

/**
 * Pure rendering math for the status-bar overlays and tooltip. All methods operate on a
 * {@link Canvas} abstraction.
 */
public final class OverlayModel {

	/** A food value: hunger points (1 point = half a shank) and saturation in points. */
	public record Food(int hunger, float saturation) {

		/** Legacy conversion from hunger points and a saturation modifier. */
		public static Food legacy(int hungerPoints, float saturationModifier) {
			// Saturation is hunger times modifier times two; e.g. legacy(4, 0.6F) gives saturation
			// 4.8.
			return new Food(hungerPoints, hungerPoints * saturationModifier * 2.0F);
		}

		/** Converts a 20-max hunger scale to an arbitrary one. */
		public Food scaleHunger(int maxHunger) {
			if (maxHunger == 20) return this;
			// Rescales by 20/maxHunger and floors the result; e.g. hunger 5 on a max of 40 becomes
			// floor(2.5) = 2.
			int hunger = (int) Math.floor(this.hunger * (20.0F / maxHunger));
			// Recovers the modifier from the unscaled values so legacy reapplies it to the scaled
			// hunger; zero hunger gives modifier 0 instead of dividing by zero.
			float saturationModifier = this.hunger == 0 ? 0.0F : this.saturation / this.hunger / 2.0F;
			return legacy(hunger, saturationModifier);
		}

		/** better-with-mods-style formula. */
		public static Food betterWithMods(int hungerPoints, float saturation) {
			// Saturation is a third of the input, capped at 20; e.g. 9 becomes 3.
			return new Food(hungerPoints, Math.min(20.0F, saturation / 3.0F));
		}
	}

	/** Minimal GUI canvas the overlays draw through. */
	public interface Canvas {
		/** Draws a region of an icon sheet at the given screen position. */
		void blit(boolean overlay, int x, int y, int u, int v, int regionWidth,
				int regionHeight, float alpha);

		/** Fills an ARGB colour rectangle. */
		void fill(int x1, int y1, int x2, int y2, int color);

		/** Draws a scaled string. */
		void text(String text, int x, int y, float scale, int color);

		/** Width of {@code text} at full scale. */
		int textWidth(String text);
	}

	/** The saturation-hold pulse animation state. */
	public static final class Pulse {
		private float alpha;
		private byte direction = 1;

		public void tick() {
			// Alpha climbs from 0 in steps of 0.125 up to 1.375. Reaching 1.5 snaps it to 1 and
			// turns it down, and reaching -0.5 snaps it to 0 and turns it up, so alpha() ranges
			// from -0.375 to 1.375.
			this.alpha += this.direction * 0.125F;
			if (this.alpha >= 1.5F) {
				this.alpha = 1.0F;
				this.direction = -1;
			}
			else if (this.alpha <= -0.5F) {
				this.alpha = 0.0F;
				this.direction = 1;
			}
		}

		/**
		 * Restores the same state as a new instance.
		 */
		public void reset() {
			this.alpha = 0.0F;
			this.direction = 1;
		}

		public float alpha() {
			return this.alpha;
		}

		public byte direction() {
			return this.direction;
		}
	}

	/** Draws the predicted-saturation overlay over the player's saturation shanks. */
	public static void saturation(Canvas canvas, float food, float foodsat, int right, int top,
			float alpha) {
		if (foodsat + food < 0) return;
		// Starts at the shank the current saturation already reaches, so only the predicted gain
		// is drawn; with food 0 it starts at the first shank.
		int from = food != 0 ? Math.max(0, (int) foodsat / 2) : 0;
		// Ends at the shank holding the total, capped at 20; e.g. foodsat 3 and food 4 give from 1
		// and to ceil(3.5) = 4.
		int to = (int) Math.ceil(Math.min(20, foodsat + food) / 2.0F);
		for (int i = from; i < to; i++) {
			// How much of shank i the total covers; e.g. a total of 7 gives 0.5 at i = 3, which
			// falls in the 0.25 to 0.5 band.
			float full = (foodsat + food) / 2.0F - i;
			int v = full >= 1.0F ? 27 : (full > 0.5F ? 18 : (full > 0.25F ? 9 : (full > 0.0F ? 0 : -1)));
			// A coverage of 0 or below leaves the shank undrawn.
			if (v < 0) continue;
			canvas.blit(true, right - i * 8 - 9, top, v, 0, 9, 9, alpha);
		}
	}

	/** Draws the predicted-hunger overlay over the player's hunger shanks. */
	public static void hunger(Canvas canvas, int food, int foodlevel, int right, int top,
			float alpha, boolean hunger) {
		if (food == 0) return;
		// Spans from the shank holding the current level to the capped sum; e.g. level 6 and food
		// 3 cover shanks 3 and 4.
		int from = foodlevel / 2;
		int to = (int) Math.ceil(Math.min(20, foodlevel + food) / 2.0F);
		for (int i = from; i < to; i++) {
			int x = right - i * 8 - 9;
			// The odd point a shank starts at. In the example, shank 3 (point 7) is below the
			// total of 9 and gets the +36 icon, while shank 4 (point 9) equals it and gets the +45
			// icon.
			int hungerLevel = i * 2 + 1;
			int v = hunger ? 52 : 16;
			// The background icon goes down first so the fill draws over it.
			canvas.blit(false, x, top, hunger ? 133 : 16, 27, 9, 9, alpha);
			if (hungerLevel < foodlevel + food) {
				canvas.blit(false, x, top, v + 36, 27, 9, 9, alpha);
			}
			else if (hungerLevel == foodlevel + food) {
				canvas.blit(false, x, top, v + 45, 27, 9, 9, alpha);
			}
		}
	}

	/** Width (0..81) of the exhaustion bar for the given (clamped) exhaustion. */
	public static int exhaustionWidth(float foodExhaustion, float maxExhaustion) {
		// Clamping keeps the width within 0..81; e.g. exhaustion 2 of 4 gives 40, truncated from
		// 40.5.
		float percentExhaustion = Math.min(1.0F, Math.max(0.0F, foodExhaustion / maxExhaustion));
		return (int) (percentExhaustion * 81.0F);
	}

	/** Draws the exhaustion bar. */
	public static void exhaustion(Canvas canvas, float foodExhaustion, float maxExhaustion,
			int right, int top) {
		int w = exhaustionWidth(foodExhaustion, maxExhaustion);
		// The bar grows leftward from right, and u = 81 - w takes the right-hand part of the sheet
		// region.
		canvas.blit(true, right - w, top, 81 - w, 18, w, 9, 0.75F);
	}

	/** Predicted saturation gain for eating {@code item}, capped by the resulting food level. */
	public static float predictedSaturation(int foodLevel, float foodSaturation, Food item) {
		int newFoodLevel = foodLevel + item.hunger;
		// Caps the gain so saturation never exceeds the new food level; e.g. level 10, saturation
		// 8 and item (4, 9.6F) give a new level of 14, so the gain is 14 - 8 = 6.
		return foodSaturation + item.saturation > newFoodLevel
				? newFoodLevel - foodSaturation : item.saturation;
	}

	/** The pure layout numbers of the item tooltip, kept separate from drawing. */
	public record TooltipLayout(int hungerBars, String hungerText,
			int saturationBars, String saturationText,
			int left, int top, int right, int bottom, boolean below) {}

	/** Computes the tooltip layout for the given items and screen metrics. */
	public static TooltipLayout tooltipLayout(Canvas canvas, Food food, Food foodNew,
			int left, int bottom, int tooltipWidth, int tooltipHeight, int guiHeight) {
		// Sizes both rows for the larger of the two foods so either fits.
		int maxFood = Math.max(food.hunger, foodNew.hunger);
		float maxFoodSat = Math.max(food.saturation, foodNew.saturation);
		// One bar per two points. Above 10 bars, the row shrinks to one bar plus a signed count;
		// e.g. hunger -23 gives 12 bars, shown as "-12x ".
		int hungerBarCount = (int) Math.ceil(Math.abs(maxFood) / 2.0F);
		String hungerText = hungerBarCount > 10 ? (maxFood < 0 ? -1 : 1) * hungerBarCount + "x " : null;
		if (hungerBarCount > 10) hungerBarCount = 1;
		// Saturation always keeps at least one bar.
		int saturationBarCount = (int) Math.max(1.0D, Math.ceil(Math.abs(maxFoodSat) / 2.0F));
		String saturationText = saturationBarCount > 10 ? (maxFoodSat < 0 ? -1 : 1) * saturationBarCount + "x " : null;
		if (saturationBarCount > 10) saturationBarCount = 1;

		int y1 = bottom + tooltipHeight + 4;
		int x2 = left + tooltipWidth + 1;
		// The layout goes below when 20 more pixels fit above guiHeight - 3; otherwise it sits 23
		// pixels above bottom.
		boolean shouldDisplayBelow = y1 + 20 < guiHeight - 3;

		// Width comes from the wider row: 9-pixel hunger icons or 6-pixel saturation icons, plus
		// text drawn at scale 0.75.
		int x1 = x2 - Math.max(
				hungerBarCount * 9 + (int) (canvas.textWidth(hungerText) * 0.75F),
				saturationBarCount * 6 + (int) (canvas.textWidth(saturationText) * 0.75F)) - 3;
		int y2 = shouldDisplayBelow ? y1 : bottom - 23;

		return new TooltipLayout(hungerBarCount, hungerText, saturationBarCount, saturationText,
				x1, y2, x2, y2 + 18 + 1, shouldDisplayBelow);
	}

	/** Draws the item tooltip; returns whether anything was drawn. */
	public static boolean tooltip(Canvas canvas, Food food, Food foodNew, int left, int bottom,
			int tooltipWidth, int tooltipHeight, int guiHeight) {
		// Nothing is drawn when both foods match and give zero hunger, whatever their saturation.
		if (food.equals(foodNew) && food.hunger == 0) return false;

		TooltipLayout layout = tooltipLayout(canvas, food, foodNew, left, bottom, tooltipWidth,
				tooltipHeight, guiHeight);

		canvas.fill(layout.left - 1, layout.top, layout.right + 1, layout.top + 1 + 18, 0xf0100010);
		// Adds a one-pixel edge on the side away from the item tooltip.
		canvas.fill(layout.left, layout.below ? layout.top + 1 + 18 : layout.top - 1,
				layout.right, layout.below ? layout.top + 18 + 2 : layout.top, 0xf0100010);
		canvas.fill(layout.left, layout.top, layout.right, layout.top + 18 + 1, 0x66FFFFFF);
		int left2 = layout.right - 2;
		int top = layout.bottom - 18;
		for (int i = 0; i < layout.hungerBars * 2; i += 2) {
			left2 -= 9;
			// The background icon depends on whether the new hunger is negative, larger than the
			// old, or ends at this bar.
			int v = foodNew.hunger < 0 ? 34
					: (foodNew.hunger > food.hunger && food.hunger <= i ? 133
					: (foodNew.hunger <= i + 1 && food.hunger != foodNew.hunger ? (foodNew.hunger == i + 1 ? 31 * 4 : 34) : 16));
			canvas.blit(false, left2, top, v, 27, 9, 9, 1.0F);
			// The old value is drawn faintly at alpha 0.25, with the new value on top at full
			// alpha.
			canvas.blit(false, left2, top, food.hunger - 1 == i ? 115 : 106, 27, 9, 9, 0.25F);

			if (foodNew.hunger > i) {
				canvas.blit(false, left2, top, foodNew.hunger - 1 == i ? 61 : 52, 27, 9, 9, 1.0F);
			}
		}
		if (layout.hungerText != null) {
			// Text is drawn at scale 0.75, so positions are multiplied by 4/3 into text space and
			// right-aligned left of the last bar.
			canvas.text(layout.hungerText, left2 * 4 / 3 - canvas.textWidth(layout.hungerText) + 2,
					top * 4 / 3 + 2, 0.75F, 0xffdddddd);
		}
		left2 = layout.right - 2;
		top += 9 + 1;
		// Bars use the magnitude, and the sign picks the sheet row.
		float saturationMagnitude = Math.abs(foodNew.saturation);
		for (int i = 0; i < layout.saturationBars * 2; i += 2) {
			// Coverage of this bar, in the same bands as the status-bar saturation; bars past the
			// value get alpha 0.5.
			float barCoverage = (saturationMagnitude - (float) i) / 2.0F;
			left2 -= 6;
			canvas.blit(true, left2, top,
					barCoverage >= 1.0F ? 21 : (barCoverage > 0.5D ? 14 : (barCoverage > 0.25D ? 7 : (barCoverage > 0.0D ? 0 : 28))),
					foodNew.saturation >= 0.0f ? 27 : 34, 7, 7, saturationMagnitude <= (float) i ? 0.5F : 1.0F);
		}
		if (layout.saturationText != null) {
			canvas.text(layout.saturationText, left2 * 4 / 3 - canvas.textWidth(layout.saturationText) + 2,
					top * 4 / 3 + 1, 0.75F, 0xffdddddd);
		}
		return true;
	}

	/** The debug readout shown in the corner. */
	public static String debug(int foodLevel, float foodSaturation, float foodExhaustion,
			float maxFoodExhaustion) {
		// Saturation and the maximum show up to two decimals, while exhaustion always shows two;
		// e.g. "hunger: 20, sat: 5, exh: 1.50/4".
		return "hunger: " + foodLevel + ", sat: " + new DecimalFormat("#.##").format(foodSaturation)
				+ ", exh: " + new DecimalFormat("0.00").format(foodExhaustion)
				+ "/" + new DecimalFormat("#.##").format(maxFoodExhaustion);
	}

	private OverlayModel() {}
}
