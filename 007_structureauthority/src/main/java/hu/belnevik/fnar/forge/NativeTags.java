/*
 * Reads the SNBT text that the roguelike port and the authority's QA write for block states and
 * block entities back into tags, so a saved and a live value are compared as tags, not as text.
 */
package hu.belnevik.fnar.forge;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public final class NativeTags {
    /** The whole text must be one compound ("{Name:\"minecraft:stone\"}"); anything else throws IllegalArgumentException. */
    public static CompoundTag parse(String text) {
        return TagParser.parseCompoundFully(text);
    }

    private NativeTags() {}
}
