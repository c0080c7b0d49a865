/*
 * Declares the shadow hit and death sound events in the abyssalcraft namespace through a Forge
 * deferred register, which NativeShadowMob reads for its hurt and death sounds once registration
 * has run.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeShadowSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "abyssalcraft");
    /**
     * Variable range sounds are heard farther the louder they are played.
     */
    public static final RegistryObject<SoundEvent> HURT = SOUNDS.register("shadow.hit",
            () -> SoundEvent.createVariableRangeEvent(net.minecraft.resources.Identifier
                    .parse("abyssalcraft:shadow.hit")));
    public static final RegistryObject<SoundEvent> DEATH = SOUNDS.register("shadow.death",
            () -> SoundEvent.createVariableRangeEvent(net.minecraft.resources.Identifier
                    .parse("abyssalcraft:shadow.death")));
    private NativeShadowSounds() { }
}
