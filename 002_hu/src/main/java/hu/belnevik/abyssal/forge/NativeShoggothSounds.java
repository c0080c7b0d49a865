/*
 * Registers the shoggoth sound events and a remnant priest chant through
 * NativeShadowSounds.SOUNDS. Each event is named in the abyssalcraft namespace with the same path
 * as its registry id. The fields register when the class loads, and the empty register method
 * exists to force that load.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeShoggothSounds {
    private static RegistryObject<SoundEvent> sound(String id) {
        // For example, the id shoggoth.hit becomes the event abyssalcraft:shoggoth.hit. The event
        // is variable-range, so its hearing distance grows with the volume it is played at.
        return NativeShadowSounds.SOUNDS.register(
                id,
                () -> SoundEvent.createVariableRangeEvent(Identifier.parse("abyssalcraft:" + id))
        );
    }

    public static final RegistryObject<SoundEvent> IDLE = sound("shoggoth.idle");
    /**
     * The id is shoggoth.hit even though the field is HURT, so resource files must use that name.
     */
    public static final RegistryObject<SoundEvent> HURT = sound("shoggoth.hit");
    public static final RegistryObject<SoundEvent> DEATH = sound("shoggoth.death");
    public static final RegistryObject<SoundEvent> STEP = sound("shoggoth.step");
    public static final RegistryObject<SoundEvent> SHOOT = sound("shoggoth.shoot");
    public static final RegistryObject<SoundEvent> CONSUME = sound("shoggoth.consume");
    public static final RegistryObject<SoundEvent> BIRTH = sound("shoggoth.birth");
    public static final RegistryObject<SoundEvent> CHANT = sound("remnant.priest.chant");

    public static void register() {
    }
}
