/*
 * Locates the crafting grid and result slot of an open container menu and wraps them as a Space
 * that can build a CraftingInput on demand. find tries vanilla crafting and inventory menus first,
 * then menus implementing RecipeContainer. After that, when custom detection is on and the class
 * is not blacklisted, it runs a heuristic scan of slots and reflected fields. Heuristic hits and
 * misses record the menu class name in the shared KNOWN and UNKNOWN sets, which containers
 * reports, and a class that later succeeds moves from UNKNOWN to KNOWN.
 */
package hu.belnevik.qol.recipes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.RecipeCraftingHolder;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.items.IItemHandler;

public final class CraftingSpaces {
		/**
		 * Menus implementing this skip the heuristic scan: the matrix feeds the input, and the
		 * slot whose container is the returned result container becomes the output.
		 */
		public interface RecipeContainer {
				CraftingContainer getCraftMatrix();
				ResultContainer getCraftResult();
		}

		/**
		 * input is a supplier, so each call reads the grid's current contents; holder is null when
		 * the output slot's container is not a RecipeCraftingHolder, and source labels which
		 * detection branch produced the space.
		 */
		public record Space(AbstractContainerMenu menu, int width, int height,
				Supplier<CraftingInput> input, Slot output, RecipeCraftingHolder holder,
				String source) {
				public int outputIndex() {
						return output.index;
				}
		}

		private static final Set<String> KNOWN = new LinkedHashSet<>();
		private static final Set<String> UNKNOWN = new LinkedHashSet<>();

		/**
		 * With known false and custom detection on, blacklisted names come first, followed by
		 * classes the scan failed on; the result is a read-only copy, so later detections do not
		 * change it.
		 */
		public static Set<String> containers(boolean known) {
				Set<String> names = new LinkedHashSet<>();
				if (!known && RecipeChoices.settings.customDetection()) {
						names.addAll(RecipeChoices.settings.blacklist());
				}
				names.addAll(known ? KNOWN : UNKNOWN);
				return Collections.unmodifiableSet(names);
		}

