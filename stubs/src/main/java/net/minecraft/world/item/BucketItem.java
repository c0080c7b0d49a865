// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (empty for the plain bucket).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> content;

    public BucketItem(Fluid content, Properties properties) { this(() -> content, properties); }

    /** Forge: the fluid is looked up when first needed, so it may be registered after the item. */
    public BucketItem(Supplier<? extends Fluid> content, Properties properties) { super(properties); this.content = content; }

    public Fluid getFluid() { return content.get(); }
}
