/*
 * Models an item stack whose count and per-stack limits can change while its item, damage and
 * metadata stay fixed. Each limit getter uses its override when that is zero or more and otherwise
 * falls back to the item's value, and copy carries both data and overrides. The static same method
 * matches item id, damage and components only, ignoring count, name and enchantments.
 */
package hu.belnevik.qol.inventory.core;

import java.util.Map;
import java.util.Objects;

/** Legacy-shaped item stack with the inventory fields used by the sorting logic. */
public final class LegacyStack {
    /** Empty logical stack. */
    public static final LegacyStack EMPTY = new LegacyStack(null, 0, 0);

    private final LegacyItem item;
    private int count;
    private final int damage;
    /**
     * -1 means no override; any value of zero or more, including zero, replaces the item's value,
     * so limits(0, -1, -1) makes getMaxStackSize return 0.
     */
    private int stackLimit = -1;
    private int damageLimit = -1;
    private int armorLimit = -1;

    /** Legacy NBT equivalent storage. */
    public final Object extra;
    /** Modern data component storage. */
    public final Object components;
    /** Additional payload. */
    public final Object payload;
    /** Custom display name, or null. */
    public final String customName;
    /** Immutable enchantment identifiers mapped to levels. */
    public final Map<Integer, Integer> enchantments;

    /** Creates a stack without extra metadata. */
    public LegacyStack(LegacyItem item, int count, int damage) {
        this(item, count, damage, null, null, null, null, Map.of());
    }

    /** Creates a complete stack. */
    public LegacyStack(LegacyItem item, int count, int damage, Object extra,
                       Object components, Object payload, String customName,
                       Map<Integer, Integer> enchantments) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.extra = extra;
        this.components = components;
        this.payload = payload;
        this.customName = customName;
        // Copied so that later changes to the caller's map are not seen here; Map.copyOf throws on
        // a null map or on null keys or values, so pass Map.of() when there are no enchantments.
        this.enchantments = Map.copyOf(enchantments);
    }

    /** Returns whether this logical stack represents no item. */
    public boolean isEmpty() { return item == null || count <= 0; }
    /** Returns the referenced item. */
    public LegacyItem getItem() { return item; }
    /** Returns item count. */
    public int getCount() { return count; }
    /** Updates item count. */
    public void setCount(int value) { count = value; }
    /** Returns damage metadata. */
    public int getItemDamage() { return damage; }
    /** Returns the maximum legacy damage. */
    public int getMaxDamage() { return damageLimit >= 0 ? damageLimit : item == null ? 0 : item.maxDamage; }
    /** Returns the maximum stack size. */
    public int getMaxStackSize() { return stackLimit >= 0 ? stackLimit : item == null ? 64 : item.maxStack; }
    /** Returns the maximum armor value. */
    public int armor() { return armorLimit >= 0 ? armorLimit : item == null ? 0 : item.damageReduceAmount; }

    /** Applies stack, damage and armor limit overrides; negative values fall back to the item. */
    public LegacyStack limits(int stack, int damage, int armor) {
        stackLimit = stack;
        damageLimit = damage;
        armorLimit = armor;
        return this;
    }
    /** Returns the raw extra tag. */
    public Object getTagCompound() { return extra; }
    /** Returns whether the item can be damaged. */
    public boolean isItemStackDamageable() { return getMaxDamage() > 0; }
    /** Returns whether this stack has a renamed display name. */
    public boolean hasDisplayName() { return customName != null; }
    /** Returns the current display name. */
    public String getDisplayName() { return customName == null ? item.id : customName; }
    /** Returns immutable enchantment levels. */
    public Map<Integer, Integer> enchantments() { return enchantments; }

    /** Returns a copy including limit overrides. */
    public LegacyStack copy() {
        // The constructor copies enchantments again and limits restores all three overrides, so
        // the copy reports the same maximums; extra, components and payload are shared by
        // reference.
        return new LegacyStack(item, count, damage, extra, components, payload, customName,
                enchantments).limits(stackLimit, damageLimit, armorLimit);
    }
    /** Returns a copy with the supplied count. */
    public LegacyStack withCount(int value) { LegacyStack result = copy(); result.count = value; return result; }
    /** Compares item identity, metadata, and data components.
     * @param left @param right comparable stacks. */
    public static boolean same(LegacyStack left, LegacyStack right) {
        // Both sides must be non-empty, so two empty stacks never compare equal; components go
        // through Objects.equals, so two null components match.
        return !left.isEmpty() && !right.isEmpty() && left.item.id.equals(right.item.id)
                && left.damage == right.damage
                && Objects.equals(left.components, right.components);
    }
}
