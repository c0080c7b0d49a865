// Stand-in for Minecraft's HumanoidArm: a humanoid's arm
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
