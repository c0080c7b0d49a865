// Stand-in for Minecraft's LanguageManager: the selected language code; loading the resources makes
// the language's lang files (en_us under it) the one text is shown in.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() { return selected; }

    public void setSelected(String code) { selected = code; }

    /** Reads assets/<namespace>/lang/<code>.json of every namespace, en_us first, then the selected language over it. */
    public void onResourceManagerReload(net.minecraft.server.packs.resources.ResourceManager manager) {
        java.util.Map<String, String> storage = new java.util.HashMap<>();
        for (String code : new java.util.LinkedHashSet<>(java.util.List.of("en_us", selected)))
            for (String namespace : manager.getNamespaces())
                manager.getResource(net.minecraft.resources.Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json")).ifPresent(resource -> {
                    try (var reader = resource.openAsReader()) {
                        com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> storage.put(entry.getKey(), entry.getValue().getAsString()));
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                });
        net.minecraft.locale.Language.inject(new net.minecraft.locale.Language(storage));
    }
}
