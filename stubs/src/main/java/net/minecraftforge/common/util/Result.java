// Stand-in for Forge's Result: allow, deny or leave to the default.
package net.minecraftforge.common.util;

public enum Result { ALLOW, DEFAULT, DENY }
