// Stand-in for Minecraft's DeathMessageType: how a damage type's death message is made
package net.minecraft.world.damagesource;

public enum DeathMessageType { DEFAULT, FALL_VARIANTS, INTENTIONAL_GAME_DESIGN }
