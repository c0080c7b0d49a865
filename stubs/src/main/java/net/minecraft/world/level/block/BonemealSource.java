// Stand-in for the source of a bone-meal use: the item, a dispenser or the world itself.
package net.minecraft.world.level.block;

public enum BonemealSource { ITEM, DISPENSER, WORLD, INTERACTION }
