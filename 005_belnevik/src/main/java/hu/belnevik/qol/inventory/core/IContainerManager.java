/*
 * Slot-level access to an open container split into ContainerSections, with the click-based moves
 * the sorting and shortcut handlers use. Indices are positions inside a section; protocol indices
 * are the menu's own slot numbers.
 */
package hu.belnevik.qol.inventory.core;

import java.util.List;

public interface IContainerManager {
	boolean hasSection(ContainerSection section);

	List<LegacySlot> getSlots(ContainerSection section);

	int getSize();

	int getSize(ContainerSection section);

	LegacySlot getSlot(ContainerSection section, int index);

	LegacyStack getItemStack(ContainerSection section, int index);

	int getFirstEmptyIndex(ContainerSection section);

	boolean isSlotEmpty(ContainerSection section, int index);

	ContainerSection getSlotSection(int protocolIndex);

	int getSlotIndex(int protocolIndex, boolean byMainInventory);

	/** Position of the slot inside the section that owns it. */
	default int getSlotIndex(int protocolIndex) {
		return getSlotIndex(protocolIndex, false);
	}

	void click(ContainerSection section, int index, boolean right);

	default void leftClick(ContainerSection section, int index) {
		click(section, index, false);
	}

	boolean putHoldItemDown(ContainerSection section, int index);

	boolean move(ContainerSection fromSection, int fromIndex, ContainerSection toSection, int toIndex);

	boolean moveSome(ContainerSection fromSection, int fromIndex, ContainerSection toSection, int toIndex,
			int amount);

	void applyChanges();

	Object getContainer();
}