		public static Space find(AbstractContainerMenu menu, YarcfSettings settings) {
				if (menu == null) {
						return null;
				} else if (menu instanceof CraftingMenu || menu instanceof InventoryMenu) {
						AbstractCraftingMenu crafting = (AbstractCraftingMenu) menu;
						List<Slot> grid = crafting.getInputGridSlots();
						// An empty input grid, or a first grid slot whose container is not a
						// CraftingContainer, yields null rather than a Space.
						return grid.isEmpty() ? null : grid.getFirst().container instanceof CraftingContainer
								? of(menu, (CraftingContainer) grid.getFirst().container, crafting.getResultSlot(), "native_crafting_menu")
								: null;
				} else if (menu instanceof RecipeContainer recipe) {
						return of(menu, recipe.getCraftMatrix(), resultSlot(menu, recipe.getCraftResult()),
								"explicit_recipe_container");
				} else if (!settings.customDetection()
						|| settings.blacklist().contains(menu.getClass().getName())) {
						// Blacklisted classes return before the scan, so they are never added to
						// KNOWN or UNKNOWN.
						return null;
				}
				// The output is the first slot that is a ResultSlot or whose container is a
				// RecipeCraftingHolder; without one the menu cannot be handled at all.
				Slot result = menu.slots.stream()
						.filter(slot -> slot instanceof ResultSlot
								|| slot.container instanceof RecipeCraftingHolder)
						.findFirst().orElse(null);
				if (result == null) {
						UNKNOWN.add(menu.getClass().getName());
						return null;
				}
				// A slot backed by a CraftingContainer supplies the grid, with that container's
				// own width and height.
				for (Slot slot : menu.slots) {
						if (slot.container instanceof CraftingContainer crafting) {
								return known(menu, of(menu, crafting, result, "native_crafting_container"));
						}
				}
				// Fall back to scanning the menu's own fields for a 3x3 grid.
				for (Class<?> type = menu.getClass(); type != null && type != AbstractContainerMenu.class;
						type = type.getSuperclass()) {
						// Walks the class and its superclasses up to, but excluding,
						// AbstractContainerMenu, so base-class fields are not inspected; the first
						// match in declaration order wins.
						for (Field field : type.getDeclaredFields()) {
								if (Modifier.isStatic(field.getModifiers())) {
										continue;
								}
								try {
										// Fields that cannot be made accessible are skipped rather
										// than ending detection.
										if (!field.trySetAccessible()) {
												continue;
										}
										Object value = field.get(menu);
										if (value instanceof CraftingContainer crafting) {
												return known(menu, of(menu, crafting, result, "crafting_field:" + field.getName()));
										} else if (value instanceof Container inventory
												&& inventory.getContainerSize() == 9) {
												// A nine-slot Container or item handler is treated
												// as a 3x3 grid; the supplier copies the stacks, so
												// the CraftingInput does not share stacks with the
												// inventory.
												return known(menu, new Space(menu, 3, 3,
														() -> copy(inventory), result, holder(result),
														"inventory_field:" + field.getName()));
										} else if (value instanceof IItemHandler handler
												&& handler.getSlots() == 9) {
												return known(menu, new Space(menu, 3, 3,
														() -> copy(handler), result, holder(result),
														"item_handler_field:" + field.getName()));
										}
										// Objects exposing the Forge ITEM_HANDLER capability are
										// checked last, with the same nine-slot rule.
										if (!(value instanceof ICapabilityProvider provider)) {
												continue;
										}
										IItemHandler handler = provider.getCapability(ForgeCapabilities.ITEM_HANDLER)
												.orElse(null);
										if (handler != null && handler.getSlots() == 9) {
												return known(menu, new Space(menu, 3, 3,
														() -> copy(handler), result, holder(result),
														"item_handler_capability:" + field.getName()));
										}
								} catch (IllegalAccessException | RuntimeException skipped) {
								}
						}
				}
				// Reaching here means a result slot existed but no grid was found in slots or
				// fields.
				UNKNOWN.add(menu.getClass().getName());
				return null;
		}

		/**
		 * Only a non-null space promotes the class, so a failed of() leaves both sets unchanged.
		 */
		private static Space known(AbstractContainerMenu menu, Space space) {
				if (space != null) {
						KNOWN.add(menu.getClass().getName());
						UNKNOWN.remove(menu.getClass().getName());
				}
				return space;
		}

		/**
		 * Returns null when either piece is missing; the supplier is container::asCraftInput, so
		 * the input reflects the container at call time.
		 */
		private static Space of(AbstractContainerMenu menu, CraftingContainer container,
				Slot result, String source) {
				return container == null || result == null ? null
						: new Space(menu, container.getWidth(), container.getHeight(),
								container::asCraftInput, result, holder(result), source);
		}

		private static Slot resultSlot(AbstractContainerMenu menu, Container result) {
				return menu.slots.stream().filter(slot -> slot.container == result)
						.findFirst().orElse(null);
		}

		private static RecipeCraftingHolder holder(Slot result) {
				return result.container instanceof RecipeCraftingHolder holder ? holder : null;
		}

		/**
		 * Always reads slots 0 to 8 into a 3x3 input; callers reach this only after checking the
		 * size is nine.
		 */
		private static CraftingInput copy(Container container) {
				List<ItemStack> items = new ArrayList<>(9);
				for (int i = 0; i < 9; i++) {
						items.add(container.getItem(i).copy());
				}
				return CraftingInput.of(3, 3, items);
		}

		private static CraftingInput copy(IItemHandler container) {
				List<ItemStack> items = new ArrayList<>(9);
				for (int i = 0; i < 9; i++) {
						items.add(container.getStackInSlot(i).copy());
				}
				return CraftingInput.of(3, 3, items);
		}

		private CraftingSpaces() {}
}
