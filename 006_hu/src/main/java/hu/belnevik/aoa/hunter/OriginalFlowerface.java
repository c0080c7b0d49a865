/*
 * Applies the candied-water buff at most once per Flowerface and records it in candiedWater, which
 * is saved and restored with the entity. While the entity is hurt it regenerates each AI step,
 * faster in water than in rain. When a server player kills a buffed Flowerface, the static handler
 * installed for all instances is invoked with that player.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.serialization.Codec;

import hu.belnevik.aoa.AoaLegacy;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Flowerface. Entering candied water once raises its max health by 50 and its current health
 * by half; it heals over time in water or rain. A player killing a candied Flowerface is passed
 * to the installed death handler.
 */
public final class OriginalFlowerface extends OriginalAncientTributeMob {
        public static final Identifier CANDIED_HEALTH_ID = AoaLegacy.id("gardencia_candied_water_buff");
        /**
         * Shared by every Flowerface. The result of its test is ignored by die.
         */
        private static Predicate<ServerPlayer> candiedDeathHandler;
        private boolean candiedWater;

        public OriginalFlowerface(EntityType<? extends OriginalAncientTributeMob> type, Level level) {
                super(type, level, OriginalAncientTributeMobs.Kind.FLOWERFACE);
        }

        /** Must be bound before a candied Flowerface dies to a player; otherwise that death throws. */
        public static void installCandiedDeathHandler(Predicate<ServerPlayer> handler) {
                candiedDeathHandler = Objects.requireNonNull(handler);
        }

        /**
         * die calls this before using the handler, so an unbound handler fails with this message
         * rather than a null dereference.
         */
        public static void requireCandiedDeathHandler() {
                if (candiedDeathHandler == null) {
                        throw new IllegalStateException("Primary must bind OriginalFlowerface candied direct-player realmstone callback before server start");
                }
        }

        public boolean wasCandiedWater() {
                return candiedWater;
        }

        protected void onInsideBlock(BlockState state) {
                // The flag makes the buff one-time. The hasModifier check keeps an already present
                // modifier id from being added again.
                if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(AoaLegacy.id("candied_water")) && !candiedWater) {
                        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
                        if (health != null && !health.hasModifier(CANDIED_HEALTH_ID)) {
                                health.addPermanentModifier(new AttributeModifier(
                                        CANDIED_HEALTH_ID, 50.0D, AttributeModifier.Operation.ADD_VALUE));
                        }
                        // Max health is raised first, so the scaled health fits under the new cap.
                        // For example, 40 of 40 becomes 60 of 90.
                        setHealth(getHealth() * 1.5F);
                        candiedWater = true;
                }
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
                super.addAdditionalSaveData(output);
                if (candiedWater) {
                        // The key is written only when the buff was applied.
                        output.putBoolean("AoACandiedWater", true);
                }
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
                super.readAdditionalSaveData(input);
                // The key's presence alone sets the flag, whatever value it holds. A missing key
                // leaves the default false.
                if (input.read("AoACandiedWater", Codec.PASSTHROUGH).isPresent()) {
                        candiedWater = true;
                }
        }

        @Override
        public void aiStep() {
                super.aiStep();
                // At one AI step per tick, this heals 4 health per second in water and 2 per
                // second in rain, and only below max health.
                if (isAlive() && getHealth() < getMaxHealth()) {
                        if (isInWater()) {
                                heal(0.2F);
                        } else if (level().isRainingAt(blockPosition())) {
                                heal(0.1F);
                        }
                }
        }

        @Override
        public void die(DamageSource source) {
                super.die(source);
                // The handler runs only on the server, only if the buff was applied, and only when
                // the responsible entity of the damage is a server player.
                if (!level().isClientSide() && candiedWater
                        && source.getEntity() instanceof ServerPlayer player) {
                        requireCandiedDeathHandler();
                        candiedDeathHandler.test(player);
                }
        }

}
