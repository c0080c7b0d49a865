/*
 * Registers the staff cast sound and two staves: a crystal staff that heals players and a cryston
 * staff that grants speed. Charges, hand blocking and charge tooltips are delegated to
 * FiniteStaffCharges. register() must run before any staff is used, because use() reads CAST. On
 * the server, use() hands the cast to FiniteStaffCharges.cast with the staff's charge type and a
 * supplier that performs the spell and reports whether it took effect.
 */
package hu.belnevik.aoa;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class AoaCrysteviaStaffs {
  /**
   * Assigned only in register(), so it is null until then.
   */
  public static RegistryObject<SoundEvent> CAST;

  private AoaCrysteviaStaffs() {}

  public static void register() {
    CAST = AoaSounds.SOUNDS.register("item.staff.crystevia.cast", () -> SoundEvent.createVariableRangeEvent(AoaLegacy.id("item.staff.crystevia.cast")));
    AoaLootItems.item("crystal_staff", p -> new Staff(p.durability(1230).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")), false));
    AoaLootItems.item("cryston_staff", p -> new Staff(p.durability(1240).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")), true));
    ElementalStaffs.register();
    FiniteStaffCharges.registerDimensionTooltips();
  }

  @Deprecated
  public static Map<Item, Integer> costs(Player player, ItemStack stack, Map<Item, Integer> tag) {
    return Map.of();
  }

  @Deprecated
  public static Map<Item, Integer> costs(Player player, ItemStack staff, boolean cryston) {
    return Map.of();
  }

  @Deprecated
  public static boolean consumeRunes(Player player, Map<Item, Integer> runes) {
    return false;
  }

  public static final class Staff extends Item {
    public final boolean cryston;

    public Staff(Properties p, boolean cryston) {
      super(p);
      this.cryston = cryston;
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
      // A blocked hand fails on both sides before anything is cast.
      if (FiniteStaffCharges.handBlocked(player, hand)) return InteractionResult.FAIL;
      if (level instanceof ServerLevel server) {
        return FiniteStaffCharges.cast(server, player, player.getItemInHand(hand), chargeType(), CAST.get(), 12,
            () -> cryston ? hasten(server, player) : heal(server, player));
      }
      // The client only reports success; the spell itself runs on the server.
      return InteractionResult.SUCCESS;
    }

    private boolean heal(ServerLevel level, Player caster) {
      // The box reaches 20 blocks in every direction, and the squared distance limit of 400 trims
      // it to a 20-block sphere; only living, non-spectator, vulnerable players below full health
      // qualify.
      List<Player> allies = level.getEntitiesOfClass(Player.class, caster.getBoundingBox().inflate(20.0), ally -> ally.isAlive() && !ally.isSpectator() && !ally.getAbilities().invulnerable && ally.distanceToSqr(caster) <= 400.0 && ally.getHealth() < ally.getMaxHealth());
      boolean active = false;
      // The caster is handled separately only when absent from the list, so nobody is healed
      // twice.
      if (!allies.contains(caster) && !caster.isSpectator() && !caster.getAbilities().invulnerable && caster.getHealth() < caster.getMaxHealth()) {
        caster.setHealth(caster.getMaxHealth());
        active = true;
      }
      for (Player ally : allies) ally.setHealth(ally.getMaxHealth());
      // True when at least one player was healed.
      return active || !allies.isEmpty();
    }

    private boolean hasten(ServerLevel level, Player caster) {
      // Counts living hostile entities in a box reaching 10 blocks from the caster.
      int enemies = level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(10.0), e -> e.isAlive() && e instanceof Enemy).size();
      // Zero enemies fails without an effect. Duration is 100 ticks per enemy up to 1200, and the
      // amplifier is the enemy count minus one, capped at 2: two enemies give 200 ticks at
      // amplifier 1, fifteen give 1200 ticks at amplifier 2.
      return enemies != 0 && caster.addEffect(new MobEffectInstance(MobEffects.SPEED, Math.min(enemies * 100, 1200), Math.min(3, enemies) - 1));
    }

    private FiniteStaffCharges.Staff chargeType() { return cryston ? FiniteStaffCharges.Staff.CRYSTON : FiniteStaffCharges.Staff.CRYSTAL; }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
      // The tooltip key and the charge type both follow the cryston flag.
      out.accept(Component.translatable("aoa3.crystevia_staff." + (cryston ? "speed" : "heal")));
      FiniteStaffCharges.appendTooltip(stack, chargeType(), out);
    }
  }
}
