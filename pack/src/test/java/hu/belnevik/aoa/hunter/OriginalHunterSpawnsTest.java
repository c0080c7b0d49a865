package hu.belnevik.aoa.hunter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;
import testing.Game;

/** Hunter mobs join overworld (plains) monster spawning while their event is active; events roll at night start. */
class OriginalHunterSpawnsTest {
    private static final BlockPos AT = new BlockPos(40, 64, 40);

    private static List<EntityType<?>> offered(ServerLevel level) {
        var event = new LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, AT, List.of());
        LevelEvent.PotentialSpawns.BUS.post(event);
        return event.getSpawnerDataList().stream().<EntityType<?>>map(entry -> entry.value().type()).toList();
    }

    private static EntityType<?> type(OriginalHunters.Kind kind) { return OriginalHunters.TYPES.get(kind).get(); }

    @Test
    void eventFreeHuntersSpawnAndEventHuntersWaitForTheirEvent() {
        ServerLevel level = Game.level();
        List<EntityType<?>> types = offered(level);
        assertTrue(types.contains(type(OriginalHunters.Kind.VOID_WALKER)));
        // Savanna-only rammerheads stay out of plains.
        assertFalse(types.contains(type(OriginalHunters.Kind.RAMMERHEAD)));
        assertFalse(types.contains(type(OriginalHunters.Kind.HOST)), "creep day is not running");
    }

    @Test
    void aCertainBloodHuntRollsAtNightStartAndBringsItsHunters() {
        ServerLevel level = Game.level();
        OriginalHunters.BLOOD_HUNT.set(1);
        try {
            level.setGameTime(3 * 24000L);
            level.setDayTime(3 * 24000L + 12600 - 2);
            Game.tick(3);
            assertTrue(OriginalHunterSpawns.active(level, OriginalHunters.Event.BLOOD_HUNT));
            assertTrue(offered(level).contains(type(OriginalHunters.Kind.BLOODMIST)));
            // Morning ends the night event again.
            level.setDayTime(4 * 24000L + 100);
            Game.tick(1);
            assertFalse(OriginalHunterSpawns.active(level, OriginalHunters.Event.BLOOD_HUNT));
        } finally {
            OriginalHunters.BLOOD_HUNT.set(31);
        }
    }

    @Test
    void voidWalkersOnlySpawnDeepUnderground() {
        var walker = (OriginalHunterMob) type(OriginalHunters.Kind.VOID_WALKER).create(Game.level(), EntitySpawnReason.NATURAL);
        walker.setPos(0.5, 60, 0.5);
        assertFalse(OriginalHunterSpawns.check(walker));
    }
}
