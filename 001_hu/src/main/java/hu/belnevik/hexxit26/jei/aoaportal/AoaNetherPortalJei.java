/*
 * Adds two JEI pages for the aoa3 Nether portal: a frame plan, and getting the Nether realmstone
 * from a blank realmstone and lava. It also adds info pages for the worn book and the blank
 * realmstone. Nothing is registered unless every aoa3 item and the portal block it shows exist, so
 * absent content produces no page instead of broken slots. A Preview value is itself the single
 * recipe of each page, and one Category class serves both pages, branching on its view in every
 * method.
 */
package hu.belnevik.hexxit26.jei.aoaportal;

import hu.belnevik.aoa.portal.OriginalPortalFrame;

import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

@JeiPlugin
public final class AoaNetherPortalJei implements IModPlugin {
	/**
	 * Prefix for every translation key built by text, so "frame.title" becomes
	 * hexxit26.jei.aoa_portal.frame.title.
	 */
	private static final String TEXT = "hexxit26.jei.aoa_portal.";
	private static final String POWER = "carved_rune_power";
	private static final String REALMSTONE = "nether_realmstone";
	private static final String BLANK = "blank_realmstone";
	private static final List<String> RUNES = List.of("travel", "reality", "space", "direction");
	/**
	 * Both types use Preview as their recipe class; only the frame type gets a catalyst, the power
	 * rune.
	 */
	private static final IRecipeType<Preview> FRAME = IRecipeType.create("aoa3", "nether_portal_plan", Preview.class);
	private static final IRecipeType<Preview> STONE = IRecipeType.create("aoa3", "nether_realmstone_acquisition", Preview.class);

