/*
 * Checks that the ranged attributes carry wider bounds than vanilla and that a player's values get
 * past the old limits. ranged() casts a holder's value to RangedAttribute to read its minimum and
 * maximum. The test then sets base values above the vanilla caps and reads them back unclamped. It
 * puts the ordinary values back before the player leaves.
 */
package hu.belnevik.legacypreservation.a;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import org.junit.jupiter.api.Test;
import testing.Game;

class AttributeBoundsTest {
    private static RangedAttribute ranged(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> holder) {
        return (RangedAttribute) holder.value();
    }

    @Test
    void theOriginalAttributeBoundsReplaceTheNarrowerVanillaOnes() {
        ServerPlayer player = Game.join("Giant");
        assertEquals(65536.0, ranged(Attributes.ATTACK_DAMAGE).getMaxValue());
        assertEquals(-1024.0, ranged(Attributes.LUCK).getMinValue());
        assertEquals(65536.0, ranged(Attributes.LUCK).getMaxValue());
        // Float.MIN_VALUE is the smallest positive float, so max health may get close to zero but
        // never reach it.
        assertEquals(Float.MIN_VALUE, ranged(Attributes.MAX_HEALTH).getMinValue());
        assertEquals(Float.MAX_VALUE, ranged(Attributes.MAX_HEALTH).getMaxValue());

        // Vanilla clamps max health to 1024 and attack damage to 2048.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(5000.0);
        // 5000 passes through unclamped, above the 1024 cap noted above.
        assertEquals(5000.0F, player.getMaxHealth());
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10000.0);
        assertEquals(10000.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Restores the default base values of 20 health and 1 attack damage so the player does not
        // leave with extreme values.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        Game.leave(player);
    }
}
