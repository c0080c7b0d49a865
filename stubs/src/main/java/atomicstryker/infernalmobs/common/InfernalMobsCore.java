// Stand-in for Infernal Mobs' core: the elite modifiers it gave a mob (the mod is absent, so none).
package atomicstryker.infernalmobs.common;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public final class InfernalMobsCore {
    /** The modifiers of an elite mob, or null for an ordinary one. */
    public static List<Object> getMobModifiers(LivingEntity entity) {
        return null;
    }

    private InfernalMobsCore() {}
}
