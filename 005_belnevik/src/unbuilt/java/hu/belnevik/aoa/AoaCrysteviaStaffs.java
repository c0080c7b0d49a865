/*
 * Two staffs share one item class: the cryston variant grants speed scaled by the number of nearby
 * enemies, while the crystal variant pools and redistributes the health of nearby players. Each
 * use first checks that it has a target, then pays runes through costs() and consumeRunes().
 * costs() applies enchantment and armor modifiers to the base price, and consumeRunes() checks
 * every rune before taking any. Only after a successful payment do the sound, cooldown, stat,
 * durability loss and effect happen.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/** The crystal staff (evens out and raises nearby players' health) and the cryston staff (speed
 * scaled by nearby enemies). Both cost 2 distortion runes plus 5 life / 4 energy runes. */
public final class AoaCrysteviaStaffs {
	public static RegistryObject<SoundEvent> CAST;

	public static void register() {
		CAST = AoaSounds.SOUNDS.register("item.staff.crystevia.cast", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.staff.crystevia.cast")));
		AoaLootItems.item("crystal_staff", properties -> new Staff(properties.durability(1230).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")), false));
		AoaLootItems.item("cryston_staff", properties -> new Staff(properties.durability(1240).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")), true));
	}

	public static final class Staff extends Item {
		public final boolean cryston;

		public Staff(Properties properties, boolean cryston) {
			super(properties);
			this.cryston = cryston;
		}

		@Override
		public InteractionResult use(Level level, Player player, InteractionHand usedHand) {
			// Off-hand use is refused while the main hand holds a deeplands gun, a colour cannon
			// or the gardener.
			if (usedHand == InteractionHand.OFF_HAND && (player.getMainHandItem().getItem() instanceof AoaDeeplandsGuns.Gun || player.getMainHandItem().getItem() instanceof AoaColourCannon.Cannon || player.getMainHandItem().is(AoaLegacy.item("gardener")))) return InteractionResult.FAIL;
			if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
			var stack = player.getItemInHand(usedHand);
			List<Player> healed = List.of();
			int crysonEnemies = 0;
			// Each variant needs a valid target before runes are spent: at least one enemy within
			// 10 blocks, or at least one eligible player within 20 blocks below full health.
			if (cryston) {
				crysonEnemies = serverLevel.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10), entity -> entity instanceof Enemy).size();
				if (crysonEnemies == 0) return InteractionResult.FAIL;
			} else {
				// Spectators, creative players and invulnerable players are left out, both from
				// the pooled totals and from the health that gets set.
				healed = serverLevel.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(20), p -> !p.isSpectator() && !p.getAbilities().instabuild && !p.getAbilities().invulnerable);
				// An empty list also fails here, because noneMatch is true, so healed.size() is
				// never zero when the health is divided below.
				if (healed.stream().noneMatch(p -> p.getHealth() != p.getMaxHealth())) return InteractionResult.FAIL;
			}
			if (!AoaCrysteviaStaffs.consumeRunes(player, AoaCrysteviaStaffs.costs(player, stack, cryston))) return InteractionResult.FAIL;
			serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), CAST.get(), SoundSource.PLAYERS, 1, 1);
			// The 12-tick cooldown applies to the stack.
			player.getCooldowns().addCooldown(stack, 12);
			player.awardStat(Stats.ITEM_USED.get(this));
			stack.hurtAndBreak(1, player, usedHand);
			// Duration is 100 ticks per enemy, capped at 1,200, and the amplifier is capped at 2.
			// One enemy gives 100 ticks at amplifier 0; five give 500 ticks at amplifier 2.
			if (cryston) player.addEffect(new MobEffectInstance(MobEffects.SPEED, Math.min(crysonEnemies * 100, 1_200), Math.min(3, crysonEnemies) - 1));
			else {
				float hp = 0, max = 0;
				for (var p : healed) {
					hp += p.getHealth();
					max += p.getMaxHealth();
				}
				// This reduces to total health × 1.25 / player count. For players at 10/20 and
				// 20/20: 40 × (30/40 × 1.25) / 2 = 18.75, so each is set to 18.75.
				float healAmount = max * (hp / max * 1.25f) / healed.size();
				healed.forEach(p -> p.setHealth(healAmount));
			}
			return InteractionResult.SUCCESS;
		}

		@Override
		public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> text, TooltipFlag advanced) {
			text.accept(Component.translatable("aoa3.crystevia_staff." + (cryston ? "speed" : "heal")));
			// The tooltip always shows the base counts, 2 and 4 or 5, not the counts after costs()
			// adjusts them.
			text.accept(Component.translatable("aoa3.crystevia_staff.runes", 2, cryston ? 4 : 5, Component.translatable("item.aoa3." + (cryston ? "energy_rune" : "life_rune"))));
		}
	}

	public static Map<Item, Integer> costs(Player player, ItemStack stack, boolean cryston) {
		// Uses a LinkedHashMap so that distortion runes are checked and taken first.
		var costs = new LinkedHashMap<Item, Integer>();
		costs.put(AoaLegacy.item("distortion_rune"), 2);
		costs.put(AoaLegacy.item(cryston ? "energy_rune" : "life_rune"), cryston ? 4 : 5);
		return costs(player, stack, costs);
	}

	/** Adjusts each rune cost: archmage -N, greed +2, full Nightmare set -1; never below 1. */
	public static Map<Item, Integer> costs(Player player, ItemStack stack, Map<Item, Integer> costs) {
		// Archmage subtracts its full level, while greed adds a flat 2 at any level above zero.
		int archmage = AoaDeeplandsGuns.enchant(player.level(), stack, "archmage");
		int greed = AoaDeeplandsGuns.enchant(player.level(), stack, "greed") > 0 ? 1 : 0;
		boolean nightmare = fullNightmare(player);
		var adjusted = new LinkedHashMap<Item, Integer>();
		// Example: a life rune costs 5; with archmage 2 and a full Nightmare set it becomes 5 − 2
		// − 1 = 2, and 2 distortion runes become max(1, −1) = 1.
		for (var entry : costs.entrySet()) adjusted.put(entry.getKey(), Math.max(1, entry.getValue() + (greed != 0 ? 2 : 0) - archmage - (nightmare ? 1 : 0)));
		return adjusted;
	}

	private static boolean fullNightmare(Player player) {
		var slots = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
		var pieces = new String[]{"helmet", "chestplate", "legs", "boots"};
		// Every slot must hold exactly the matching nightmare piece, compared by registry id.
		for (int i = 0; i < 4; i++) if (!BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slots[i]).getItem()).equals(AoaLegacy.id("nightmare_" + pieces[i]))) return false;
		return true;
	}

	public static boolean consumeRunes(Player player, Map<Item, Integer> costs) {
		// Creative players pay nothing.
		if (player.getAbilities().instabuild) return true;
		var stacks = new ArrayList<ItemStack>();
		// The off hand is searched first, then the main hand, so runes held in hand are used
		// before those in the inventory.
		stacks.add(player.getOffhandItem());
		stacks.add(player.getMainHandItem());
		for (var inventoryItem : player.getInventory()) {
			// Duplicates are removed by identity, so a stack seen both as a held item and as an
			// inventory slot is counted only once.
			if (stacks.stream().noneMatch(stack -> stack == inventoryItem)) stacks.add(inventoryItem);
		}
		for (var slot : EquipmentSlot.values()) {
			var stack = player.getItemBySlot(slot);
			if (stacks.stream().noneMatch(existing -> existing == stack)) stacks.add(stack);
		}
		// The first pass only checks totals. If any rune is short, it returns before anything
		// shrinks, so a failed payment takes nothing.
		for (var cost : costs.entrySet()) {
			if (stacks.stream().filter(stack -> stack.is(cost.getKey())).mapToInt(ItemStack::getCount).sum() < cost.getValue()) return false;
		}
		for (var cost : costs.entrySet()) {
			int remaining = cost.getValue();
			// Takes from each matching stack in list order until the cost is met; the check above
			// guarantees that remaining reaches zero.
			for (var stack : stacks) {
				if (!stack.is(cost.getKey())) continue;
				int taken = Math.min(remaining, stack.getCount());
				stack.shrink(taken);
				remaining -= taken;
				if (remaining == 0) break;
			}
		}
		return true;
	}

	private AoaCrysteviaStaffs() {}
}
