// Stand-in for Minecraft's CustomModelData: model selection numbers on a stack
package net.minecraft.world.item.component;

public record CustomModelData(java.util.List<Float> floats, java.util.List<Boolean> flags, java.util.List<String> strings, java.util.List<Integer> colors) {
}