	/**
	 * Each constant is the sole recipe registered in its own category and also selects that
	 * category's layout.
	 */
	private enum Preview {
		FRAME,
		STONE
	}

	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("aoa3", path);
	}

	private static Item item(String path) {
		return BuiltInRegistries.ITEM.getValue(id(path));
	}

	private static Component text(String key) {
		return Component.translatable(TEXT + key);
	}

	/**
	 * Checks the four named items, the four carved runes and the portal block; it runs again in
	 * each registration method, so all three skip together when any is missing.
	 */
	private static boolean available() {
		return List.of(POWER, BLANK, REALMSTONE, "worn_book").stream().allMatch(AoaNetherPortalJei::registered)
				&& RUNES.stream().map(rune -> "carved_rune_" + rune).allMatch(AoaNetherPortalJei::registered)
				&& BuiltInRegistries.BLOCK.containsKey(id("nether_portal"));
	}

	private static boolean registered(String path) {
		return BuiltInRegistries.ITEM.containsKey(id(path));
	}

	@Override
	public Identifier getPluginUid() {
		return Identifier.fromNamespaceAndPath("hexxit26", "aoa_nether_portal_jei");
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		if (!available()) return;
		var helper = registration.getJeiHelpers().getGuiHelper();
		registration.addRecipeCategories(new Category(Preview.FRAME, helper), new Category(Preview.STONE, helper));
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		if (available()) registration.addCraftingStation(FRAME, item(POWER));
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		if (!available()) return;
		registration.addRecipes(FRAME, List.of(Preview.FRAME));
		registration.addRecipes(STONE, List.of(Preview.STONE));
		registration.addIngredientInfo(item("worn_book"), text("book.trade"), text("book.free_slot"), text("book.traveller_access"));
		registration.addIngredientInfo(item(BLANK), text("blank.book"), text("blank.missing"), text("blank.close"));
	}

	private static final class Category implements IRecipeCategory<Preview> {
		private static final int LEFT = 8;
		private static final int TOP = 19;
		private static final int STEP = 18;
		private static final int FRAME_WIDTH = 180;
		private static final int LEGEND_X = 139;
		private static final int LEGEND_WIDTH = 70;
		/**
		 * Sample rune positions on the frame; a key that isn't in PATTERN is never drawn.
		 */
		private static final Map<BlockPos, String> SAMPLE_RUNES = Map.of(
			new BlockPos(-2, 5, 0), "travel", new BlockPos(2, 5, 0), "reality",
			new BlockPos(-2, 2, 0), "space", new BlockPos(2, 2, 0), "direction");
		private final Preview view;
		private final IDrawable icon;
		private final IDrawable arrow;

		Category(Preview view, IGuiHelper helper) {
			this.view = view;
			this.icon = helper.createDrawableItemLike(item(view == Preview.FRAME ? POWER : REALMSTONE));
			this.arrow = helper.getRecipeArrow();
		}

		@Override
		public IRecipeType<Preview> getRecipeType() {
			return this.view == Preview.FRAME ? FRAME : STONE;
		}

		@Override
		public Component getTitle() {
			return text(this.view == Preview.FRAME ? "frame.title" : "stone.title");
		}

		@Override
		public int getWidth() {
			return this.view == Preview.FRAME ? FRAME_WIDTH : 168;
		}

		@Override
		public int getHeight() {
			return this.view == Preview.FRAME ? 200 : 86;
		}

		@Override
		public IDrawable getIcon() {
			return this.icon;
		}

		@Override
		public Identifier getIdentifier(Preview display) {
			// Each page holds exactly one recipe, so a fixed id per view is enough.
			return id(this.view == Preview.FRAME ? "hexxit26/nether/frame" : "hexxit26/nether/lava_toss");
		}

		@Override
		public List<Identifier> getSourceRecipeIds(Preview display) {
			return List.of();
		}

		@Override
		public void setRecipe(IRecipeLayoutBuilder builder, Preview display, IFocusGroup focus) {
			if (this.view == Preview.STONE) {
				// Stone layout: the blank realmstone is at x 19, lava at 48 and the result at 127,
				// with the arrow drawn at x 80 between them.
				builder.addInputSlot(19, 12).setStandardSlotBackground().add(new ItemStack(item(BLANK)));
				builder.addInputSlot(48, 12).setStandardSlotBackground().addFluidStack(Fluids.LAVA)
						.addRichTooltipCallback((slot, tooltip) -> tooltip.add(text("stone.toss_detail")));
				builder.addOutputSlot(127, 12).setOutputSlotBackground().add(new ItemStack(item(REALMSTONE)));
				return;
			}
			for (var position : OriginalPortalFrame.PATTERN) {
				// The origin shows the power rune, the four sample positions show carved runes,
				// and every other frame position shows plain stone.
				var power = position.equals(BlockPos.ZERO);
				var rune = SAMPLE_RUNES.get(position);
				var sampleItem = power ? item(POWER) : rune == null ? Items.STONE : item("carved_rune_" + rune);
				// The column is LEFT plus (x + 2) * 18, and the row counts down from y 5, so (-2,
				// 5) lands at (8, 19) and the origin at (44, 109). Rune samples are render-only,
				// so they don't act as inputs for lookups; stone and the power rune are inputs.
				var slot = builder.addSlot(rune == null ? RecipeIngredientRole.INPUT : RecipeIngredientRole.RENDER_ONLY,
						LEFT + (position.getX() + 2) * STEP, TOP + (5 - position.getY()) * STEP)
						.setStandardSlotBackground().add(new ItemStack(sampleItem));
				if (power) slot.addRichTooltipCallback((sourceSlot, tooltip) -> {
					tooltip.add(text("frame.power"));
					tooltip.add(text("frame.click_face"));
				});
				if (rune != null) slot.addRichTooltipCallback((sourceSlot, tooltip) -> {
					tooltip.add(text("frame.order"));
					tooltip.add(text("frame.rune_access"));
				});
			}
			// The realmstone slot lands at (131, 47), in the right-hand column between the click
			// text at y 20 and the legend that starts at y 74.
			builder.addInputSlot(LEFT + FRAME_WIDTH - 57, TOP + 28).setStandardSlotBackground()
					.add(new ItemStack(item(REALMSTONE)))
					.addRichTooltipCallback((slot, tooltip) -> {
						tooltip.add(text("frame.activate"));
						tooltip.add(text("frame.not_consumed"));
					});
		}

		@Override
		public void draw(Preview display, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
			if (this.view == Preview.STONE) {
				this.arrow.draw(graphics, 80, 12);
				center(graphics, "stone.toss", 84, 42);
				center(graphics, "stone.toss_contact", 84, 54);
				center(graphics, "stone.player_reward", 84, 66);
				return;
			}
			// Portal opening: 3x4 grid inside the frame
			var left = LEFT + STEP - 1;
			// The opening spans x 25 to 79 and y 36 to 108: three slot widths by four slot
			// heights, starting one pixel left of the second column at x 26.
			var top = TOP + 17;
			graphics.fill(left, top, left + STEP * 3, top + STEP * 4, 0xFF3E294F);
			// Two vertical and three horizontal one-pixel lines split the fill into the 3x4 cells.
			for (var column = 1; column < 3; column++)
				graphics.fill(left + column * STEP, top, left + column * STEP + 1, top + STEP * 4, 0xFF604773);
			for (var row = 1; row < 4; row++)
				graphics.fill(left, top + row * STEP, left + STEP * 3, top + row * STEP + 1, 0xFF604773);
			center(graphics, "frame.size", left + STEP * 3 / 2, TOP - 15);
			drawWrapped(graphics, "frame.click", LEGEND_X, LEGEND_WIDTH, TOP + 1);
			// Each legend block starts 5 pixels below the previous block's last line, chained
			// through the return value of drawWrapped.
			var y = TOP + 55;
			y = drawWrapped(graphics, "frame.destination", LEGEND_X, LEGEND_WIDTH, y) + 5;
			y = drawWrapped(graphics, "frame.stone_count", LEGEND_X, LEGEND_WIDTH, y) + 5;
			drawWrapped(graphics, "frame.rune_count", LEGEND_X, LEGEND_WIDTH, y);
			// The lower notes start at a fixed y 132 and are centered across the full width, at x
			// 90 with 164 pixels per line.
			y = 132;
			y = drawWrapped(graphics, "frame.opening", FRAME_WIDTH / 2, FRAME_WIDTH - 16, y) + 5;
			y = drawWrapped(graphics, "frame.rune_order_hint", FRAME_WIDTH / 2, FRAME_WIDTH - 16, y) + 5;
			drawWrapped(graphics, "frame.unavailable", FRAME_WIDTH / 2, FRAME_WIDTH - 16, y);
		}

		@Override
		public void getTooltip(ITooltipBuilder tooltip, Preview display, IRecipeSlotsView slots, double mouseX, double mouseY) {
			// This rectangle must match the opening filled in draw, so moving one means moving the
			// other.
			if (this.view == Preview.FRAME && mouseX >= LEFT + STEP - 1 && mouseX < LEFT + STEP - 1 + STEP * 3
					&& mouseY >= TOP + 17 && mouseY < TOP + 17 + STEP * 4) {
				tooltip.add(text("frame.clear"));
				tooltip.add(text("frame.active"));
			}
		}

		private static void center(GuiGraphicsExtractor graphics, String key, int x, int y) {
			var component = text(key);
			var font = Minecraft.getInstance().font;
			// Halving the measured width centers the text on x; the final false draws it without a
			// shadow.
			graphics.text(font, component, x - font.width(component) / 2, y, 0xFF29252F, false);
		}

		// Draws centered, wrapped text and returns the y below the last line
		private static int drawWrapped(GuiGraphicsExtractor graphics, String key, int centerX, int maxWidth, int y) {
			var font = Minecraft.getInstance().font;
			// Each wrapped line moves y down by the font line height plus 2; text that yields no
			// lines returns y unchanged.
			for (var line : font.split(text(key), maxWidth)) {
				graphics.text(font, line, centerX - font.width(line) / 2, y, 0xFF29252F, false);
				y += font.lineHeight + 2;
			}
			return y;
		}
	}
}
