/*
 * Told each time the item tree has been (re)loaded.
 */
package hu.belnevik.qol.inventory.core;

public interface IItemTreeListener {
	void onTreeLoaded(IItemTree tree);
}
