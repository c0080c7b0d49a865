// Stand-in for Minecraft's PermissionSet: what a command source is allowed, here by operator level.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(PermissionLevel level) {
        return permission -> permission instanceof Permission.HasCommandLevel needed && level.isEqualOrHigherThan(needed.level());
    }
}
