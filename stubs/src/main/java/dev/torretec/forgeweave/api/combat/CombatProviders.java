// Stand-in for the forgeweave tool mod's CombatProviders: the combat seams a weapon's modifiers give.
package dev.torretec.forgeweave.api.combat;

import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CombatProviders {
    public static List<CombatSeam> seams(ItemStack weapon) {
        List<CombatSeam> seams = new ArrayList<>();
        for (ModifierEntry entry : ForgeweaveModifiers.entries(weapon)) {
            Modifier modifier = ForgeweaveModifiers.modifier(entry.id());
            if (modifier != null) modifier.combatSeam(entry.level()).ifPresent(seams::add);
        }
        return seams;
    }

    private CombatProviders() {}
}
