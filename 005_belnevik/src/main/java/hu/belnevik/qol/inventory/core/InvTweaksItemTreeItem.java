/*
 * Holds one item entry, with its display name, namespaced id, damage, extra data and sort rank,
 * behind IItemTreeItem. equals compares the id and the extra data through
 * LegacyContext.dataMatches. A damage of -1 on this entry accepts any damage on the other.
 */
package hu.belnevik.qol.inventory.core;

import java.util.Objects;

public class InvTweaksItemTreeItem implements IItemTreeItem {

	private String name;
	private String id;
	private int damage;
	private Object extraData;
	private int order;

	public InvTweaksItemTreeItem(String name, String id, int dmg, Object extraData, int order) {
		this.name = name;
		this.id = InvTweaksObfuscation.getNamespacedID(id);
		this.damage = dmg;
		this.extraData = extraData;
		this.order = order;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public Object getExtraData() {
		return extraData;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof IItemTreeItem))
			return false;
		IItemTreeItem otherTreeItem = (IItemTreeItem) o;
		return Objects.equals(this.id, otherTreeItem.getId())
				&& LegacyContext.dataMatches(this.extraData, otherTreeItem.getExtraData(), true)
				&& (this.damage == -1 || this.damage == otherTreeItem.getDamage());
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int compareTo(IItemTreeItem other) {
		// Higher order sorts first: with this order 5 and other order 2, the result is 2 - 5 = -3,
		// so this entry comes before the other.
		return other.getOrder() - this.order;
	}

}
