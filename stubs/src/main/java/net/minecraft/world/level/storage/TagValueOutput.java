// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing fields into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter reporter, CompoundTag tag) { this.reporter = reporter; this.tag = tag; }

    /**
     * The lookup is ignored and store encodes with plain NbtOps, unlike the game, which encodes
     * through registry ops built from the lookup.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) { return new TagValueOutput(reporter, new CompoundTag()); }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) { return new TagValueOutput(reporter, new CompoundTag()); }

    public CompoundTag buildResult() { return tag; }

    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putByte(String key, byte value) { tag.putByte(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putIntArray(String key, int[] value) { tag.putIntArray(key, value); }
    @Override public ValueOutput child(String key) { CompoundTag child = new CompoundTag(); tag.put(key, child); return new TagValueOutput(reporter, child); }
    @Override public void discard(String key) { tag.remove(key); }

    @Override public <T> void store(String key, Codec<T> codec, T value) {
        var result = codec.encodeStart(NbtOps.INSTANCE, value);
        if (result.isError()) reporter.report("Failed to write " + key); else tag.put(key, result.getOrThrow());
    }
}
