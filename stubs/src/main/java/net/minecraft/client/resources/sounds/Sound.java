// Stand-in for Minecraft's Sound: one sound file a sound event can play, with its weight.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public class Sound {
    private final Identifier location;
    private final int weight;

    public Sound(Identifier location, int weight) {
        this.location = location;
        this.weight = weight;
    }

    public Identifier getLocation() { return location; }

    public int getWeight() { return weight; }

    /** The file in the resources: sounds/<path>.ogg. */
    public Identifier getPath() { return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg"); }
}
