// Stand-in for the forgeweave tool mod's book sections: a title key, an icon and pages.
package dev.torretec.forgeweave.client.book;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public record BookSection(String title, Supplier<ItemStack> icon, List<BookPage> pages) {}
