// Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event picks from (here its id).
package net.minecraft.client.sounds;

public record WeighedSoundEvents(net.minecraft.resources.Identifier location) {}
