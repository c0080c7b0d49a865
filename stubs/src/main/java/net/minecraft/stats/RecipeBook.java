// Stand-in for Minecraft's RecipeBook: a player's recipe book settings.
package net.minecraft.stats;

import net.minecraft.world.inventory.RecipeBookType;

public class RecipeBook {
    protected RecipeBookSettings bookSettings = new RecipeBookSettings();

    public boolean isOpen(RecipeBookType type) { return bookSettings.isOpen(type); }

    public void setOpen(RecipeBookType type, boolean open) { bookSettings.setOpen(type, open); }

    public boolean isFiltering(RecipeBookType type) { return bookSettings.isFiltering(type); }

    public void setFiltering(RecipeBookType type, boolean filtering) { bookSettings.setFiltering(type, filtering); }

    /**
     * This stub stores the given object itself, so a book filled by copyOverData shares its
     * settings with the other book; Minecraft's RecipeBook copies the values into its own
     * settings.
     */
    public void setBookSettings(RecipeBookSettings settings) { bookSettings = settings; }

    public RecipeBookSettings getBookSettings() { return bookSettings; }

    public void setBookSetting(RecipeBookType type, boolean open, boolean filtering) {
        bookSettings.setOpen(type, open);
        bookSettings.setFiltering(type, filtering);
    }
}
