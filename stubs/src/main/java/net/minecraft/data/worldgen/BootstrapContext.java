// Stand-in for Minecraft's BootstrapContext: registers the built-in entries of a data-driven registry.
package net.minecraft.data.worldgen;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

@FunctionalInterface
public interface BootstrapContext<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
