// Stand-in for Minecraft's BookViewScreen: shows a written book's pages, one at a time.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public class BookViewScreen extends Screen {
    /** The pages of a book. */
    public record BookAccess(List<Component> pages) {
        public int getPageCount() { return pages.size(); }

        public Component getPage(int page) { return page >= 0 && page < pages.size() ? pages.get(page) : Component.empty(); }

        /** The pages of a written book stack, or null for any other stack. */
        public static BookAccess fromItem(ItemStack stack) {
            WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            return content == null ? null : new BookAccess(content.pages().stream().map(Filterable::raw).toList());
        }
    }

    private BookAccess bookAccess;
    private int currentPage;

    public BookViewScreen(BookAccess book) {
        super(Component.empty());
        this.bookAccess = book;
    }

    /** Turns to the page; false when it is out of the book. */
    public boolean setPage(int page) {
        if (page < 0 || page >= bookAccess.getPageCount()) return false;
        currentPage = page;
        return true;
    }

    public int getCurrentPage() { return currentPage; }
}
