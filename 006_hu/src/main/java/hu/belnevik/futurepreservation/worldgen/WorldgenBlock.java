/*
 * Builds a block from a JSON trait object and relays its game events to legacy handlers. The
 * traits shape the Properties before construction and set per-block flags. Each overridden hook
 * then passes a slot string, originalId, the level, the position and sometimes an entity to
 * LegacyWorldgen.callback. Scheduled ticking, falling and activation results are decided here from
 * those flags, while create picks the WorldgenEntityBlock subclass for traits that declare a tile.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.JsonObject;

import hu.belnevik.futurepreservation.LegacyDecorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public class WorldgenBlock extends LegacyDecorBlock implements Fallable {
    /**
     * Passed unchanged as the first argument of every LegacyWorldgen.callback call.
     */
    public final String originalId;
    private final boolean scheduled, hasTile, falling, ladder, hasActivate, activateReturn;
    private final int interval;
    /**
     * Null when the traits have no original_pick_block or it is JSON null; the inherited clone
     * item is then used.
     */
    private final JsonObject pick;

    public WorldgenBlock(BlockBehaviour.Properties base, String originalId, JsonObject traits) {
        // properties(base, traits) is static so it can run before super; it edits base in place
        // and returns that same object.
        super(properties(base, traits), traits);
        this.originalId = originalId;
        pick = traits.has("original_pick_block") && !traits.get("original_pick_block").isJsonNull()
                ? traits.getAsJsonObject("original_pick_block") : null;
        // Every key except original_pick_block is required: Gson returns null for a missing key,
        // so a missing trait fails here with NullPointerException.
        hasActivate = traits.get("original_has_activate").getAsBoolean();
        activateReturn = traits.get("original_activate_return").getAsBoolean();
        falling = traits.get("worldgen_falling").getAsBoolean();
        ladder = traits.get("worldgen_ladder").getAsBoolean();
        scheduled = traits.get("worldgen_scheduled_ticks").getAsBoolean();
        hasTile = traits.get("worldgen_original_has_tile").getAsBoolean();
        interval = traits.get("worldgen_tick_interval").getAsInt();
    }

    /**
     * PushReaction.valueOf needs the exact enum constant name and throws IllegalArgumentException
     * otherwise; worldgen_no_collision also turns off occlusion.
     */
    private static BlockBehaviour.Properties properties(BlockBehaviour.Properties properties, JsonObject traits) {
        properties.mapColor(MapColor.byId(traits.get("worldgen_map_color_id").getAsInt()))
                .pushReaction(PushReaction.valueOf(traits.get("worldgen_native_push_reaction").getAsString()));
        if (traits.get("worldgen_replaceable").getAsBoolean()) properties.replaceable();
        if (traits.get("worldgen_random_ticks").getAsBoolean()) properties.randomTicks();
        if (traits.get("worldgen_no_collision").getAsBoolean()) properties.noCollision().noOcclusion();
        return properties;
    }

    private void callback(String slot, Level level, BlockPos position, Entity entity) {
        LegacyWorldgen.callback(originalId, slot, level, position, entity);
    }

    @Override
    protected ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader world, BlockPos position, BlockState state, boolean includeData) {
        // Builds the pick item from original_target, count and metadata through LegacyCompat and
        // returns its wrapped stack; includeData is ignored on that path.
        return pick == null ? super.getCloneItemStack(world, position, state, includeData)
                : new LegacyCompat.ItemStack(LegacyCompat.item(pick.get("original_target").getAsString()),
                pick.get("count").getAsInt(), pick.get("metadata").getAsInt()).stack;
    }

    public static WorldgenBlock create(BlockBehaviour.Properties properties, String originalId, JsonObject traits) {
        // The choice is made from the traits before construction, so a tile-bearing block is
        // always the EntityBlock subclass.
        return traits.get("worldgen_original_has_tile").getAsBoolean()
                ? new WorldgenEntityBlock(properties, originalId, traits)
                : new WorldgenBlock(properties, originalId, traits);
    }

    @Override protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        // Runs only when a different block replaces the old one, so state changes within this
        // block neither repeat the placement callback nor schedule another tick.
        if (old.getBlock() != state.getBlock()) {
            callback("func_176213_c", level, pos, null);
            if (scheduled && level instanceof ServerLevel server) server.scheduleTick(pos, this, interval);
            else if (falling && level instanceof ServerLevel server) server.scheduleTick(pos, this, 2);
        }
    }
    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block source, net.minecraft.world.level.redstone.Orientation orientation, boolean moving) {
        callback("func_189540_a", level, pos, null);
        // Falling blocks recheck their support two ticks after any neighbour change; the check
        // itself happens in tick.
        if (falling && level instanceof ServerLevel server) server.scheduleTick(pos, this, 2);
    }
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Falls only when the block below is free and the position is not below the level's
        // minimum Y; the callback still runs afterwards at the same position.
        if (falling && FallingBlock.isFree(level.getBlockState(pos.below())) && pos.getY() >= level.getMinY())
            FallingBlockEntity.fall(level, pos, state);
        callback("func_180650_b", level, pos, null);
        // Reschedules only while this block is still at pos, so the interval loop ends once the
        // block is replaced or has fallen.
        if (scheduled && level.getBlockState(pos).is(this)) level.scheduleTick(pos, this, interval);
    }
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (falling && FallingBlock.isFree(level.getBlockState(pos.below())) && pos.getY() >= level.getMinY())
            FallingBlockEntity.fall(level, pos, state);
        // Uses the same slot as tick, so the handler receives random and scheduled ticks alike.
        callback("func_180650_b", level, pos, null);
    }
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
        callback("func_180633_a", level, pos, entity);
    }
    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The callback runs whenever hasActivate is set; SUCCESS is returned only when
        // activateReturn is also set, otherwise PASS.
        if (hasActivate) callback("func_180639_a", level, pos, player);
        return hasActivate && activateReturn ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Mirrors useItemOn, so empty-hand use reaches the same slot.
        if (hasActivate) callback("func_180639_a", level, pos, player);
        return hasActivate && activateReturn ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
    @Override protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean precise) {
        callback("func_180634_a", level, pos, entity);
    }
    @Override public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean harvest, net.minecraft.world.level.material.FluidState fluid) {
        // The callback runs after super whatever super returned, and super's result is passed back
        // unchanged.
        boolean result = super.onDestroyedByPlayer(state, level, pos, player, harvest, fluid);
        callback("removedByPlayer", level, pos, player);
        return result;
    }
    @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        callback("func_180655_c", level, pos, null);
    }
    @Override public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.stepOn(level, pos, state, entity);
        callback("func_176199_a", level, pos, entity);
    }
    @Override public void wasExploded(ServerLevel level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
        super.wasExploded(level, pos, explosion);
        callback("func_180652_a", level, pos, null);
    }
    /**
     * Returns the worldgen_ladder trait for every state and position; the entity is not consulted.
     */
    public boolean isLadder(BlockState state, net.minecraft.world.level.LevelReader level,
                            BlockPos pos, LivingEntity entity) { return ladder; }
}
