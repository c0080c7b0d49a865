// Stand-in for TerraBlender's RegionType: which dimension's biome regions are meant.
package terrablender.api;

public enum RegionType { OVERWORLD, NETHER }
