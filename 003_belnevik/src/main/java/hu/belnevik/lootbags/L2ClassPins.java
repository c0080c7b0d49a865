/*
 * SHA-256 pins of the reviewed l2archery class files (path inside the mod jar to digest). The
 * reviewed jar is not part of this pack, so no pin is recorded; the L2 binding runs only when
 * l2archery is loaded.
 */
package hu.belnevik.lootbags;

import java.util.Map;

final class L2ClassPins {
    static final Map<String, String> PINS = Map.of();

    private L2ClassPins() {
    }
}
