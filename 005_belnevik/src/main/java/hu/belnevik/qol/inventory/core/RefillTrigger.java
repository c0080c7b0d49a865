/*
 * Decides whether a slot update should start an automatic refill. It rejects drawn or carried
 * updates, empty results, updates matching the held tool's id and damage, and unchanged stacks,
 * then checks the per-item config.
 */
package hu.belnevik.qol.inventory.core;

/** Automatic refill predicate. */
public final class RefillTrigger {
    private RefillTrigger() {}

    /** Evaluates whether a slot update should trigger a refill.
     * @param current updated stack @param tool main-hand stack
     * @param previous stack before the update. */
    public static boolean shouldRefill(InvTweaksConfig config, LegacyStack current, LegacyStack tool,
                                       LegacyStack previous, boolean drawn, boolean carried) {
        if (drawn || carried || current.isEmpty()) return false;
        boolean sameTool = !tool.isEmpty()
                && current.getItem().id.equals(tool.getItem().id)
                && current.getItemDamage() == tool.getItemDamage();
        if (sameTool) return false;
        boolean unrelatedAddition = !LegacyStack.same(previous, current)
                || previous.getCount() != current.getCount();
        if (!unrelatedAddition || !config.isAutoRefillEnabled(current.getItem().id,
                current.getItemDamage())) return false;
        // Since && binds tighter than ||, this returns true for an empty hand, or for a bowl in
        // hand with stew arriving.
        if (tool.isEmpty() || tool.getItem().id.equals("minecraft:bowl")
                && current.getItem().id.equals("minecraft:mushroom_stew")) return true;
        int threshold = config.getIntProperty("autoRefillDamageThreshhold");
        // With threshold 5 and max damage 100, a tool at damage 96 has 4 uses left, so an incoming
        // stack at damage 95 or less qualifies.
        return config.enabled("autoRefillBeforeBreak")
                && tool.getMaxDamage() != 0
                && tool.getMaxDamage() - tool.getItemDamage() < threshold
                && tool.getMaxDamage() - current.getItemDamage() >= threshold;
    }
}
