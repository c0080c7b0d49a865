/*
 * Registers the ammunition and slingshot items, plus an entity type for the slingshot's explosive
 * pellet. When the player releases the slingshot, it spawns a PopArrow from either the ammo in
 * hand or a substitute stack. The PopArrow explodes and disappears on its first hit. Whether it
 * explodes depends on a flag fixed when it is built and saved with the entity, so reloaded pellets
 * behave the same. register() must run before type() or any PopArrow is built, because pop stays
 * null until then.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaDeepBow;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.RegistryObject;

final class CreeponiaAmmunition {
    /**
     * Assigned only in register(). type() dereferences it, so it fails with a NullPointerException
     * if called earlier.
     */
    private static RegistryObject<EntityType<PopArrow>> pop;

    private CreeponiaAmmunition() {}

    static void register() {
        for (String name : List.of("limonite_bullet", "metal_slug", "spreadshot")) {
            Lane3TerrainBlocks.registerMaterial(name);
        }
        // The pellet entity is a 0.5 by 0.5 box, tracked within 8 and updated every tick.
        pop = AoaLegacy.ENTITIES.register("pop_shot", () -> EntityType.Builder
                .<PopArrow>of(PopArrow::new, MobCategory.MISC)
                .sized(.5f, .5f).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("pop_shot"))));
        AoaLootItems.item("holly_arrow", ArrowItem::new);
        AoaLootItems.item("pop_shot", ArrowItem::new);
        // The slingshot has 1,200 uses, enchantability 8 and is repaired with magic_repair_dust.
        AoaLootItems.item("slingshot", props -> new Slingshot(props.durability(1_200).enchantable(8)
                .repairable(AoaLegacy.item("magic_repair_dust"))));
    }

    static EntityType<PopArrow> type() { return pop.get(); }

    private static final class Slingshot extends BowItem {
        Slingshot(Item.Properties properties) { super(properties); }
        /**
         * Pop shots and flint are the only accepted ammunition, whether in the inventory or in the
         * other hand.
         */
        @Override public Predicate<ItemStack> getAllSupportedProjectiles() { return stack -> stack.is(AoaLegacy.item("pop_shot")) || stack.is(Items.FLINT); }
        @Override public Predicate<ItemStack> getSupportedHeldProjectiles() { return getAllSupportedProjectiles(); }
        /**
         * Returns false without firing for any holder that is not a player.
         */
        @Override public boolean releaseUsing(ItemStack stack, Level level, LivingEntity holder, int timeLeft) {
            if (!(holder instanceof Player player)) return false;
            ItemStack ammo = player.getProjectile(stack);
            // Ammo is not needed in creative mode or with at least one Infinity level.
            boolean infinite = player.getAbilities().instabuild || AoaDeepBow.enchant(level, stack, Enchantments.INFINITY) > 0;
            // Charge is the number of ticks held, counted down from 72,000. The Forge event may
            // change that value, or return a negative one to cancel the shot.
            int charge = ForgeEventFactory.onArrowLoose(stack, level, player, 72_000 - timeLeft, !ammo.isEmpty() || infinite);
            // Stops if the event cancelled the shot, or if there is no ammo and no infinity.
            if (charge < 0 || (ammo.isEmpty() && !infinite)) return false;
            float power = AoaDeepBow.velocity(charge);
            // Releases under a tenth of full power fire nothing and play no sound.
            if (power < .1f) return false;
            if (level instanceof ServerLevel server) {
                // With infinity and no ammo a holly_arrow is fired. Holly arrows and pop shots are
                // ArrowItems, so they explode; flint does not.
                ItemStack pop = ammo.isEmpty() ? new ItemStack(AoaLegacy.item("holly_arrow")) : ammo.copyWithCount(1);
                PopArrow arrow = new PopArrow(server, player, pop, stack);
                // Launch speed is power times 3 with an inaccuracy of 1. At full charge the speed
                // is 3.
                arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, power * 3f, 1f);
                // Only a full charge (power 1) makes a critical shot.
                arrow.setCritArrow(power >= 1f);
                // Infinite shots can only be picked up in creative mode.
                if (infinite) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                // If the spawn is refused, the method returns before any durability loss, ammo
                // use, stat or sound.
                if (!server.addFreshEntity(arrow)) return false;
                stack.hurtAndBreak(1, player, player.getUsedItemHand());
                // Ammo is only shrunk on a non-infinite shot, since an infinite shot may have no
                // ammo stack.
                if (!infinite) ammo.shrink(1);
                player.awardStat(Stats.ITEM_USED.get(this));
            }
            // Runs on both sides. Pitch is 1/(r*0.4+1.2) + power/2; for example, r=0 and power 1
            // give about 0.83 + 0.5 = 1.33.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1f, 1f / (player.getRandom().nextFloat() * .4f + 1.2f) + power / 2f);
            return true;
        }
    }

    static final class PopArrow extends AbstractArrow {
        /**
         * Defaults to true, so a pellet built from the entity type alone explodes unless saved
         * data says otherwise.
         */
        private boolean explosive = true;

        PopArrow(EntityType<? extends PopArrow> type, Level level) { super(type, level); }

        PopArrow(Level level, LivingEntity shooter, ItemStack ammo, ItemStack weapon) {
            super(CreeponiaAmmunition.type(), shooter, level, ammo, weapon);
            explosive = ammo.getItem() instanceof ArrowItem;
            int power = AoaDeepBow.enchant(level, weapon, Enchantments.POWER);
            // Base damage is (17 + Power bonus)/4.5, where the bonus is 1 + 1.5 per level. With no
            // Power it is about 3.78; with Power 2 it is 21/4.5, about 4.67.
            setBaseDamage((17.0 + (power > 0 ? 1.0 + power * 1.5 : 0.0)) / 4.5);
            // Any Flame level sets the pellet burning for 100 seconds.
            if (AoaDeepBow.enchant(level, weapon, Enchantments.FLAME) > 0) igniteForSeconds(100f);
        }

        @Override protected ItemStack getDefaultPickupItem() { return new ItemStack(AoaLegacy.item("pop_shot")); }
        /**
         * The pellet ignores every explosion, including its own.
         */
        @Override public boolean ignoreExplosion(Explosion explosion) { return true; }

        /**
         * Block hits skip the superclass handling, so the pellet never lodges. It explodes and is
         * removed on the server only.
         */
        @Override protected void onHitBlock(BlockHitResult result) { if (level() instanceof ServerLevel server) explodeAndDiscard(server); }
        /**
         * Vanilla damage to the hit entity is applied before the explosion.
         */
        @Override protected void onHitEntity(EntityHitResult result) { if (level() instanceof ServerLevel server) { super.onHitEntity(result); explodeAndDiscard(server); } }

        private void explodeAndDiscard(ServerLevel server) {
            if (explosive) {
                // A world rule decides block damage: TNT interaction breaks blocks, NONE leaves
                // them intact.
                boolean destructive = server.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
                // Radius 1 with no fire. The shooter is credited as the source.
                server.explode(getOwner(), getX(), getY(), getZ(), 1f, false, destructive ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            }
            discard();
        }

        @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("AoAExplosive", explosive); }
        /**
         * Pellets saved without the key load as explosive, which matches the field default.
         */
        @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); explosive = input.getBooleanOr("AoAExplosive", true); }
    }
}
