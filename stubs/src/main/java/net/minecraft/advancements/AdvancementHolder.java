// Stand-in for Minecraft's AdvancementHolder: a loaded advancement with its id
package net.minecraft.advancements;

public record AdvancementHolder(net.minecraft.resources.Identifier id, java.util.List<String> criteria) {
    public AdvancementHolder(net.minecraft.resources.Identifier id) {
        this(id, java.util.List.of());
    }

    /** The advancement itself: its criteria by name. */
    public Advancement value() {
        java.util.Map<String, String> byName = new java.util.LinkedHashMap<>();
        for (String criterion : criteria) byName.put(criterion, "");
        return new Advancement(byName);
    }
}
