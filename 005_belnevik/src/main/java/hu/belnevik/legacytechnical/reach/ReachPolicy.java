/*
 * Sets a player's entity and block interaction ranges from TechnicalPolicy values through four
 * ADD_VALUE modifiers, with a base one and a creative one on each range attribute. It is safe to
 * call repeatedly, because a modifier is only touched when its amount changes.
 */
package hu.belnevik.legacytechnical.reach;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies the technical target-selection and block-interaction ranges.
 */
public final class ReachPolicy
{
    public static final Identifier ENTITY_BASE = Identifier.parse("legacypreservationtech:entity_range_base");
    public static final Identifier ENTITY_CREATIVE = Identifier.parse("legacypreservationtech:entity_range_creative");
    public static final Identifier BLOCK_BASE = Identifier.parse("legacypreservationtech:block_range_base");
    public static final Identifier BLOCK_CREATIVE = Identifier.parse("legacypreservationtech:block_range_creative");

    public static void apply(final ServerPlayer player)
    {
        final TechnicalPolicy.Values policy = TechnicalPolicy.get();
        // The base modifier is the survival reach minus a fixed offset, so survivalEntityReach 5.0
        // gives 2.0, and 3.0 gives 0.0, which removes it.
        apply(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_BASE, policy.survivalEntityReach() - 3.0D);
        apply(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_BASE, policy.survivalBlockReach() - 4.5D);

        // Outside creative the creative modifiers are removed. In creative each pair sums to the
        // creative reach minus 5.0, so creativeBlockReach 10.0 gives 5.0.
        apply(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_CREATIVE,
            player.isCreative() ? policy.creativeEntityReach() - policy.survivalEntityReach() - 2.0D : 0.0D);
        apply(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_CREATIVE,
            player.isCreative() ? policy.creativeBlockReach() - policy.survivalBlockReach() - 0.5D : 0.0D);
    }

    private static void apply(final AttributeInstance instance, final Identifier id, final double amount)
    {
        if (instance == null) return;
        // Zero means no adjustment, so the modifier is removed rather than kept at 0.0.
        if (amount == 0.0D)
        {
            instance.removeModifier(id);
            return;
        }
        final AttributeModifier existing = instance.getModifier(id);
        // An identical amount is left alone, and any difference, however small, replaces the
        // modifier.
        if (existing == null || existing.amount() != amount)
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private ReachPolicy() { }
}
