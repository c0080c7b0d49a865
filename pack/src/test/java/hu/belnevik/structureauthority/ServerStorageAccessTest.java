/*
 * Checks that the structureauthority mod is loaded and that casting the server to the
 * ServerStorageAccess mixin interface reaches the same world directory the server reports,
 * comparing both as absolute, normalized paths so relative or dotted forms still compare equal.
 */
package hu.belnevik.structureauthority;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.structureauthority.mixin.ServerStorageAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;
import testing.Game;

class ServerStorageAccessTest {
    @Test
    void theModStartsAndReadsTheServersWorldStorageThroughTheMixinAccessor() {
        MinecraftServer server = Game.server();
        assertTrue(Game.host().mods().containsKey("structureauthority"));
        var access = ((ServerStorageAccess) server).authorityStorage();
        assertEquals(server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize(),
                access.getLevelDirectory().path().toAbsolutePath().normalize());
    }
}
