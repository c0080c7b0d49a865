// Stand-in for the forgeweave tool mod's book screen: sections shown two pages (a spread) at a time.
package dev.torretec.forgeweave.client.book;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookScreen extends Screen {
    private final List<BookSection> sections;
    private int spread;

    public BookScreen(List<BookSection> sections) {
        super(Component.translatable("book.forgeweave.title"));
        this.sections = sections;
    }

    public void openSpread(int spread) {
        this.spread = spread;
    }
}
