// Stand-in for Minecraft's MenuType: a registered kind of menu and how to build it on the client.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public MenuType(MenuSupplier<T> constructor, net.minecraft.world.flag.FeatureFlagSet requiredFeatures) {
        this(constructor);
    }

    public T create(int id, Inventory inventory) { return constructor.create(id, inventory); }

    /** Forge's form: the client's menu from the opening data the server sent (a plain type reads none). */
    public T create(int id, Inventory inventory, io.netty.buffer.ByteBuf data) { return create(id, inventory); }
}
