/*
 * Source-reviewed pins for the erebus recipe audit: class files (path inside the mod jar to
 * SHA-256) and the reviewed recipes by id with their resource path, digest, serializer, runtime
 * class and source JSON. The reviewed jar is not part of this pack, so no pin is recorded; the
 * erebus binding runs only when erebus is loaded, and its finish refuses an empty review.
 */
package hu.belnevik.lootbags;

import java.util.Map;

final class ErebusSourcePins {
    record RecipePin(String path, String sha256, String type, String className, String json) {}

    static final Map<String, String> CLASSES = Map.of();
    static final Map<String, RecipePin> RECIPES = Map.of();

    private ErebusSourcePins() {
    }
}
