// Stand-in for Minecraft's CollectFields: keeps only the selected root fields of a tag being read.
package net.minecraft.nbt.visitors;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StreamTagVisitor;
import net.minecraft.nbt.Tag;

public class CollectFields implements StreamTagVisitor {
    private final List<FieldSelector> selectors;
    private Tag result;

    public CollectFields(FieldSelector... selectors) { this.selectors = List.of(selectors); }

    /**
     * Filters a tag that has already been read, where Minecraft's visitor skips unselected fields
     * while the stream is read.
     */
    @Override public void visitRoot(Tag root) {
        if (!(root instanceof CompoundTag compound)) { result = null; return; }
        CompoundTag kept = new CompoundTag();
        for (FieldSelector selector : selectors) {
            Tag value = compound.get(selector.name());
            if (value != null && value.getId() == selector.type().id()) kept.put(selector.name(), value);
        }
        result = kept;
    }

    public Tag getResult() { return result; }
}
