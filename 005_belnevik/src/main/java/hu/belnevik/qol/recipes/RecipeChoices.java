/*
 * Lets a player pick among several crafting recipes that match the same grid, keeping per-player
 * server state and answering client requests. catalogue and select find the menu's crafting Space,
 * refresh the player's Session and reply with a Catalogue of assembled outputs; select also
 * validates the pick and writes the result slot. overrideNative, remaining and chosenRecipe read a
 * chosen Session for the open menu and return false, null or empty when there is none. A Session's
 * revision changes whenever the menu or the input changes, which invalidates stale client
 * selections.
 */
package hu.belnevik.qol.recipes;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.gamerules.GameRules;

public final class RecipeChoices {
		/**
		 * Read across these classes; volatile, so a replaced settings object is visible to all
		 * threads.
		 */
		public static volatile YarcfSettings settings = YarcfSettings.defaults();

		public record Choice(ResourceKey<Recipe<?>> id, ItemStack output) {
				/**
				 * Copies the stack, so later changes to the assembled output do not alter the
				 * choice.
				 */
				public Choice {
						output = output.copy();
				}
		}

		public record Catalogue(int menuId, int revision, int resultSlot, int selected, int width, int height,
				List<Choice> choices, boolean acknowledged, boolean shift) {
				public Catalogue {
						choices = List.copyOf(choices);
				}
		}

		/**
		 * revision counts menu and input changes; index is the raw cycle position, reduced by
		 * RecipeCycleMath.slot when used; chosen marks an explicit selection.
		 */
		private static final class Session {
				AbstractContainerMenu menu;
				RecipeManager manager;
				int revision;
				int index;
				boolean chosen;
				CraftingInput input = CraftingInput.EMPTY;
				List<RecipeHolder<CraftingRecipe>> choices = List.of();
		}

		/**
		 * Weak keys let a player object that is no longer referenced drop its session even without
		 * forget.
		 */
		private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();

		public static void forget(ServerPlayer player) {
				SESSIONS.remove(player);
		}

		private static Session session(ServerPlayer player, CraftingSpaces.Space space) {
				Session session = SESSIONS.computeIfAbsent(player, ignored -> new Session());
				CraftingInput input = space.input().get();
				RecipeManager manager = player.level().getServer().getRecipeManager();
				// Switching menus resets the selection and clears manager, forcing the recipe list
				// to be rebuilt below.
				if (session.menu != space.menu()) {
						session.menu = space.menu();
						session.index = 0;
						session.chosen = false;
						session.revision++;
						session.manager = null;
				}
				// Managers are compared by identity, so a different manager instance or any
				// changed stack triggers a rebuild and a new revision.
				if (session.manager == manager && sameInput(session.input, input)) {
						return session;
				}
				session.manager = manager;
				session.input = copyInput(input);
				session.revision++;
				List<RecipeHolder<CraftingRecipe>> found = new ArrayList<>();
				// Scans every recipe and keeps the crafting recipes that match the live input, in
				// manager order; that order defines the choice indices.
				for (RecipeHolder<?> holder : manager.getRecipes()) {
						if (holder.value() instanceof CraftingRecipe recipe
								&& recipe.matches(input, player.level())) {
								found.add((RecipeHolder<CraftingRecipe>) holder);
						}
				}
				session.choices = List.copyOf(found);
				// An empty match list clears the selection, but a non-empty rebuilt list keeps the
				// old index, which slot reduces modulo the new size.
				if (session.choices.isEmpty()) {
						session.index = 0;
						session.chosen = false;
				}
				return session;
		}

		public static Catalogue catalogue(ServerPlayer player, int menu) {
				// Requests for a menu id other than the open one are ignored.
				if (player.containerMenu.containerId != menu) {
						return null;
				}
				CraftingSpaces.Space space = CraftingSpaces.find(player.containerMenu, settings);
				return space == null ? null : snapshot(space, session(player, space), false, false);
		}

