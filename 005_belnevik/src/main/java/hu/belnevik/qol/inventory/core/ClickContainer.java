/*
 * Holds named slot lists for a container and builds every higher-level operation out of single
 * pickup clicks sent through nativeClick: moving, partial moving and putting down the carried
 * stack. Subclasses supply the live carried stack and the actual click. Sections are registered
 * once with section and then read through the lookup methods. Each click takes effect as soon as
 * it is sent, so every move checks cursor() afterwards to decide whether it succeeded.
 */
package hu.belnevik.qol.inventory.core;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class ClickContainer implements IContainerManager {
    /**
     * EnumMap keeps the sections in declaration order, and both getSlotSection and the buffer
     * search in move iterate in that order.
     */
    protected final Map<ContainerSection, List<LegacySlot>> sections =
        new EnumMap<>(ContainerSection.class);

    public abstract LegacyStack cursor();
    protected abstract void nativeClick(int protocolIndex, boolean right);

    public void section(ContainerSection section, List<LegacySlot> slots) {
        // Stores an immutable copy, so later changes to the caller's list do not reach the
        // section.
        sections.put(section, List.copyOf(slots));
    }

    @Override
    public boolean hasSection(ContainerSection section) {
        return sections.containsKey(section);
    }

    @Override
    public List<LegacySlot> getSlots(ContainerSection section) {
        return sections.getOrDefault(section, List.of());
    }

    @Override
    public int getSize() {
        // Counts distinct protocol indices, since INVENTORY repeats the hotbar and main-row slots;
        // 27 chest slots plus the three player sections give 63, not 99.
        return sections.values().stream().flatMap(List::stream)
            .map(slot -> slot.index).distinct().toList().size();
    }

    @Override
    public int getSize(ContainerSection section) {
        return getSlots(section).size();
    }

    @Override
    public LegacySlot getSlot(ContainerSection section, int index) {
        // An out-of-range index or an absent section gives null rather than throwing.
        return index < 0 || index >= getSize(section) ? null : getSlots(section).get(index);
    }

    @Override
    public LegacyStack getItemStack(ContainerSection section, int index) {
        var slot = getSlot(section, index);
        return slot == null ? LegacyStack.EMPTY : slot.getStack();
    }

    @Override
    public int getFirstEmptyIndex(ContainerSection section) {
        var slots = getSlots(section);
        for (int i = 0; i < slots.size(); i++) if (slots.get(i).getStack().isEmpty()) return i;
        return -1;
    }

    @Override
    public boolean isSlotEmpty(ContainerSection section, int index) {
        return getSlot(section, index) != null && getItemStack(section, index).isEmpty();
    }

    @Override
    public ContainerSection getSlotSection(int protocolIndex) {
        for (var section : ContainerSection.values()) {
            // Specific sections are searched first, so a hotbar slot reports INVENTORY_HOTBAR and
            // INVENTORY is only the fallback.
            if (section != ContainerSection.INVENTORY)
                for (var slot : getSlots(section)) if (slot.index == protocolIndex) return section;
        }
        for (var slot : getSlots(ContainerSection.INVENTORY))
            if (slot.index == protocolIndex) return ContainerSection.INVENTORY;
        return null;
    }

    @Override
    public int getSlotIndex(int protocolIndex, boolean byMainInventory) {
        // With byMainInventory set this gives the position within INVENTORY, otherwise the
        // position inside the owning section, and -1 when no section holds the slot.
        var slots = getSlots(byMainInventory ? ContainerSection.INVENTORY
            : getSlotSection(protocolIndex));
        for (int i = 0; i < slots.size(); i++) if (slots.get(i).index == protocolIndex) return i;
        return -1;
    }

    @Override
    public void click(ContainerSection section, int index, boolean right) {
        // -999 is passed straight through as the click outside the window, with no slot checks.
        if (index == -999) {
            nativeClick(-999, right);
            return;
        }
        var target = getSlot(section, index);
        if (target == null) throw new IllegalArgumentException("Unknown slot");
        var held = cursor();
        // An empty hand needs a slot that can be taken from, and a held stack needs a slot that
        // accepts it; otherwise the click is skipped silently.
        if (held.isEmpty() ? !target.canTakeStack() : !target.isItemValid(held)) return;
        nativeClick(target.index, right);
    }

    @Override
    public boolean putHoldItemDown(ContainerSection section, int index) {
        if (cursor().isEmpty()) return true;
        var target = getSlot(section, index);
        // Only an empty slot that accepts the stack is used, so the carried stack is never swapped
        // with another.
        if (target == null || !target.getStack().isEmpty() || !target.isItemValid(cursor())) return false;
        leftClick(section, index);
        return cursor().isEmpty();
    }

    /**
     * Puts any carried stack into the first empty INVENTORY slot that accepts it; returns false
     * when something is still held or there is nowhere to put it.
     */
    private boolean cleanCursor() {
        if (cursor().isEmpty()) return true;
        var inventory = getSlots(ContainerSection.INVENTORY);
        for (int i = 0; i < inventory.size(); i++)
            if (inventory.get(i).getStack().isEmpty() && inventory.get(i).isItemValid(cursor()))
                return putHoldItemDown(ContainerSection.INVENTORY, i);
        return false;
    }

    @Override
    public boolean move(ContainerSection fromSection, int fromIndex,
                        ContainerSection toSection, int toIndex) {
        if (fromSection == toSection && fromIndex == toIndex) return true;
        var source = getSlot(fromSection, fromIndex);
        if (source == null || source.getStack().isEmpty() || !source.canTakeStack() || !cleanCursor())
            return false;
        var original = source.getStack().copy();
        var target = toIndex == -999 ? null : getSlot(toSection, toIndex);
        // A real target must accept the source stack, while -999 drops the stack outside instead.
        if (toIndex != -999 && (target == null || !target.isItemValid(original))) return false;
        // With different items a direct click would swap them through the cursor, so an empty
        // third slot is used as a parking place.
        if (target != null && !target.getStack().isEmpty()
                && !LegacyStack.same(original, target.getStack())) {
            if (!target.canTakeStack() || !source.isItemValid(target.getStack())) return false;
            LegacySlot buffer = null;
            // The first empty slot in any section that can hold the target's stack and be taken
            // from again is used.
            for (var candidates : sections.values())
                for (var candidate : candidates) if (candidate.index != source.index
                        && candidate.index != target.index && candidate.getStack().isEmpty()
                        && candidate.isItemValid(target.getStack()) && candidate.canTakeStack()) {
                    buffer = candidate; break;
                }
            if (buffer == null) return false;
            // Trace with A in source and B in target: pick up B, park it in buffer, pick up A, put
            // A into target, pick up B from buffer, put B into source, leaving buffer empty again.
            nativeClick(target.index, false);
            nativeClick(buffer.index, false);
            nativeClick(source.index, false);
            nativeClick(target.index, false);
            nativeClick(buffer.index, false);
            nativeClick(source.index, false);
        } else {
            nativeClick(source.index, false);
            nativeClick(toIndex == -999 ? -999 : target.index, false);
            // Leftover after placing, such as when the target has room for only part of the stack,
            // goes back to source, or else into the inventory.
            if (!cursor().isEmpty()) {
                if (source.isItemValid(cursor())) nativeClick(source.index, false);
                else if (!cleanCursor()) return false;
            }
        }
        // Success means nothing is held and the source changed in item or count.
        return cursor().isEmpty() && !equal(original, source.getStack());
    }

    @Override
    public boolean moveSome(ContainerSection fromSection, int fromIndex,
                            ContainerSection toSection, int toIndex, int amount) {
        if (amount <= 0) return true;
        var source = getSlot(fromSection, fromIndex);
        var target = toIndex == -999 ? null : getSlot(toSection, toIndex);
        if (source == null || source.getStack().isEmpty() || !source.canTakeStack() || !cleanCursor())
            return false;
        if (toIndex != -999 && target == null) return false;
        if (target != null && (!target.isItemValid(source.getStack())
                || !target.getStack().isEmpty() && !LegacyStack.same(source.getStack(), target.getStack())))
            return false;
        var before = source.getStack().copy();
        int moved = Math.min(amount, source.getStack().getCount());
        // Picks up the whole source stack, then right-clicks the target once per item to move.
        nativeClick(source.index, false);
        // With 10 items and an amount of 3, three right clicks put down three items and the
        // remaining seven go back to source.
        for (int i = 0; i < moved && !cursor().isEmpty(); i++)
            nativeClick(toIndex == -999 ? -999 : target.index, true);
        if (!cursor().isEmpty()) nativeClick(source.index, false);
        return cursor().isEmpty() && !equal(before, source.getStack());
    }

    /**
     * Two stacks count as equal when both are empty, or when both hold the same item with the same
     * count.
     */
    private static boolean equal(LegacyStack left, LegacyStack right) {
        return left.isEmpty() && right.isEmpty()
            || !left.isEmpty() && !right.isEmpty() && left.getCount() == right.getCount()
                && LegacyStack.same(left, right);
    }

    @Override
    public void applyChanges() {
        // Clicks are sent as they happen, so there is nothing left to apply.
    }

    @Override
    public Object getContainer() {
        return this;
    }
}
