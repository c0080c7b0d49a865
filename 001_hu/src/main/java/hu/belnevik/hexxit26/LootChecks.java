/*
 * Runs a one-shot loot self-test on the first server tick after startup, but only when the
 * hexxit26.qa system property is set and qa/grave-runtime.json exists. It builds a wither skeleton
 * kill context around the first online player and rolls the wither skeleton loot table many times
 * with fixed seeds. It counts necrotic bones to confirm that the supplemental table is added
 * through a global modifier and that the vanilla drops are left intact. Each outcome goes into a
 * shared ordered map through check, which throws on failure. The map is written to
 * qa/loot-runtime.json whether the run passed or not.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26")
public final class LootChecks {
	/**
	 * Set before any check runs, so the test runs at most once per server process even if it fails
	 * partway.
	 */
	private static boolean done;
	/**
	 * Insertion-ordered so the JSON report lists checks in the order they ran; it holds booleans,
	 * bone counts and the error text.
	 */
	private static final Map<String, Object> checks = new LinkedHashMap<>();
	private static final Identifier BONE = Identifier.fromNamespaceAndPath("forgeweave", "necrotic_bone");
	private static ResourceKey<LootTable> table(final String id) { return ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id)); }
	/**
	 * Records the result before throwing, so a failing check still appears as false in the report;
	 * the AssertionError is caught by the Throwable handler in tick.
	 */
	private static void check(final String key, final boolean ok) { checks.put(key, ok); if (!ok) throw new AssertionError(key); }

	@SubscribeEvent
	public static void tick(final TickEvent.ServerTickEvent.Post event) {
		if (!Boolean.getBoolean("hexxit26.qa") || done || !Files.exists(Path.of("qa/grave-runtime.json"))) return;
		// With no player online the tick returns, and the next tick tries again.
		if (event.server().getPlayerList().getPlayers().isEmpty()) return;
		done = true;
		final MinecraftServer server = event.server();
		final ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
		// Copied before any sword is equipped so the finally block can hand back exactly what the
		// player held.
		final ItemStack oldHand = player.getMainHandItem().copy();
		try {
			final ServerLevel level = player.level();
			// The skeleton is only created and positioned, never added to the level; it serves as
			// the entity of the loot context.
			final WitherSkeleton skeleton = Objects.requireNonNull(EntityTypes.WITHER_SKELETON.create(level, EntitySpawnReason.COMMAND));
			skeleton.setPos(player.position());
			final LootTable target = server.reloadableRegistries().getLootTable(table("minecraft:entities/wither_skeleton"));
			final LootTable extra = server.reloadableRegistries().getLootTable(table("forgeweave:inject/wither_skeleton"));
			check("supplemental_table_loaded", extra != LootTable.EMPTY);
			check("necrotic_bone_registered", BuiltInRegistries.ITEM.containsKey(BONE));
			// Player-kill context with the player as attacker, direct attacker and last damaging
			// player. These params are reused for later batches, so only the item held by the
			// player changes between them.
			final LootParams params = new LootParams.Builder(level)
				.withParameter(LootContextParams.THIS_ENTITY, skeleton)
				.withParameter(LootContextParams.ORIGIN, skeleton.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, player.damageSources().playerAttack(player))
				.withParameter(LootContextParams.ATTACKING_ENTITY, player)
				.withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, player)
				.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
				.create(LootContextParamSets.ENTITY);
			// A plain sword is equipped so the first batches roll without any enchantment the
			// player's own held item might carry.
			player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
			boolean basePreserved = true;
			// For seeds 1 to 64, the raw rolls are compared position by position with the full
			// getRandomItems result minus bones. Any extra, missing or reordered non-bone stack
			// marks the vanilla drops as changed.
			for (int seed = 1; seed <= 64; ++seed) {
				final ArrayList<ItemStack> raw = new ArrayList<>();
				target.getRandomItemsRaw(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty()), raw::add);
				final List<ItemStack> result = target.getRandomItems(params, seed).stream()
					.filter(stack -> !BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(BONE)).toList();
				if (!sameItems(raw, result)) basePreserved = false;
			}
			check("vanilla_loot_preserved_exactly", basePreserved);
			// Counts bones over seeds 1 to 4096; seven percent of 4096 is about 287, inside the
			// accepted 200 to 400.
			final int ordinary = roll(target, params, 4096);
			checks.put("ordinary_bones_in_4096_rolls", ordinary);
			check("native_global_modifier_adds_seven_percent_loot", ordinary >= 200 && ordinary <= 400);
			final ItemStack sword = new ItemStack(Items.IRON_SWORD);
			sword.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING), 3);
			player.setItemSlot(EquipmentSlot.MAINHAND, sword);
			final int enchanted = roll(target, params, 4096);
			checks.put("looting_three_bones_in_4096_rolls", enchanted);
			// Looting III must land in 700 to 1100 and also beat the plain-sword count.
			check("native_looting_bonus_preserved", enchanted >= 700 && enchanted <= 1100 && enchanted > ordinary);
			// Lava death with no attacker or player parameters, which must give no bones at all
			// over 256 seeds.
			final LootParams noPlayer = new LootParams.Builder(level)
				.withParameter(LootContextParams.THIS_ENTITY, skeleton)
				.withParameter(LootContextParams.ORIGIN, skeleton.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, skeleton.damageSources().lava())
				.create(LootContextParamSets.ENTITY);
			check("non_player_kills_do_not_add_bone", roll(target, noPlayer, 256) == 0);
			// The zombie table is rolled with the player-kill params to confirm the modifier adds
			// bones only to its target table.
			final LootTable other = server.reloadableRegistries().getLootTable(table("minecraft:entities/zombie"));
			check("unrelated_loot_table_unchanged", roll(other, params, 256) == 0);
			// Builds a modifier with the same target and supplemental table and round-trips it
			// through the JSON codec using registry-aware ops; record equality compares both
			// fields.
			final NativeLoot.AddTable modifier = new NativeLoot.AddTable(
				Identifier.parse("minecraft:entities/wither_skeleton"), table("forgeweave:inject/wither_skeleton"));
			final RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
			final JsonElement encoded = NativeLoot.AddTable.CODEC.codec().encodeStart(ops, modifier).getOrThrow();
			check("modifier_codec_roundtrip", NativeLoot.AddTable.CODEC.codec().parse(ops, encoded).getOrThrow().equals(modifier));
			checks.put("passed", true);
		} catch (final Throwable throwable) {
			checks.put("passed", false);
			checks.put("error", throwable.toString());
			LogUtils.getLogger().error("HEXXIT26_LOOT_QA_FAIL", throwable);
		} finally {
			player.setItemSlot(EquipmentSlot.MAINHAND, oldHand);
		}
		// Written after the try so the report exists for both outcomes; an I/O failure here is
		// rethrown unchecked.
		try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/loot-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(checks)); }
		catch (final Exception exception) { throw new RuntimeException(exception); }
		LogUtils.getLogger().info("HEXXIT26_LOOT_QA_RESULT {}", checks);
	}
	/**
	 * Sums stack counts rather than stacks, so a single stack of two bones adds 2; with rolls of 0
	 * the result is 0.
	 */
	private static int roll(final LootTable table, final LootParams params, final int rolls) {
		int count = 0;
		for (int seed = 1; seed <= rolls; ++seed) for (final ItemStack stack : table.getRandomItems(params, seed)) if (BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(BONE)) count += stack.getCount();
		return count;
	}
	/**
	 * Order-sensitive comparison using ItemStack.matches; lists of different length never match.
	 */
	private static boolean sameItems(final List<ItemStack> left, final List<ItemStack> right) {
		if (left.size() != right.size()) return false;
		for (int i = 0; i < left.size(); ++i) if (!ItemStack.matches(left.get(i), right.get(i))) return false;
		return true;
	}
	private LootChecks() {}
}
