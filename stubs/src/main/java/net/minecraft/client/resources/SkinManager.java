// Stand-in for Minecraft's SkinManager: a player's skin; without a skin server every profile gets a default skin by its id.
package net.minecraft.client.resources;

import java.util.function.Supplier;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    private static final String[] DEFAULTS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public Supplier<PlayerSkin> createLookup(com.mojang.authlib.GameProfile profile, boolean requireSecure) {
        String name = DEFAULTS[Math.floorMod(profile.id().hashCode(), DEFAULTS.length)];
        PlayerSkin skin = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/" + name)));
        return () -> skin;
    }
}
