// Stand-in for Forge's IForgeMenuType: menu types whose client side is built from extra opening data.
package net.minecraftforge.common.extensions;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType {
    @FunctionalInterface
    interface IContainerFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, ByteBuf data);
    }

    /** A menu type built from opening data (with no data it is built from an empty buffer). */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>((id, inventory) -> factory.create(id, inventory, Unpooled.buffer())) {
            @Override public T create(int id, Inventory inventory, ByteBuf data) { return factory.create(id, inventory, data); }
        };
    }
}
