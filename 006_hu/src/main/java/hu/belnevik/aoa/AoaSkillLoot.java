/*
 * Defines the custom loot function and conditions that loot tables can name, and registers their
 * codecs under the "aoa3" namespace. Each type decodes its settings from loot-table data through a
 * codec. At roll time each one asks actor() which player the loot context belongs to. GrantXp adds
 * skill experience as a side effect, and the three conditions filter entries by skill level, held
 * item, or entity type. The static block runs when the class loads, so both DeferredRegisters are
 * filled with their entries by the time the class is first used.
 */
package hu.belnevik.aoa;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.DeferredRegister;

public final class AoaSkillLoot {
	/**
	 * Decodes a skill by upper-casing the text and matching an enum constant, so "extraction" and
	 * "EXTRACTION" both decode; encoding writes the lower-case name back. Locale.ROOT keeps the
	 * casing the same on every system locale.
	 */
	static final Codec<NativeSkillState.Skill> SKILL = Codec.STRING.comapFlatMap(
			name -> {
				try {
					return DataResult.success(NativeSkillState.Skill.valueOf(name.toUpperCase(Locale.ROOT)));
				} catch (IllegalArgumentException ignored) {
					// An unknown name becomes a DataResult error instead of an exception, so the
					// codec reports the bad value as a parse failure rather than crashing while
					// decoding.
					return DataResult.error(() -> "Unknown original AoA skill: " + name);
				}
			}, skill -> skill.name().toLowerCase(Locale.ROOT));
	public static final DeferredRegister<MapCodec<? extends LootItemFunction>> FUNCTIONS =
			DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "aoa3");
	public static final DeferredRegister<MapCodec<? extends LootItemCondition>> CONDITIONS =
			DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "aoa3");
	static {
		FUNCTIONS.register("grant_xp", () -> GrantXp.CODEC);
		CONDITIONS.register("player_has_level", () -> HasLevel.CODEC);
		CONDITIONS.register("player_holding_item", () -> HoldingItem.CODEC);
		CONDITIONS.register("match_entity_id", () -> MatchEntity.CODEC);
	}

	/**
	 * Leaves the item stack unchanged and only credits experience, so it can sit on any loot entry
	 * without altering what drops.
	 */
	public static final class GrantXp extends LootItemConditionalFunction {
		public static final MapCodec<GrantXp> CODEC = RecordCodecBuilder.mapCodec(
				instance -> commonFields(instance).and(instance.group(
						SKILL.fieldOf("skill").forGetter(xp -> xp.skill),
						Codec.floatRange(0.0F, 544132350.0F).fieldOf("xp").forGetter(xp -> xp.xp)
				)).apply(instance, GrantXp::new));
		final NativeSkillState.Skill skill;
		final float xp;

		GrantXp(Optional<Holder<LootItemCondition>> conditions, NativeSkillState.Skill skill, float xp) {
			super(conditions);
			this.skill = skill;
			this.xp = xp;
		}

		public MapCodec<GrantXp> codec() {
			return CODEC;
		}

		protected ItemStack run(ItemStack stack, LootContext context) {
			Player player = actor(context);
			// With no player resolved, for example a kill by a non-player, the roll still succeeds
			// but no experience is given.
			if (player != null) PlayerSkills.add(player, skill, xp);
			return stack;
		}
	}

	public record HoldingItem(Item item, Optional<InteractionHand> hand) implements LootItemCondition {
		static final Codec<InteractionHand> HAND = Codec.STRING.comapFlatMap(
				name -> {
					try {
						return DataResult.success(InteractionHand.valueOf(name.toUpperCase(Locale.ROOT)));
					} catch (IllegalArgumentException ignored) {
						return DataResult.error(() -> "Unknown hand " + name);
					}
				}, hand -> hand.name().toLowerCase(Locale.ROOT));
		public static final MapCodec<HoldingItem> CODEC = RecordCodecBuilder.mapCodec(
				instance -> instance.group(
						BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(HoldingItem::item),
						HAND.optionalFieldOf("hand").forGetter(HoldingItem::hand)
				).apply(instance, HoldingItem::new));

		public MapCodec<HoldingItem> codec() {
			return CODEC;
		}

		public boolean test(LootContext context) {
			Player player = actor(context);
			if (player == null) return false;
			// A stated hand checks only that hand; with no "hand" key, either the main or the off
			// hand holding the item is enough.
			if (this.hand.isPresent()) return player.getItemInHand(this.hand.get()).is(this.item);
			return player.getMainHandItem().is(this.item) || player.getOffhandItem().is(this.item);
		}
	}

	public record HasLevel(NativeSkillState.Skill skill, int level) implements LootItemCondition {
		public static final MapCodec<HasLevel> CODEC = RecordCodecBuilder.mapCodec(
				instance -> instance.group(
						SKILL.fieldOf("skill").forGetter(HasLevel::skill),
						Codec.INT.fieldOf("level").forGetter(HasLevel::level)
				).apply(instance, HasLevel::new));

		public MapCodec<HasLevel> codec() {
			return CODEC;
		}

		public boolean test(LootContext context) {
			Player player = actor(context);
			// An inactive skill fails before the player is looked at, so such a condition never
			// passes for anyone.
			return this.skill.active() && player != null && PlayerSkills.effective(player, this.skill) >= this.level;
		}
	}

	public record MatchEntity(boolean inverted, String id, String entity) implements LootItemCondition {
		public static final MapCodec<MatchEntity> CODEC = RecordCodecBuilder.mapCodec(
				instance -> instance.group(
						Codec.BOOL.optionalFieldOf("inverted", false).forGetter(MatchEntity::inverted),
						Codec.STRING.optionalFieldOf("id", "null").forGetter(MatchEntity::id),
						Codec.STRING.fieldOf("entity").forGetter(MatchEntity::entity)
				).apply(instance, MatchEntity::new));

		public MapCodec<MatchEntity> codec() {
			return CODEC;
		}

		public boolean test(LootContext context) {
			// An unknown target string is not caught by the codec; it throws only when the
			// condition is tested during a loot roll.
			Entity entity = switch (this.entity) {
				case "this" -> context.getOptional(LootContextParams.THIS_ENTITY);
				case "killer" -> context.getOptional(LootContextParams.ATTACKING_ENTITY);
				case "killer_player" -> context.getOptional(LootContextParams.LAST_DAMAGE_PLAYER);
				case "direct_killer" -> context.getOptional(LootContextParams.DIRECT_ATTACKING_ENTITY);
				default -> throw new IllegalArgumentException("Unknown original entity target: " + this.entity);
			};
			// A fishing hook in the "this" slot is counted as no entity, so fishing loot matches
			// id "null" rather than the hook's own type.
			if (this.entity.equals("this") && entity instanceof FishingHook) entity = null;
			// When the entity is absent, only an id of "null" in any letter case matches.
			// Otherwise the registry key string must equal id exactly, for example
			// "minecraft:zombie".
			return entity == null ? this.id.equalsIgnoreCase("null")
					: BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString().equals(this.id);
		}
	}

	/**
	 * Resolves the player a loot roll belongs to. The last player to damage the victim comes
	 * first, then a player in the "this" slot, then the owner of a fishing hook. Anything else
	 * gives null.
	 */
	public static Player actor(LootContext context) {
		Player killer = context.getOptional(LootContextParams.LAST_DAMAGE_PLAYER);
		if (killer != null) return killer;
		Entity entity = context.getOptional(LootContextParams.THIS_ENTITY);
		return entity instanceof Player player ? player : entity instanceof FishingHook hook
				? hook.getPlayerOwner() : null;
	}
}
