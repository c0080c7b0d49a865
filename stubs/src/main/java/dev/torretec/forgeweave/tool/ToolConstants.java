// Stand-in for the forgeweave tool mod's ToolConstants: the fixed traits of one tool kind.
package dev.torretec.forgeweave.tool;

public record ToolConstants(Category category) {
    public enum Category { MELEE, HARVEST, RANGED, ARMOR }
}
