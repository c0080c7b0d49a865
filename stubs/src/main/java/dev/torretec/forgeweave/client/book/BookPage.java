// Stand-in for the forgeweave tool mod's book pages.
package dev.torretec.forgeweave.client.book;

import net.minecraft.resources.Identifier;

public interface BookPage {
    /** The page describing one modifier. */
    record ModifierPage(Identifier id) implements BookPage {}
}
