// Stand-in for Forge's PartEntity: a hitbox piece of a multipart entity
package net.minecraftforge.entity;

public abstract class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
    private final T parent;

    public PartEntity(T parent) { super(parent.getType(), parent.level()); this.parent = parent; }

    public T getParent() { return parent; }
}
