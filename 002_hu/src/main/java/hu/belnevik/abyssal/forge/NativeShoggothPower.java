/*
 * Registers the multi_block block and its place_of_power block entity type, and adds a server-only
 * ticker. Each block entity starts with an empty structure string. After form marks it basic, it
 * re-checks the structure every 100 ticks with NativeBasicPlaceOfPower.valid and passes the result
 * to bind. Only the structure string is saved, under the key Structure.
 */
package hu.belnevik.abyssal.forge;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.registries.RegistryObject;

public final class NativeShoggothPower {
    /**
     * Hardness 6 and blast resistance 24; it drops only when broken with the correct tool.
     */
    public static final RegistryObject<Block> BASE = NativeAbyssalPort.BLOCKS.register(
            "multi_block",
            () -> new BaseBlock(BlockBehaviour.Properties.of()
                    .setId(NativeAbyssalPort.BLOCKS.key("multi_block"))
                    .strength(6.0F, 24.0F)
                    .requiresCorrectToolForDrops())
    );
    /**
     * The type accepts only BASE. BaseEntity's constructor calls ENTITY.get(), so this
     * registration must be complete before any block entity is created.
     */
    public static final RegistryObject<BlockEntityType<BaseEntity>> ENTITY = NativeAbyssalPort.ENTITIES.register(
            "place_of_power",
            () -> new BlockEntityType<>(BaseEntity::new, Set.of(BASE.get()))
    );

    /**
     * The body is empty, but calling it forces class initialisation, which runs the two register
     * calls above.
     */
    public static void register() {
    }

    public static final class BaseBlock extends BaseEntityBlock {
        public BaseBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new BaseEntity(pos, state);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
                Level level,
                BlockState state,
                BlockEntityType<T> type
        ) {
            // Clients get no ticker. createTickerHelper yields a ticker only when the requested
            // type is ENTITY.
            return level.isClientSide() ? null : createTickerHelper(
                    type,
                    ENTITY.get(),
                    (l, p, s, be) -> ((BaseEntity) be).tick()
            );
        }
    }

    public static final class BaseEntity extends BlockEntity {
        /**
         * An empty string means not formed; basic() recognises only the exact value basic.
         */
        private String structure = "";
        private int ticks;

        public BaseEntity(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        public boolean basic() {
            return structure.equals("basic");
        }

        public void form() {
            structure = "basic";
            // Marks the entity dirty so the new structure value gets saved.
            setChanged();
        }

        public void tick() {
            // ticks is not saved, so after a load the first re-check comes 100 ticks later.
            ticks++;
            if (ticks % 100 == 0 && basic() && level instanceof ServerLevel server) {
                NativeBasicPlaceOfPower.bind(server, worldPosition, NativeBasicPlaceOfPower.valid(server, worldPosition, true));
            }
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            output.putString("Structure", structure);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A missing key loads as empty, leaving the entity unformed.
            structure = input.getStringOr("Structure", "");
        }
    }
}
