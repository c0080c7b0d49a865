/*
 * Gun item for the Selyan, Erebon and Pluton sticklers. It spends grenades from the player's
 * inventory and fires a single stickler shot of its kind. The base gun drives firing. This class
 * supplies the ammo check, the projectile, the sound and the tooltip. The projectile, in turn,
 * sticks a kind-specific attachment on whatever living entity it hits. The three static factories
 * exist so item registration can create each variant from its properties alone.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaDeeplandsGuns;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.LegacyAmmoRules;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class OriginalSticklerGun extends AoaDeeplandsGuns.Gun {
   protected final OriginalSticklerKind kind;

   protected OriginalSticklerGun(Item.Properties properties, OriginalSticklerKind kind) {
      // Every variant shares durability 750, enchantability 8 and the same profile numbers. Only
      // the profile's id differs, taken from the kind's item id.
      super(properties.durability(750).enchantable(8), true, new AoaDeeplandsGuns.GunProfile(kind.itemId, 35.0F, 48, 11.0F, false, -0.35, true));
      this.kind = kind;
   }

   public static Item selyan(Item.Properties properties) {
      return new OriginalSticklerGun(properties, OriginalSticklerKind.SELYAN);
   }

   public static Item erebon(Item.Properties properties) {
      return new OriginalSticklerGun(properties, OriginalSticklerKind.EREBON);
   }

   public static Item pluton(Item.Properties properties) {
      return new OriginalSticklerGun(properties, OriginalSticklerKind.PLUTON);
   }

   /**
    * Called before firing. It returns whether enough grenades were taken.
    */
   protected boolean consumeAmmunition(Player player, ItemStack gun) {
      Item grenade = AoaLegacy.item("grenade");
      // The item lookup yields AIR when no grenade item is registered. Firing then fails loudly
      // instead of treating AIR as ammo. The message's name is spaced, for example
      // "SelyanStickler" becomes "Selyan Stickler".
      if (grenade == Items.AIR) {
         throw new IllegalStateException(this.kind.originalName.replace("Stickler", " Stickler") + " requires the genuine aoa3:grenade");
      } else {
         ItemStack expected = new ItemStack(grenade);
         // Candidates are gathered in order: main hand, then offhand, then inventory slots 0 to
         // 39.
         ArrayList<ItemStack> candidates = new ArrayList<>();
         candidates.add(player.getMainHandItem());
         candidates.add(player.getOffhandItem());

         for(int slot = 0; slot < 40; ++slot) {
            candidates.add(player.getInventory().getItem(slot));
         }

         ArrayList<LegacyAmmoRules.Stack> view = new ArrayList<>();

         for(ItemStack candidate : candidates) {
            // Each view wraps the live stack, so a shrink made by the ammo rules removes grenades
            // from the player's real inventory.
            view.add(new LegacyAmmoRules.Stack() {
               public boolean matches() {
                  // A stack matches only when it is the grenade item with the same components as a
                  // fresh grenade stack. Modified grenades therefore do not count.
                  return !candidate.isEmpty() && ItemStack.isSameItemSameComponents(candidate, expected);
               }

               public int count() {
                  return candidate.getCount();
               }

               public void shrink(int amount) {
                  candidate.shrink(amount);
               }
            });
         }

         // The cost is one grenade plus the gun's greed enchantment level; for example, greed 2
         // costs 3 grenades. Creative-mode instabuild is passed on to the rules.
         return LegacyAmmoRules.consume(view, 1 + AoaDeeplandsGuns.enchant(player.level(), gun, "greed"), player.getAbilities().instabuild, false);
      }
   }

   protected void spawnProjectiles(ServerLevel level, Player player, InteractionHand hand, ItemStack gun) {
      // Exactly one projectile is fired per shot. Its class depends on the kind.
      level.addFreshEntity(OriginalSticklerEntities.newShot(this.kind, level, player, hand));
   }

   protected SoundEvent firingSound() {
      return OriginalLuxonSticklerEntities.firingSound();
   }

   public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> builder, TooltipFlag flag) {
      // The shown damage is the profile's base damage, scaled by 1.25 when HARDCORE is on; for
      // example, 35 displays as "43.75".
      builder.accept(Component.translatable("items.description.damage.gun", Double.toString((double)this.profile.baseDamage() * (OriginalHunters.HARDCORE.get() ? 1.25 : 1.0))).withStyle(ChatFormatting.DARK_RED));
      // The per-variant line is keyed by the kind's legacy name, for example
      // "item.PlutonStickler.desc.1". The rest of the lines are shared by all sticklers.
      builder.accept(Component.translatable("item." + this.kind.originalName + ".desc.1").withStyle(ChatFormatting.DARK_GREEN));
      builder.accept(Component.translatable("items.description.stickler.1").withStyle(ChatFormatting.DARK_GREEN));
      builder.accept(Component.translatable("items.description.stickler.2").withStyle(ChatFormatting.DARK_GREEN));
      builder.accept(Component.translatable("items.description.cannon.damage").withStyle(ChatFormatting.AQUA));
      // The speed line is a fixed value and is not read from the profile.
      builder.accept(Component.translatable("items.description.gun.speed", Double.toString(0.41)));
      builder.accept(Component.translatable("items.description.ammo.grenades").withStyle(ChatFormatting.LIGHT_PURPLE));
   }
}
