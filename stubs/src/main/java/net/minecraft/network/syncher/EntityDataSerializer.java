// Stand-in for Minecraft's EntityDataSerializer: a type tag for synced entity values.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> simple() { return new EntityDataSerializer<>() {}; }
}
