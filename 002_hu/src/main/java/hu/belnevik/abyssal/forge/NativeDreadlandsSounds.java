/*
 * Declares four Dreadguard sound events in the abyssalcraft namespace through a Forge deferred
 * register. Each event gets the same id it is registered under.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class NativeDreadlandsSounds
{
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "abyssalcraft");

    private static RegistryObject<SoundEvent> sound(String path)
    {
        // Variable-range events have an audible range that scales with playback volume.
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(Identifier.parse("abyssalcraft:" + path)));
    }

    /**
     * These fields must come after SOUNDS. Static fields start in the order they appear, so SOUNDS
     * would still be null when sound runs.
     */
    public static final RegistryObject<SoundEvent> AMBIENT = sound("dreadguard.idle");
    public static final RegistryObject<SoundEvent> HURT = sound("dreadguard.hit");
    public static final RegistryObject<SoundEvent> DEATH = sound("dreadguard.death");
    public static final RegistryObject<SoundEvent> BARF = sound("dreadguard.barf");

    private NativeDreadlandsSounds()
    {
    }
}
