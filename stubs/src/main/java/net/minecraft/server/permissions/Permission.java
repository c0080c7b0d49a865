// Stand-in for Minecraft's Permission: something a command source may be allowed to do.
package net.minecraft.server.permissions;

public interface Permission {
    /** Allowed from the given operator level up. */
    record HasCommandLevel(PermissionLevel level) implements Permission {}
}
