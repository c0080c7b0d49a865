/*
 * One entry of the item tree: display name, namespaced id, damage (-1 for any), extra data and its
 * sort order.
 */
package hu.belnevik.qol.inventory.core;

public interface IItemTreeItem extends Comparable<IItemTreeItem> {
	String getName();

	String getId();

	int getDamage();

	Object getExtraData();

	int getOrder();
}
