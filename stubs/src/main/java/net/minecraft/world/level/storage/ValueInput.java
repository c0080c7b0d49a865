// Stand-in for Minecraft's ValueInput: where an entity or block entity reads its saved fields.
package net.minecraft.world.level.storage;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    long getLongOr(String key, long fallback);

    double getDoubleOr(String key, double fallback);

    byte getByteOr(String key, byte fallback);

    String getStringOr(String key, String fallback);

    java.util.Optional<String> getString(String key);

    java.util.Optional<Integer> getInt(String key);

    java.util.Optional<Long> getLong(String key);

    java.util.Optional<int[]> getIntArray(String key);

    java.util.Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    <T> java.util.Optional<T> read(String key, com.mojang.serialization.Codec<T> codec);
}
