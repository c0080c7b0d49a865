/*
 * Registers a darkstone tool material and sword, plus four decorative head blocks that share one
 * block entity type. Each head block holds its variant index, and its block entity holds a
 * four-way facing taken from the placer's yaw, which is saved to disk and sent to clients. All
 * registration runs in static initialisation, and the block entity supplier reads the head blocks,
 * so it needs them to exist when it runs.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

public final class NativeRiskLoot {
    public static final TagKey<net.minecraft.world.item.Item> DARKSTONE_REPAIR = TagKey.create(Registries.ITEM, Identifier.parse("abyssalcraft:darkstone_tool_repair"));
    /**
     * Arguments in order: blocks it cannot drop from, 180 durability, mining speed 5, attack bonus
     * 1, enchantability 5, repair tag.
     */
    public static final ToolMaterial DARKSTONE = new ToolMaterial(BlockTags.INCORRECT_FOR_STONE_TOOL, 180, 5, 1, 5, DARKSTONE_REPAIR);
    /**
     * Sword with 3 base damage and -2.4 attack speed on top of the darkstone material.
     */
    public static final RegistryObject<Item> SWORD = NativeAbyssalPort.ITEMS.register("dsword", () -> new Item(new Item.Properties()
            .setId(NativeAbyssalPort.ITEMS.key("dsword"))
            .sword(DARKSTONE, 3F, -2.4F)));

    /**
     * Head blocks in registration order, so a block's index here equals its variant.
     */
    public static final List<RegistryObject<Block>> HEADS = new ArrayList<>();
    static {
        int variant = 0;
        for (String id : List.of("dghead", "phead", "whead", "ohead")) {
            // Copied into a per-iteration local because the supplier lambda cannot capture the
            // incrementing counter.
            int head = variant++;
            RegistryObject<Block> block = NativeAbyssalPort.BLOCKS.register(id, () -> new HeadBlock(
                    BlockBehaviour.Properties.of().setId(NativeAbyssalPort.BLOCKS.key(id)).strength(1F, 3.6F).sound(SoundType.WOOL).noOcclusion(), head));
            HEADS.add(block);
            NativeAbyssalPort.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(id))));
        }
    }
    /**
     * One block entity type valid for all four heads; building it calls get on each head block.
     */
    public static final RegistryObject<BlockEntityType<HeadEntity>> ENTITY = NativeAbyssalPort.ENTITIES.register("directional_ghoul_head", () ->
            new BlockEntityType<>(HeadEntity::new, new HashSet<>(HEADS.stream().map(RegistryObject::get).toList())));

    /**
     * Calling this loads the class, which runs the static registrations above.
     */
    public static void register() {}

    public static final class HeadBlock extends BaseEntityBlock {
        public final int variant;
        HeadBlock(Properties properties, int variant) { super(properties); this.variant = variant; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new HeadEntity(pos, state); }
        /**
         * Invisible as a block model, so the block draws nothing itself.
         */
        @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
        /**
         * Box spans 0.1 to 0.8 horizontally and 0 to 0.7 in height, so it is not centred.
         */
        @Override protected VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.box(.1, 0, .1, .8, .7, .8); }
        @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
            if (entity != null && level.getBlockEntity(pos) instanceof HeadEntity head) {
                // Quarters the yaw and rounds it: yaw 90 gives floor(1.5)=1, while yaw -90 gives
                // floor(-0.5)=-1, which the mask turns into 3.
                head.direction = net.minecraft.util.Mth.floor(entity.getYRot() * 4F / 360F + 0.5D) & 3;
                head.setChanged();
                // UPDATE_ALL notifies neighbours and sends the change to clients through
                // getUpdatePacket.
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            }
        }
    }

    public static final class HeadEntity extends BlockEntity {
        public int direction;
        public HeadEntity(BlockPos pos, BlockState state) { super(ENTITY.get(), pos, state); }
        @Override protected void saveAdditional(ValueOutput out) { super.saveAdditional(out); out.putInt("Dir", direction); }
        /**
         * The mask keeps a corrupt Dir within 0 to 3, and a missing tag yields 0.
         */
        @Override protected void loadAdditional(ValueInput in) { super.loadAdditional(in); direction = in.getIntOr("Dir", 0) & 3; }
        /**
         * Reuses the save data, so clients that receive the chunk also get the facing.
         */
        @Override public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { return saveWithoutMetadata(lookup); }
        @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    }
}
