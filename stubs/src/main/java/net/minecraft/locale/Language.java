// Stand-in for Minecraft's Language: the translations text is shown in (none until the client loads its language).
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    /** The translation of a key, or the key itself. */
    public String getOrDefault(String key) { return storage.getOrDefault(key, key); }
}
