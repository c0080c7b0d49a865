/*
 * Exposes the legacy stronger-mob-griefing game rule under this package; calling the empty
 * register loads the class and so initializes the field.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.LegacyWorldRules;

import net.minecraft.world.level.gamerules.GameRule;
import net.minecraftforge.registries.RegistryObject;

public final class OriginalFlyingRules {
    public static final RegistryObject<GameRule<Boolean>> STRONGER_MOB_GRIEFING =
        LegacyWorldRules.DO_STRONGER_MOB_GRIEFING;

    public static void register() {}

    private OriginalFlyingRules() {}
}
