// Stand-in for Minecraft's TranslatableContents: a translation key with its fallback and arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, String getFallback, Object[] getArgs) implements ComponentContents {}
