// Stand-in for Minecraft's ClientRecipeBook: the client's copy of the recipe book (known displays,
// highlights, and the collections the book screen shows).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.stats.RecipeBook;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class ClientRecipeBook extends RecipeBook {
    private final Set<RecipeDisplayId> known = new LinkedHashSet<>();
    private final Set<RecipeDisplayId> highlight = new LinkedHashSet<>();
    private final List<List<RecipeDisplayId>> collections = new ArrayList<>();

    public void add(RecipeDisplayId id) { known.add(id); }

    public void remove(RecipeDisplayId id) { known.remove(id); highlight.remove(id); }

    public void addHighlight(RecipeDisplayId id) { highlight.add(id); }

    public void removeHighlight(RecipeDisplayId id) { highlight.remove(id); }

    public boolean willHighlight(RecipeDisplayId id) { return highlight.contains(id); }

    /** One collection per known recipe display. */
    public void rebuildCollections() {
        collections.clear();
        for (RecipeDisplayId id : known) collections.add(List.of(id));
    }

    public List<List<RecipeDisplayId>> getCollections() { return collections; }

    public List<List<RecipeDisplayId>> getCollection(net.minecraft.world.inventory.RecipeBookType type) { return collections; }
}
