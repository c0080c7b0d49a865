/*
 * Sets the lower and upper bounds of ten vanilla ranged attributes to fixed values by writing them
 * through the RangedAttributeAccess mixin accessor. RULES and originalAttributes() are paired
 * purely by list index, so both lists must keep the same length and order.
 * applyOriginalVanillaAttributes walks the pairs, fails hard on any attribute that is not a
 * RangedAttribute, and records success in a static flag that the client checks can read.
 */
package hu.belnevik.legacypreservation.a;

import hu.belnevik.legacypreservation.a.mixin.RangedAttributeAccess;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** Value-only bound corrections for the original vanilla ranged attributes. */
public final class LegacyAttributeBounds {
    /**
     * Only min and max are written to the attribute; key is used just to name the attribute in the
     * failure message.
     */
    public record Rule(String key, double min, double max) {}

    /**
     * Entry i applies to element i of originalAttributes(). For max_health, Float.MIN_VALUE is the
     * smallest positive float, so the health floor stays just above zero rather than at zero.
     */
    public static final List<Rule> RULES = List.of(
            new Rule("armor", 0.0D, 65536.0D),
            new Rule("armor_toughness", 0.0D, 65536.0D),
            new Rule("attack_damage", 0.0D, 65536.0D),
            new Rule("attack_speed", 0.0D, 65536.0D),
            new Rule("flying_speed", 0.0D, 65536.0D),
            new Rule("follow_range", 0.0D, 65536.0D),
            new Rule("knockback_resistance", 0.0D, 65536.0D),
            new Rule("luck", -1024.0D, 65536.0D),
            new Rule("max_health", Float.MIN_VALUE, Float.MAX_VALUE),
            new Rule("movement_speed", 0.0D, 65536.0D));

    /**
     * Set only after every rule has been written; if the loop throws partway, the earlier
     * attributes keep their new bounds while this stays false.
     */
    private static boolean applied;

    private LegacyAttributeBounds() {}

    /** Attributes in the same order as {@link #RULES}. */
    public static List<Holder<Attribute>> originalAttributes() {
        // Builds a new list on each call, in the same order as RULES.
        return List.of(
                Attributes.ARMOR,
                Attributes.ARMOR_TOUGHNESS,
                Attributes.ATTACK_DAMAGE,
                Attributes.ATTACK_SPEED,
                Attributes.FLYING_SPEED,
                Attributes.FOLLOW_RANGE,
                Attributes.KNOCKBACK_RESISTANCE,
                Attributes.LUCK,
                Attributes.MAX_HEALTH,
                Attributes.MOVEMENT_SPEED);
    }

    public static void applyOriginalVanillaAttributes() {
        List<Holder<Attribute>> attributes = originalAttributes();
        // The loop is bounded by RULES, so a shorter attribute list would throw
        // IndexOutOfBoundsException.
        for (int index = 0; index < RULES.size(); index++) {
            if (!(attributes.get(index).value() instanceof RangedAttribute ranged)) {
                throw new IllegalStateException("Original attribute is no longer ranged: " + RULES.get(index).key());
            }
            // This cast succeeds only when the mixin has been applied to RangedAttribute.
            RangedAttributeAccess access = (RangedAttributeAccess) ranged;
            Rule rule = RULES.get(index);
            // Nothing checks that min is at most max; the values are stored exactly as given in
            // the rule.
            access.legacyA$min(rule.min());
            access.legacyA$max(rule.max());
        }
        applied = true;
    }

    public static boolean applied() { return applied; }
}
