// Stand-in for ironchest's Util: the guide book the dirt chest holds.
package com.progwml6.ironchest.common;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Util {
    public static ItemStack createDirtGuideBook() {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.CUSTOM_NAME, Component.literal("How to use your DirtChest 9000!"));
        return book;
    }

    private Util() {}
}
