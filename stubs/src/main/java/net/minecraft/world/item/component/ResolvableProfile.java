// Stand-in for Minecraft's ResolvableProfile: a player head's profile (already known here) and its skin overrides.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import java.util.Optional;

public record ResolvableProfile(GameProfile partialProfile, SkinPatch skinPatch) {
    /** Skin texture overrides for the head. */
    public record SkinPatch(Optional<net.minecraft.resources.Identifier> body) {
        public static final SkinPatch EMPTY = new SkinPatch(Optional.empty());
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile, SkinPatch.EMPTY);
    }
}
