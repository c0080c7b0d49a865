// Stand-in for Minecraft's UUIDUtil: codecs for UUIDs (saved as their string form here).
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final Codec<UUID> STRING_CODEC = CODEC;
    private UUIDUtil() {}
}
