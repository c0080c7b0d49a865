// Stand-in for Minecraft's RecipeBookSettings: per-type open and filtering flags of a recipe book.
package net.minecraft.stats;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.inventory.RecipeBookType;

public final class RecipeBookSettings {
    public record TypeSettings(boolean open, boolean filtering) {
        public static final TypeSettings DEFAULT = new TypeSettings(false, false);
    }

    private final Map<RecipeBookType, TypeSettings> states = new EnumMap<>(RecipeBookType.class);

    public TypeSettings getSettings(RecipeBookType type) { return states.getOrDefault(type, TypeSettings.DEFAULT); }

    public void setOpen(RecipeBookType type, boolean open) { states.put(type, new TypeSettings(open, getSettings(type).filtering())); }

    public void setFiltering(RecipeBookType type, boolean filtering) { states.put(type, new TypeSettings(getSettings(type).open(), filtering)); }

    public boolean isOpen(RecipeBookType type) { return getSettings(type).open(); }

    public boolean isFiltering(RecipeBookType type) { return getSettings(type).filtering(); }
}
