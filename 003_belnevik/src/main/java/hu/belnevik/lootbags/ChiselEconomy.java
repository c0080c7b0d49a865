/*
 * chisel's part of the recycle audit. chisel's own recipe ids are ordinary crafting recipes that
 * the audit's common adapter models; the session only tallies them per serializer and refuses any
 * custom chisel serializer, which has no reviewed model here. unchanged detects a swapped recipe
 * manager, as the other sessions do.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.item.crafting.RecipeHolder;

final class ChiselEconomy {
    static Session bind(PackRecipeAudit audit) { return new Session(audit); }

    static final class Session {
        final PackRecipeAudit audit;
        final Object manager;
        final Map<String, Integer> counts = new TreeMap<>();
        Session(PackRecipeAudit audit) { this.audit = audit; manager = audit.server.getRecipeManager(); }

        boolean unchanged() { return audit.server.getRecipeManager() == manager; }

        boolean adapt(RecipeHolder<?> holder, String id, String type, JsonObject recipe) {
            if (type.startsWith("chisel:")) throw new IllegalStateException("chisel: unreviewed custom recipe " + id + " / " + type);
            if (id.startsWith("chisel:")) counts.merge(type, 1, Integer::sum);
            return false;
        }

        void finish() {
            for (Map.Entry<String, Integer> count : counts.entrySet()) audit.registries.put("chisel/recipes/" + count.getKey(), count.getValue());
            audit.notes.add("chisel: " + counts.values().stream().mapToInt(Integer::intValue).sum() + " chisel recipes use common crafting handling; no custom serializer is modelled.");
        }
    }

    private ChiselEconomy() {
    }
}
