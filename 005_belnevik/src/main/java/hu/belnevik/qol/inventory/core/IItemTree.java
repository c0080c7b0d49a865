/*
 * The item tree: categories named by keywords, holding items in the order they sort. A keyword is
 * a category name or an item name.
 */
package hu.belnevik.qol.inventory.core;

import java.util.List;

public interface IItemTree {
	/** Tree entries for an item id and damage, best-ordered first; empty when the item is unknown. */
	List<IItemTreeItem> getItems(String id, int damage);

	/** Same as getItems(id, damage), also matching the entries' extra data against extra. */
	List<IItemTreeItem> getItems(String id, int damage, Object extra);

	/** Whether any of the items belongs to the category or item named by keyword. */
	boolean matches(List<IItemTreeItem> items, String keyword);

	boolean isKeywordValid(String keyword);

	/** Every category name, lower case, in file order. */
	List<String> getCategories();
}
