/*
 * Intercepts book screens as they open. When the book's first page uses one of the pack's handbook
 * translation keys, it replaces the written-book screen with the graphical HandbookScreen. isPack
 * looks only at the first page. If building the new screen throws, the event keeps the
 * written-book screen and the error is logged.
 */
package hu.belnevik.hexxit26.handbook;

import com.mojang.logging.LogUtils;

import hu.belnevik.hexxit26.mixin.HandbookBookAccess;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.listener.Priority;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class HandbookClient {
    public static boolean isPack(BookViewScreen.BookAccess book) {
        // An empty book can never be the handbook.
        if (book.pages().isEmpty()) return false;
        var contents = book.pages().getFirst().getContents();
        // Only a translatable first page with one of these two keys counts; literal or other text
        // does not.
        return contents instanceof TranslatableContents t &&
                (t.getKey().equals("guide.hexxit26.handbook_0") || t.getKey().equals("guide.hexxit26.page_0"));
    }

    @SubscribeEvent(priority = Priority.HIGHEST)
    public static void open(ScreenEvent.Opening event) {
        if (!(event.getNewScreen() instanceof BookViewScreen book) ||
                !isPack(((HandbookBookAccess) book).hexxit26$bookAccess())) return;
        try {
            // Swap the written book for the graphical handbook screen.
            event.setNewScreen(new HandbookScreen());
        } catch (RuntimeException exception) {
            // setNewScreen is reached only after the constructor returns, so a failed construction
            // leaves the original book screen in place.
            LogUtils.getLogger().error("Graphical pack handbook could not open; retaining written-book fallback", exception);
        }
    }

    private HandbookClient() {}
}
