// Stand-in for Minecraft's TagValueInput: a ValueInput reading fields out of a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) { this.reporter = reporter; this.lookup = lookup; this.tag = tag; }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) { return new TagValueInput(reporter, lookup, tag); }

    public CompoundTag tag() { return tag; }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public byte getByteOr(String key, byte fallback) { return tag.getByteOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }
    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }
    @Override public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(c -> new TagValueInput(reporter, lookup, c)); }
    @Override public ValueInput childOrEmpty(String key) { return new TagValueInput(reporter, lookup, tag.getCompoundOrEmpty(key)); }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        // The value is parsed with plain NbtOps and the lookup goes unused, unlike the game, which
        // parses through registry ops built from that lookup.
        var result = codec.parse(NbtOps.INSTANCE, value);
        if (result.isError()) { reporter.report("Failed to read " + key); return Optional.empty(); }
        return Optional.of(result.getOrThrow());
    }
}
