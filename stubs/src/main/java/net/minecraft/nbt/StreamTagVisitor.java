// Stand-in for Minecraft's StreamTagVisitor: receives a tag as NbtIo reads it.
package net.minecraft.nbt;

public interface StreamTagVisitor {
    void visitRoot(Tag root);
}
