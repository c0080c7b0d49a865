// Stand-in for Minecraft's GameType: a player's game mode
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }

    /** Sets the abilities this mode gives. */
    public void updatePlayerAbilities(net.minecraft.world.entity.player.Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        // Spectators keep whatever flying state they had; the game forces flying on.
        if (!abilities.mayfly) abilities.flying = false;
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
