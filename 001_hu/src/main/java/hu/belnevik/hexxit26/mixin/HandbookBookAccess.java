/*
 * Lets other code cast a BookViewScreen to this interface and read its bookAccess field.
 */
package hu.belnevik.hexxit26.mixin;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the book access held by a book view screen.
 */
@Mixin(value = BookViewScreen.class, remap = false)
public interface HandbookBookAccess {
    /**
     * With remap = false the field name is used exactly as written.
     */
    @Accessor(value = "bookAccess", remap = false)
    BookViewScreen.BookAccess hexxit26$bookAccess();
}
