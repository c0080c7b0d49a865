/*
 * Registers boss statue blocks with their block items and makes each statue play its boss's living
 * sound when used. Each boss gets a plain, gold_ and ornate_ variant, giving 30 statues such as
 * kror_statue, gold_kror_statue and ornate_kror_statue. Each statue holds its sound as a supplier,
 * resolved only when it plays, so the sound source is not touched while blocks are built.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMobs;
import hu.belnevik.aoa.hunter.OriginalImmortallisMobs;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

public final class AoaBossTrophies {

    public static void register() {
        for (String boss : new String[]{"kror", "klobber", "crystocore", "proshield", "mirage",
                "flash", "goldorth", "horon", "coniferon", "penumbra"}) {
            for (String prefix : new String[]{"", "gold_", "ornate_"}) {
                String path = prefix + boss + "_statue";
                // Four bosses take their sound from AoaSounds. The rest use lookups resolved at
                // play time: crystocore through AoaCaseConstruct, kror through the deeplands mobs,
                // and klobber, proshield, mirage and flash share the immortal living sound.
                RegistryObject<SoundEvent> sound = Set.of("goldorth", "horon", "coniferon", "penumbra")
                        .contains(boss) ? AoaSounds.original("mob." + boss + ".living") : null;
                // Hardness 25 and resistance 1200, drops only with the correct tool, and no
                // occlusion, so neighbouring faces behind the model still render.
                RegistryObject<Block> block = AoaLegacy.BLOCKS.register(path, () -> new Statue(
                        BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK,
                                        AoaLegacy.id(path)))
                                .strength(25.0F, 1200.0F)
                                .sound(SoundType.STONE).requiresCorrectToolForDrops().noOcclusion(),
                        sound != null ? sound::get : boss.equals("crystocore")
                        ? () -> AoaCaseConstruct.soundHolder("living").get()
                        : boss.equals("kror")
                        ? () -> OriginalDeeplandsMobs.sound(OriginalDeeplandsMobs.Kind.KROR, "living")
                        : () -> OriginalImmortallisMobs.sound("mob.immortal.living")));
                AoaLootItems.item(path, properties -> new BlockItem(block.get(), properties));
            }
        }
    }

    /**
     * A horizontally facing statue whose interactions only play a sound and always consume the
     * click.
     */
    public static final class Statue extends HorizontalDirectionalBlock {
        private final Supplier<SoundEvent> sound;

        public Statue(BlockBehaviour.Properties properties,
                      Supplier<SoundEvent> sound) {
            super(properties);
            this.sound = sound;
            // North is only the default; getStateForPlacement sets the real facing.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Takes the placing player's horizontal facing.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position,
                Player player, BlockHitResult hit) {
            play(level, position);
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            // Only the main-hand call plays the sound, so one click sounds once. SUCCESS is
            // returned either way, so the held item is never used on the statue.
            if (hand == InteractionHand.MAIN_HAND) {
                play(level, position);
            }
            return InteractionResult.SUCCESS;
        }

        private void play(Level level, BlockPos position) {
            // Played only on the server with no excluded player, so every nearby client hears it
            // once, the user included. The coordinates are the block's corner, not its centre.
            if (!level.isClientSide()) {
                level.playSound(null, position.getX(), position.getY(), position.getZ(),
                        sound.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        /**
         * The empty support shape makes no face count as sturdy, so blocks that need support
         * cannot attach to the statue.
         */
        @Override
        protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level,
                BlockPos position) {
            return Shapes.empty();
        }
    }

    private AoaBossTrophies() {
    }
}
