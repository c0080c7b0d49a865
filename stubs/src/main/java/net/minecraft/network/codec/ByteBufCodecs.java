// Stand-in for Minecraft's ByteBufCodecs: stream codecs for common values (registry entries by id).
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    /** A set of registered entries, written as a count and their ids. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, HolderSet<T>> holderSet(ResourceKey<? extends Registry<T>> key) {
        // Entries travel as id strings resolved in the static registry here; Minecraft sends
        // numeric ids resolved through the buffer's registry access, and can send a tag key for a
        // named set.
        return StreamCodec.of((buffer, set) -> {
            buffer.writeVarInt(set.size());
            for (Holder<T> holder : set) buffer.writeUtf(holder.unwrapKey().orElseThrow().identifier().toString());
        }, buffer -> {
            Registry<T> registry = BuiltInRegistries.registry(key);
            int size = buffer.readVarInt();
            List<Holder<T>> holders = new ArrayList<>();
            for (int i = 0; i < size; i++) holders.add(registry.get(Identifier.parse(buffer.readUtf())).orElseThrow());
            return new HolderSet.Direct<>(holders);
        });
    }

    public static final StreamCodec<net.minecraft.network.FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(net.minecraft.network.FriendlyByteBuf::writeVarInt, net.minecraft.network.FriendlyByteBuf::readVarInt);
    public static final StreamCodec<net.minecraft.network.FriendlyByteBuf, String> STRING_UTF8 =
            StreamCodec.of((buf, value) -> buf.writeUtf(value), buf -> buf.readUtf());
    public static final StreamCodec<net.minecraft.network.FriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(net.minecraft.network.FriendlyByteBuf::writeBoolean, net.minecraft.network.FriendlyByteBuf::readBoolean);

    /** Text up to the length. */
    public static StreamCodec<net.minecraft.network.FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> {
            // Only writing is checked; Minecraft also rejects an over-long string on reading.
            if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " > " + maxLength);
            buffer.writeUtf(text);
        }, net.minecraft.network.FriendlyByteBuf::readUtf);
    }

    /** Sends a value as the NBT its codec makes, with the buffer's registries for registry references. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(com.mojang.serialization.Codec<T> codec) {
        return StreamCodec.of(
                (buf, value) -> buf.writeNbt(codec.encodeStart(net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE, buf.registryAccess()), value).getOrThrow()),
                buf -> codec.parse(net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE, buf.registryAccess()), buf.readNbt()).getOrThrow());
    }
}
