/*
 * A lightning-bolt entity used purely for visuals. It is registered as "disruption_flash" with a
 * zero-size box, a 16-block client tracking range and updates every tick. Clients run the normal
 * lightning tick for the look and sound. The server skips that tick entirely and just counts ticks
 * until it removes the entity.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/** Visual-only lightning effect: ticked on the client, discarded by the server after 60 ticks. */
public final class NativeDisruptionFlash extends LightningBolt {
    public static final RegistryObject<EntityType<NativeDisruptionFlash>> TYPE =
            NativeAbyssalPort.ENTITY_TYPES.register("disruption_flash", () -> EntityType.Builder.of(NativeDisruptionFlash::new, MobCategory.MISC)
                    .sized(0F, 0F).clientTrackingRange(16).updateInterval(1).build(NativeAbyssalPort.ENTITY_TYPES.key("disruption_flash")));

    /** Server-side ticks since spawn; the flash is discarded after 60. */
    private int visualAge;

    public NativeDisruptionFlash(EntityType<? extends NativeDisruptionFlash> type, Level world) {
        // Marking it visual-only keeps the inherited lightning behaviour from acting as a real
        // strike.
        super(type, world); setVisualOnly(true);
    }

    /**
     * Calling it forces class initialization, which runs the TYPE registration above.
     */
    public static void register() { }

    @Override public void tick() {
        // The server never calls super.tick, so it is removed on its 60th server tick.
        if (level().isClientSide()) super.tick();
        else if (++visualAge >= 60) discard();
    }
}
