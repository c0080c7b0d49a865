// Stand-in for Minecraft's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource GENERATED_DIR = new LevelResource("generated");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("players/data");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
}
