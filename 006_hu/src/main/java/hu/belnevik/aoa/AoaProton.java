/*
 * Registers a blaster item and the gravity-free projectile it fires, building both on the
 * colour-cannon base classes. register must run first, because it fills TYPE and FIRE. The
 * blaster's sound reads FIRE, and the owner-taking Shot constructor reads TYPE, so using either
 * earlier finds null. The blaster supplies its delay, energy cost and sound, and builds one new
 * Shot per firing. The Shot overrides only gravity, lifespan and damage.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalHunters;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/** Proton blaster and the gravity-free shot it fires. */
public final class AoaProton {
    public static RegistryObject<EntityType<Shot>> TYPE;
    public static RegistryObject<SoundEvent> FIRE;

    private AoaProton() {}

    public static void register() {
        // The 0.25 by 0.25 hitbox and an update interval of 1 keep this small shot synced every
        // tick for clients within a tracking range of 8.
        TYPE = AoaLegacy.ENTITIES.register("proton_shot", () -> EntityType.Builder
                .<Shot>of(Shot::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("proton_shot"))));
        // Points at the sound already registered for the illusion SMG rather than registering
        // another event.
        FIRE = OriginalHunters.ILLUSION_SMG_FIRE;
        // The negative attack speed is added to the holder's base value, and only while the
        // blaster is in the main hand.
        AoaLootItems.item("proton", p -> new Blaster(p.durability(3000).enchantable(8)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id("proton_attack_speed"),
                                -3.46667D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                        .build())));
    }

    public static final class Blaster extends AoaColourCannon.Cannon {
        public Blaster(Item.Properties properties) { super(properties); }
        @Override protected int firingDelay() { return 2; }
        @Override protected float baseEnergyCost() { return 4.5F; }
        @Override protected SoundEvent firingSound() { return FIRE.get(); }
        @Override protected AoaColourCannon.Shot shot(ServerLevel level, LivingEntity owner) {
            return new Shot(level, owner);
        }
    }

    public static final class Shot extends AoaColourCannon.Shot {
        /**
         * Used by the EntityType factory, so this shot has no owner.
         */
        public Shot(EntityType<? extends Shot> type, Level level) { super(type, level); }
        public Shot(Level level, LivingEntity owner) { super(TYPE.get(), level, owner); }
        /**
         * With zero gravity the shot flies in a straight line until its lifespan of 60 runs out or
         * it hits something.
         */
        @Override protected double getDefaultGravity() { return 0.0D; }
        @Override protected int lifespan() { return 60; }
        @Override protected float impactDamage() { return 2.5F; }
    }
}
