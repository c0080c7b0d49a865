// Stand-in for Minecraft's TicketType: kinds of chunk tickets that keep chunks loaded.
package net.minecraft.server.level;

public record TicketType(String name, long timeout) {
    public static final TicketType FORCED = new TicketType("forced", 0L);
    public static final TicketType PLAYER_SPAWN = new TicketType("player_spawn", 20L);
    public static final TicketType PORTAL = new TicketType("portal", 300L);
    public static final TicketType PLAYER_LOADING = new TicketType("player_loading", 0L);

    /** A mod's ticket type, registered under its own id: a timeout in ticks (0 = none) and flags. */
    public TicketType(long timeout, int flags) { this("custom", timeout); }
}
