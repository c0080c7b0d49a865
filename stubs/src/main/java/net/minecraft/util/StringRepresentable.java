// Stand-in for Minecraft's StringRepresentable: a value with a saved name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
