/*
 * Turns use of a summoning item on the altar into a boss encounter. useItemOn checks the item,
 * difficulty, realm, altar phase and interaction rights. It then either spawns a pair of entities
 * at once (non-shadow altar) or starts a timed ritual on the shadow altar. The ritual state lives
 * only in the PHASE property plus scheduled ticks: 1 puts out nearby lamps one by one, 2 spawns
 * the boss, 3 relights corner lamps and returns to 0. Phase 0 is the only state that accepts a new
 * summon.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Summoning altar: using the Book of Shadows (shadow altar) or the Staring Eye on it starts an
 * encounter. The shadow altar then advances through phases on scheduled ticks (extinguish the
 * ritual lamps, spawn the boss, relight the corner lamps). Scheduled ticks wait for loaded chunks.
 */
final class AbyssAltar extends Block {
    /**
     * 0 means idle and ready; 1 to 3 are the steps of an active shadow ritual, advanced only by
     * tick.
     */
    private static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 3);
    /**
     * Chooses both the summoning item and the behaviour: true runs the phased ritual, false spawns
     * the elusive pair immediately.
     */
    private final boolean shadow;

    AbyssAltar(BlockBehaviour.Properties properties, boolean shadow) {
        super(properties);
        this.shadow = shadow;
        registerDefaultState(stateDefinition.any().setValue(PHASE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Looked up by name on every use; when that item is not registered the altar passes and
        // the use falls through to normal handling.
        Item summoner = AbyssLoot.itemOrNull(shadow ? "book_of_shadows" : "staring_eye");
        if (summoner == null || !stack.is(summoner)) return InteractionResult.PASS;
        // The client side skips every check and reports SUCCESS; only the server decides, and FAIL
        // there leaves the item unspent.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            // The conditions short-circuit in order, so the spawn attempt in the last one runs
            // only after every cheaper check has passed.
            if (server.getDifficulty() == Difficulty.PEACEFUL
                    || state.getValue(PHASE) != 0
                    || !AbyssRealm.accepts(server)
                    || !server.mayInteract(serverPlayer, pos)
                    || !(shadow ? beginShadow(server, pos, serverPlayer, state) : spawnElusive(server, pos, serverPlayer)))
                return InteractionResult.FAIL;
            // Creative players keep the item.
            if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    private boolean spawnElusive(ServerLevel level, BlockPos pos, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // The point ten blocks from the altar against the player's horizontal gaze, which for a
        // player facing the altar lies behind them; the int cast truncates toward zero, so -9.7
        // becomes -9.
        int x = (int) (pos.getX() - look.x * 10.0D);
        int z = (int) (pos.getZ() - look.z * 10.0D);
        // Each axis moves 10 to 19 blocks either way, so the second spot is at least 10 blocks off
        // on both x and z.
        int clone_x = x + offset(level.getRandom());
        int clone_z = z + offset(level.getRandom());
        BlockPos real_pos = safeSurface(level, x, z);
        BlockPos clone_pos = safeSurface(level, clone_x, clone_z);
        // Either spot lying in an unloaded chunk cancels the summon before any entity exists.
        if (real_pos == null || clone_pos == null) return false;
        // The entity held in real is created and collision-tested at clone_pos; cloneAt then
        // places the copy at real_pos, facing the player's head yaw.
        AbyssEncounter real = create(AbyssEncounters.Kind.ELUSIVE, level, clone_pos);
        if (real == null || !level.noCollision(real)) return false;
        AbyssEncounter clone = real.cloneAt(level, Vec3.atBottomCenterOf(real_pos), player.getYHeadRot());
        // real is added only once the copy exists and fits; if adding the copy then fails, real is
        // discarded, so the pair appears together or not at all.
        if (clone == null || !level.noCollision(clone) || !level.addFreshEntity(real)) return false;
        if (!level.addFreshEntity(clone)) {
            real.discard();
            return false;
        }
        AbyssEncounter.announce(level, Vec3.atCenterOf(pos), "message.mob.elusive.spawn", player);
        return true;
    }

    private static int offset(RandomSource random) {
        // Example: true then 4 gives 14, false then 4 gives -14; offsets between -9 and 9 never
        // occur.
        return random.nextBoolean() ? 10 + random.nextInt(10) : -10 - random.nextInt(10);
    }

    private static BlockPos safeSurface(ServerLevel level, int x, int z) {
        // hasChunkAt ignores the y of 0 here and tests only the column; the heightmap y is the
        // first cell above the highest motion-blocking non-leaf block, so the spawn stands on the
        // surface.
        if (!level.hasChunkAt(new BlockPos(x, 0, z))) return null;
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private boolean beginShadow(ServerLevel level, BlockPos pos, ServerPlayer player, BlockState state) {
        // A trial entity that only proves the boss fits three blocks above the altar; it is never
        // added, and phase 2 repeats the test because the space can change meanwhile.
        AbyssEncounter check = create(AbyssEncounters.Kind.SHADOWLORD, level, pos.above(3));
        if (check == null || !footprintLoaded(level, pos) || !level.noCollision(check)) return false;
        // Flag 2 sends the new state to clients without neighbour updates; only a successful
        // switch to phase 1 schedules the first step 20 ticks later.
        if (!level.setBlock(pos, state.setValue(PHASE, 1), Block.UPDATE_CLIENTS)) return false;
        level.scheduleTick(pos, this, 20);
        AbyssEncounter.announce(level, Vec3.atCenterOf(pos), "message.mob.shadowlord.spawn", player);
        // Having night vision when the ritual starts also grants a Dustopia realmstone through
        // dustopia.
        if (player.hasEffect(MobEffects.NIGHT_VISION)) dustopia(level, player);
        return true;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int phase = state.getValue(PHASE);
        // Ticks reaching a non-shadow altar or an idle one do nothing and schedule no further
        // tick.
        if (!shadow || phase == 0) return;
        // Waiting leaves the phase unchanged, so the ritual resumes where it stopped once the
        // realm and all four corner chunks are available.
        if (!AbyssRealm.accepts(level) || !footprintLoaded(level, pos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }
        if (phase == 1) {
            // Scans a 5 by 5 by 2 box from the altar's level upward, puts out only the first lit
            // lamp and returns, so each lamp costs a 40 tick step: with four lit lamps they go out
            // at ticks 20, 60, 100 and 140, the empty scan at 180 moves to phase 2, and the boss
            // is tried at 200.
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = 0; dy <= 1; dy++)
                    for (int dz = -2; dz <= 2; dz++) {
                        BlockPos lamp_pos = pos.offset(dx, dy, dz);
                        BlockState lamp_state = level.getBlockState(lamp_pos);
                        if (lamp_state.is(AbyssMaterials.RITUAL_LAMP.get()) && lamp_state.getValue(BlockStateProperties.LIT)) {
                            level.setBlock(lamp_pos, lamp_state.setValue(BlockStateProperties.LIT, false), Block.UPDATE_CLIENTS);
                            level.sendParticles(
                                    ParticleTypes.LARGE_SMOKE, lamp_pos.getX() + 0.5D, lamp_pos.getY() + 0.5D, lamp_pos.getZ() + 0.5D,
                                    1, 0.0D, 0.0D, 0.0D, 0.0D);
                            level.scheduleTick(pos, this, 40);
                            return;
                        }
                    }
            level.setBlock(pos, state.setValue(PHASE, 2), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, 20);
        } else if (phase == 2) {
            AbyssEncounter boss = create(AbyssEncounters.Kind.SHADOWLORD, level, pos.above(3));
            // Any failure keeps phase 2 and retries every 20 ticks; phase 3 is written before
            // addFreshEntity, and a failed add restores the original phase 2 state, so the altar
            // never rests in phase 3 without a boss.
            if (boss == null || level.getDifficulty() == Difficulty.PEACEFUL || !level.noCollision(boss)
                    || !level.setBlock(pos, state.setValue(PHASE, 3), Block.UPDATE_CLIENTS)) {
                level.scheduleTick(pos, this, 20);
                return;
            }
            if (!level.addFreshEntity(boss)) {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                level.scheduleTick(pos, this, 20);
                return;
            }
            // The corner lamps come back 100 ticks after the boss appears.
            level.scheduleTick(pos, this, 100);
        } else {
            // Only the four upper corner lamps are relit, not every lamp phase 1 put out; a corner
            // holding no ritual lamp is left as is.
            for (int dx : new int[] {-2, 2})
                for (int dz : new int[] {-2, 2}) {
                    BlockPos lamp_pos = pos.offset(dx, 1, dz);
                    BlockState lamp_state = level.getBlockState(lamp_pos);
                    if (lamp_state.is(AbyssMaterials.RITUAL_LAMP.get()))
                        level.setBlock(lamp_pos, lamp_state.setValue(BlockStateProperties.LIT, true), Block.UPDATE_CLIENTS);
                }
            // Returning to phase 0 reopens the altar to the summoning item.
            level.setBlock(pos, state.setValue(PHASE, 0), Block.UPDATE_CLIENTS);
        }
    }

    private static boolean footprintLoaded(ServerLevel level, BlockPos pos) {
        // The 5 by 5 footprint touches at most two chunks per axis, so its four corner columns
        // cover every chunk it spans.
        return level.hasChunkAt(pos.offset(-2, 0, -2))
                && level.hasChunkAt(pos.offset(-2, 0, 2))
                && level.hasChunkAt(pos.offset(2, 0, -2))
                && level.hasChunkAt(pos.offset(2, 0, 2));
    }

    private static AbyssEncounter create(AbyssEncounters.Kind kind, ServerLevel level, BlockPos pos) {
        // A null from create is returned as is, and every caller treats it as failure.
        AbyssEncounter mob = AbyssEncounters.TYPES.get(kind).get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // Centred on the block in x and z with the feet at its bottom face; the caller chooses the
        // height.
        if (mob != null) mob.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        return mob;
    }

    // Trades a blank realmstone from the hands or inventory for a Dustopia realmstone; creative players need none.
    private static void dustopia(ServerLevel level, ServerPlayer player) {
        AoaRealmPortals.Family dustopia = AoaRealmPortals.FAMILIES.get("dustopia");
        ItemStack blank = new ItemStack(AoaLegacy.item("blank_realmstone"));
        Item output = AbyssLoot.itemOrNull("dustopia_realmstone");
        // Gives nothing, silently, when the output item is missing, is not a realmstone of the
        // dustopia family, or that realm is unavailable in this level.
        if (!(output instanceof AoaRealmPortals.Realmstone)
                || dustopia == null || ((AoaRealmPortals.Realmstone) output).realm != dustopia
                || !AoaRealmPortals.available(dustopia, level)) return;
        ItemStack held = player.getMainHandItem();
        // Search order is main hand, off hand, then the non-equipment inventory; a match needs the
        // same item and the same components, so a blank realmstone carrying extra components is
        // skipped.
        if (!ItemStack.isSameItemSameComponents(held, blank)) held = player.getOffhandItem();
        if (!ItemStack.isSameItemSameComponents(held, blank)) {
            held = ItemStack.EMPTY;
            for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
                if (ItemStack.isSameItemSameComponents(stack, blank)) {
                    held = stack;
                    break;
                }
            }
        }
        // Creative players get the realmstone even without a blank and lose nothing when they hold
        // one.
        if (held.isEmpty() && !player.getAbilities().instabuild) return;
        if (!held.isEmpty() && !player.getAbilities().instabuild) held.shrink(1);
        AoAUtilityBlocks.give(player, new ItemStack(output));
    }
}
