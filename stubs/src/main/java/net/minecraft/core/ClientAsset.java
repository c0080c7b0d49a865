// Stand-in for Minecraft's ClientAsset: an asset id and its texture path.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** A texture under textures/<id>.png. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) { this(id, id.withPath("textures/" + id.getPath() + ".png")); }
    }
}