		private static Catalogue snapshot(CraftingSpaces.Space space, Session session,
				boolean acknowledged, boolean shiftFeedback) {
				List<Choice> choices = new ArrayList<>();
				for (RecipeHolder<CraftingRecipe> holder : session.choices) {
						choices.add(new Choice(holder.id(), holder.value().assemble(session.input)));
				}
				// selected is reduced to a list position: index 7 with 3 choices reports 1.
				return new Catalogue(space.menu().containerId, session.revision, space.outputIndex(),
						RecipeCycleMath.slot(session.index, choices.size()), space.width(), space.height(),
						choices, acknowledged, shiftFeedback);
		}

		public static Catalogue select(ServerPlayer player, int menu, int revision,
				int resultSlot, int index, ItemStack optimistic, boolean shiftFeedback) {
				// A negative index, an empty client stack or a wrong menu id is rejected before
				// any lookup.
				if (index < 0 || optimistic.isEmpty() || player.containerMenu.containerId != menu) {
						return null;
				}
				CraftingSpaces.Space space = CraftingSpaces.find(player.containerMenu, settings);
				if (space == null || resultSlot != space.outputIndex()) {
						return null;
				}
				Session session = session(player, space);
				// A revision mismatch means the client saw an older list, so its index could point
				// to a different recipe.
				if (revision != session.revision || session.choices.isEmpty()) {
						return null;
				}
				RecipeHolder<CraftingRecipe> holder = session.choices.get(
						RecipeCycleMath.slot(index, session.choices.size()));
				ItemStack assembled = holder.value().assemble(session.input);
				// The pick must assemble to the stack the client showed, be enabled in this level
				// and be permitted by the recipe book rules.
				if (!sameSharedOutput(player, assembled, optimistic)
						|| !assembled.isItemEnabled(player.level().enabledFeatures())
						|| !allowed(player, holder)) {
						return null;
				}
				// When the output container records recipes, a refusal there also rejects the
				// pick.
				if (space.holder() != null && !space.holder().setRecipeUsed(player, holder)) {
						return null;
				}
				// State changes only after all checks pass; the raw index is stored, not the
				// reduced slot.
				session.index = index;
				session.chosen = true;
				writeResult(player, space, holder, assembled);
				return snapshot(space, session, true, shiftFeedback);
		}

		public static boolean overrideNative(AbstractContainerMenu menu, ServerLevel level, Player player,
				CraftingContainer input, ResultContainer output) {
				if (!(player instanceof ServerPlayer server) || server.containerMenu != menu) {
						return false;
				}
				// This first lookup avoids refreshing a session for players who never chose a
				// recipe in this menu.
				Session selected = SESSIONS.get(server);
				if (selected == null || selected.menu != menu || !selected.chosen) {
						return false;
				}
				CraftingSpaces.Space space = CraftingSpaces.find(menu, settings);
				if (space == null) {
						return false;
				}
				Session session = session(server, space);
				if (!session.chosen || session.choices.isEmpty()) {
						return false;
				}
				RecipeHolder<CraftingRecipe> holder = session.choices.get(
						RecipeCycleMath.slot(session.index, session.choices.size()));
				// If the recipe is not allowed, is refused, or assembles to a disabled item, the
				// slot is written empty, yet true is still returned.
				ItemStack assembled = ItemStack.EMPTY;
				if (allowed(server, holder) && output.setRecipeUsed(server, holder)) {
						ItemStack candidate = holder.value().assemble(input.asCraftInput());
						if (candidate.isItemEnabled(level.enabledFeatures())) {
								assembled = candidate;
						}
				}
				writeResult(server, space, holder, assembled);
				return true;
		}

		public static NonNullList<ItemStack> remaining(Player player, CraftingInput input) {
				if (!(player instanceof ServerPlayer server)) {
						return null;
				}
				Session selected = SESSIONS.get(server);
				if (selected == null || selected.menu != server.containerMenu || !selected.chosen) {
						return null;
				}
				CraftingSpaces.Space space = CraftingSpaces.find(server.containerMenu, settings);
				if (space == null) {
						return null;
				}
				Session session = session(server, space);
				if (!session.chosen || session.choices.isEmpty()) {
						return null;
				}
				RecipeHolder<CraftingRecipe> holder = session.choices.get(
						RecipeCycleMath.slot(session.index, session.choices.size()));
				// Remainders come from the chosen recipe only if it matches the given input;
				// otherwise the result is null.
				return holder.value().matches(input, server.level())
						? holder.value().getRemainingItems(input) : null;
		}

