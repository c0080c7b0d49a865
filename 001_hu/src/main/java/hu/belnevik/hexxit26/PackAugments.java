/*
 * Registers three augment modifiers and holds the runtime hooks that give two of them effect.
 * Resonant Edge reaches resonate through the combat seam its modifier returns. Alchemical Lining
 * has no logic in its modifier beyond being armor-only; its poison reduction happens when
 * incomingEffect is called for an incoming effect. Resonance cooldowns live in a Cooldowns
 * saved-data object fetched from the server's data storage on each qualifying hit. That object
 * maps player UUID to the game tick at which the player may trigger again.
 */
package hu.belnevik.hexxit26;

import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.api.combat.CombatSeam;
import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.api.modifier.ModifierRegistry;
import dev.torretec.forgeweave.item.ArmorPieceItem;
import dev.torretec.forgeweave.item.ToolItem;
import dev.torretec.forgeweave.menu.ToolAssemblyRecipes;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierEntry;
import dev.torretec.forgeweave.tool.ToolConstants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The augment modifiers: Resonant Edge, Resin Binding and Alchemical Lining. Each registers
 * a {@link Modifier} under a {@code hexxit26:} id.
 */
public final class PackAugments {
	private PackAugments() {
	}

	public static final Identifier RESONANT = id("resonant_edge");
	public static final Identifier RESIN = id("resin_binding");
	public static final Identifier LINING = id("alchemical_lining");

	private static Identifier id(String name) {
		return Identifier.fromNamespaceAndPath("hexxit26", name);
	}

	/**
	 * Resin's chance is flat: any level above zero gives 0.05, so level 1 and level 5 behave the
	 * same, while zero or negative levels give no chance.
	 */
	public static void register() {
		ModifierRegistry.register(RESONANT, new Resonant());
		ModifierRegistry.register(RESIN, new Modifier() {
			@Override
			public float durabilityNegationChance(int level) {
				return level > 0 ? 0.05F : 0F;
			}
		});
		ModifierRegistry.register(LINING, new Modifier() {
			@Override
			public boolean armorOnly() {
				return true;
			}
		});
	}

	/** Resonant Edge is only for melee and harvest tools. */
	public static boolean supportsResonance(ItemStack assembly) {
		// An assembly with no recipe entry falls through to orElse and is reported as unsupported.
		return ToolAssemblyRecipes.entryFor(assembly)
				.map(e -> e.constants().category() == ToolConstants.Category.MELEE
						|| e.constants().category() == ToolConstants.Category.HARVEST)
				.orElse(false);
	}

	/**
	 * Resonant Edge: a player's non-projectile hit against a living hostile grants
	 * {@code glowing} for one second, on an eight-second per-player cooldown that lives in
	 * saved data. Story bosses are excluded entirely — no effect, no cooldown.
	 */
	public static final class Resonant implements Modifier {
		@Override
		public boolean appliesToLaunchers() {
			return false;
		}

		@Override
		public Optional<CombatSeam> combatSeam(int level) {
			// Levels of zero or below return no seam, so no hit handler is attached at all.
			return level <= 0 ? Optional.empty() : Optional.of(new CombatSeam() {
				@Override
				public void onHit(CombatHit hit, float dealt) {
					resonate(hit, dealt);
				}
			});
		}
	}

	static void resonate(CombatHit hit, float dealt) {
		// Every exclusion, including story bosses, is tested before the cooldown map is read, so
		// an excluded hit neither applies glowing nor starts a cooldown.
		if (dealt <= 0f || hit.isProjectile()
				|| !(hit.attacker() instanceof ServerPlayer player)
				|| !hit.target().isAlive() || !(hit.target() instanceof Enemy)
				|| hit.target().getType().builtInRegistryHolder().is(EliteRules.STORY_BOSSES)) {
			return;
		}
		MinecraftServer server = hit.level().getServer();
		// Time always comes from the overworld's clock, so the cooldown runs on one counter
		// whichever dimension the hit happens in.
		long now = server.overworld().getGameTime();
		Cooldowns store = cooldowns(server);
		// A player with no entry defaults to Long.MIN_VALUE, which no game time is below, so a
		// first hit is always ready.
		if (now < store.ready.getOrDefault(player.getUUID(), Long.MIN_VALUE)) {
			return;
		}
		// Glowing lasts 20 ticks at amplifier 0, with no ambient flag, no particles and a visible
		// icon. The cooldown is written only when addEffect returns true, so a target that refuses
		// the effect doesn't use it up.
		if (hit.target().addEffect(
				new MobEffectInstance(MobEffects.GLOWING, 20, 0, false, false, true), player)) {
			// 160 ticks is the eight-second cooldown; a hit at tick 1000 blocks further resonance
			// until tick 1160. setDirty marks the data so it gets saved.
			store.ready.put(player.getUUID(), now + 160L);
			store.setDirty();
		}
	}

	/**
	 * Alchemical Lining: while a lined, unbroken armor piece is worn, incoming poison is
	 * 15% shorter.
	 */
	public static MobEffectInstance incomingEffect(LivingEntity entity, MobEffectInstance incoming) {
		// Client-side calls, non-poison effects and effects with zero or negative duration are
		// passed back unchanged.
		if (entity.level().isClientSide() || !incoming.is(MobEffects.POISON)
				|| incoming.getDuration() <= 0) {
			return incoming;
		}
		// The first qualifying armor piece returns at once, so the reduction never stacks; four
		// lined pieces still give a single 0.85 factor.
		for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
				EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack piece = entity.getItemBySlot(slot);
			ModifierEntry worn = ForgeweaveModifiers.entry(piece, LINING);
			if (piece.getItem() instanceof ArmorPieceItem
					&& ArmorPieceItem.stats(piece) != null
					&& !ToolItem.isBroken(piece)
					&& worn != null && worn.level() > 0) {
				// For example, a 200-tick poison comes back at about 170 ticks.
				return incoming.withScaledDuration(0.85F);
			}
		}
		return incoming;
	}

	static Cooldowns cooldowns(MinecraftServer server) {
		// On first use computeIfAbsent builds an empty Cooldowns through its no-argument
		// constructor.
		return server.getDataStorage().computeIfAbsent(COOLDOWNS);
	}

	public static final SavedDataType<Cooldowns> COOLDOWNS =
			new SavedDataType<>(id("augment_cooldowns"), Cooldowns::new, Cooldowns.CODEC, null);

	public static final class Cooldowns extends SavedData {
		/**
		 * The map is stored under the field "ready". Decoding copies entries into a fresh
		 * LinkedHashMap through the map constructor, and encoding hands over an immutable snapshot
		 * taken with Map.copyOf.
		 */
		public static final Codec<Cooldowns> CODEC = Codec.unboundedMap(Graves.UUID_CODEC, Codec.LONG)
				.fieldOf("ready").xmap(Cooldowns::new, c -> Map.copyOf(c.ready)).codec();
		final Map<UUID, Long> ready = new LinkedHashMap<>();

		public Cooldowns() {
		}

		Cooldowns(Map<UUID, Long> values) {
			ready.putAll(values);
		}
	}
}
