// Stand-in for Minecraft's EntityDataSerializers: the serializer kinds the code syncs.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    /**
     * Each is an empty tag here with no stream codec, unlike Minecraft's serializers, which write
     * and read their values.
     */
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.simple();
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.simple();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.simple();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.simple();
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.simple();
    private EntityDataSerializers() {}
}
