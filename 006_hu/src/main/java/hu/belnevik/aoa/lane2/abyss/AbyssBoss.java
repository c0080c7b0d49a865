/*
 * Gives an encounter the boss interface, deriving its boss bar texture and boss music from the
 * encounter kind's id.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalAoABoss;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

final class AbyssBoss extends AbyssEncounter implements OriginalAoABoss {
    AbyssBoss(EntityType<? extends AbyssEncounter> type, Level level, AbyssEncounters.Kind kind) {
        super(type, level, kind);
    }

    @Override
    public Identifier getBossBarTexture() {
        // An id of shadowlord would give textures/gui/bossbars/shadowlord.png, resolved through
        // AoaLegacy.id.
        return AoaLegacy.id("textures/gui/bossbars/" + kind.id + ".png");
    }

    @Override
    public SoundEvent getBossMusic() {
        return AbyssEncounters.sound("music." + kind.id);
    }
}
