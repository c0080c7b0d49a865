// Stand-in for Minecraft's WorldData: the settings of the world being played.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public class WorldData {
    private GameType gameType = GameType.SURVIVAL;

    /** The default game mode of new players. */
    public GameType getGameType() { return gameType; }

    public void setGameType(GameType gameType) { this.gameType = gameType; }
}
