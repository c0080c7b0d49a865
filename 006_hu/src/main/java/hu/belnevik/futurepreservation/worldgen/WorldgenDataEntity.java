/*
 * Keeps a map of named double values for legacy procedures, saves it under legacy_procedure_values
 * and sends it to clients in update data.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class WorldgenDataEntity extends BlockEntity {
    /**
     * Must be assigned before any instance is built, because the constructor calls TYPE.get().
     */
    public static Supplier<BlockEntityType<WorldgenDataEntity>> TYPE;
    private final Map<String, Double> values = new HashMap<>();
    private static final Codec<Map<String, Double>> DATA_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE);

    public WorldgenDataEntity(BlockPos position, BlockState state) {
        super(TYPE.get(), position, state);
    }

    /**
     * Unset names read as 0.0, so a read cannot tell an absent value from a stored zero.
     */
    public double value(String name) { return values.getOrDefault(name, 0.0); }
    /**
     * setChanged marks the block entity dirty so the new value is saved with the chunk.
     */
    public void value(String name, double value) { values.put(name, value); setChanged(); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Sends the full saved data, including the value map, in the client update tag.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("legacy_procedure_values", DATA_CODEC, values);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so names missing from the saved data do not survive a reload; absent data
        // gives an empty map.
        values.clear();
        values.putAll(input.read("legacy_procedure_values", DATA_CODEC).orElse(Map.of()));
    }
}
