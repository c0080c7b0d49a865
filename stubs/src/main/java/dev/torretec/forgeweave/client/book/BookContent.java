// Stand-in for the forgeweave tool mod's book content: one modifier page per known modifier id.
package dev.torretec.forgeweave.client.book;

import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class BookContent {
    public static List<BookSection> sections(RegistryAccess registries) {
        List<BookPage> pages = ForgeweaveModifiers.ids().stream().<BookPage>map(BookPage.ModifierPage::new).toList();
        return List.of(new BookSection("book.forgeweave.modifiers", () -> ItemStack.EMPTY, pages));
    }

    private BookContent() {}
}