		/**
		 * Special recipes always pass; otherwise limited crafting must be off or the recipe must
		 * be in the player's book.
		 */
		private static boolean allowed(ServerPlayer player, RecipeHolder<CraftingRecipe> holder) {
				return holder.value().isSpecial()
						|| !player.level().getGameRules().get(GameRules.LIMITED_CRAFTING)
						|| player.getRecipeBook().contains(holder.id());
		}

		public static boolean sameSharedOutput(ServerPlayer player, ItemStack optimistic,
				ItemStack authoritative) {
				// Count and item are checked first; the encode-decode round trip then compares
				// only what the network codec carries.
				if (optimistic.getCount() != authoritative.getCount()
						|| !ItemStack.isSameItem(optimistic, authoritative)) {
						return false;
				}
				RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
						Unpooled.buffer(), player.registryAccess());
				try {
						ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, optimistic);
						return ItemStack.matches(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), authoritative);
				} finally {
						// Released in finally, so the buffer is freed even when encoding throws.
						buffer.release();
				}
		}

		private static void writeResult(ServerPlayer player, CraftingSpaces.Space space,
				RecipeHolder<CraftingRecipe> holder, ItemStack assembled) {
				// Only a non-empty result is recorded as the used recipe.
				if (!assembled.isEmpty()) {
						recordUsedRecipe(space, holder);
				}
				// The slot gets a copy, the remote slot is set to match, and a set-slot packet
				// with a fresh state id updates the client.
				space.output().set(assembled.copy());
				space.menu().setRemoteSlot(space.outputIndex(), assembled);
				player.connection.send(new ClientboundContainerSetSlotPacket(
						space.menu().containerId, space.menu().incrementStateId(),
						space.outputIndex(), assembled));
		}

		private static void recordUsedRecipe(CraftingSpaces.Space space,
				RecipeHolder<CraftingRecipe> holder) {
				if (space.holder() != null) {
						space.holder().setRecipeUsed(holder);
						return;
				}
				// Without a holder, every non-static, non-final field typed exactly RecipeHolder
				// or Recipe on the menu's own class receives the recipe; superclass fields are not
				// searched.
				for (Field field : space.menu().getClass().getDeclaredFields()) {
						Class<?> type = field.getType();
						if ((type == RecipeHolder.class || type == Recipe.class)
								&& !Modifier.isStatic(field.getModifiers())
								&& !Modifier.isFinal(field.getModifiers())) {
								try {
										if (field.trySetAccessible()) {
												field.set(space.menu(),
														type == RecipeHolder.class ? holder : holder.value());
										}
								} catch (IllegalAccessException | RuntimeException ignored) {}
						}
				}
		}

		public static Optional<RecipeHolder<CraftingRecipe>> chosenRecipe(ServerPlayer player) {
				CraftingSpaces.Space space = CraftingSpaces.find(player.containerMenu, settings);
				if (space == null) {
						return Optional.empty();
				}
				Session session = session(player, space);
				return !session.chosen || session.choices.isEmpty() ? Optional.empty()
						: Optional.of(session.choices.get(
								RecipeCycleMath.slot(session.index, session.choices.size())));
		}

		/**
		 * Stacks are compared with ItemStack.matches, which covers item, count and components.
		 */
		private static boolean sameInput(CraftingInput left, CraftingInput right) {
				if (left.width() != right.width() || left.height() != right.height()
						|| left.size() != right.size()) {
						return false;
				}
				for (int i = 0; i < left.size(); i++) {
						if (!ItemStack.matches(left.getItem(i), right.getItem(i))) {
								return false;
						}
				}
				return true;
		}

		/**
		 * Copies each stack, so the stored input stays fixed when the grid changes.
		 */
		private static CraftingInput copyInput(CraftingInput source) {
				List<ItemStack> items = new ArrayList<>(source.size());
				for (int i = 0; i < source.size(); i++) {
						items.add(source.getItem(i).copy());
				}
				return CraftingInput.of(source.width(), source.height(), items);
		}

		private RecipeChoices() {}
}
