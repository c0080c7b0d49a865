/*
 * Registers ancient rock, five carved runes, the nether portal block and the nether realmstone
 * item, and wires the portal's trip between the nether and other dimensions. Right-clicking the
 * power rune with a nether realmstone checks the surrounding frame through OriginalPortalFrame and
 * fills its opening with Gate blocks. An entity inside a Gate is sent through destination, which
 * picks the target dimension and finds, reuses or builds an arrival portal through a per-level
 * NativePortalArrival. For players, each arrival is recorded in persistent data under RETURNS, so
 * the way back leads to the dimension and portal they came from, and that record is copied across
 * respawns.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NetherAccess {
    /**
     * Keyed by the short rune name; palette() looks runes up by these exact keys, so it only works
     * after register has filled the map.
     */
    public static final Map<String, RegistryObject<Block>> RUNES = new LinkedHashMap<>();
    public static RegistryObject<Block> PORTAL;
    public static RegistryObject<Block> ANCIENT_ROCK;
    /**
     * One arrival helper per level, created lazily by arrival(); weak keys let unloaded levels be
     * dropped, and the map is also cleared when the server stops.
     */
    private static final Map<ServerLevel, NativePortalArrival> ARRIVALS = new WeakHashMap<>();
    /**
     * Persistent-data key of a compound whose entries are keyed by a dimension id, each holding
     * From (the departure dimension) and X, Y, Z (the arrival portal there).
     */
    private static final String RETURNS = "aoa3:portal_returns";

    public static void register() {
        ANCIENT_ROCK = AoaLegacy.BLOCKS.register("ancient_rock", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id("ancient_rock"))).strength(1.5F, 10.0F).requiresCorrectToolForDrops()));
        AoaLootItems.item("ancient_rock", properties -> new BlockItem(ANCIENT_ROCK.get(), properties));
        // Only the rune named "power" gets power=true, so it is the only rune that reacts to items
        // in useItemOn.
        AncientRockRuinUpgrade.register();        for (String name : List.of("power", "travel", "reality", "space", "direction")) {
            String id = "carved_rune_" + name;
            RegistryObject<Block> block = AoaLegacy.BLOCKS.register(id, () -> new Rune(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(id))).strength(3.0F, 6.0F), name.equals("power")));
            RUNES.put(name, block);
            AoaLootItems.item(id, properties -> new BlockItem(block.get(), properties));
        }
        // Strength -1 makes the block unmineable and it drops nothing; the one-argument Gate
        // constructor routes its destination to NetherAccess::destination.
        PORTAL = AoaLegacy.BLOCKS.register("nether_portal", () -> new Gate(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id("nether_portal"))).strength(-1.0F, 600000000.0F).noCollision().noOcclusion().noLootTable()));
        AoaLootItems.item("nether_realmstone", properties -> new Item(properties.stacksTo(1)));
        // A blank realmstone tossed into lava grants a nether realmstone
        ItemTossEvent.BUS.addListener(event -> {
            if (event.getPlayer().level().isClientSide() || !event.getEntity().getItem().is(AoaLegacy.item("blank_realmstone"))) {
                return;
            }
            // The check runs once, at the moment of the toss; the box is shrunk by 0.1
            // horizontally and 0.4 vertically, and any overlapping block holding lava counts. The
            // tossed stack is left as it is and a new nether realmstone is given to the player.
            AABB bounds = event.getEntity().getBoundingBox().deflate(0.1D, 0.4D, 0.1D);
            boolean lava = false;
            for (BlockPos position : BlockPos.betweenClosed(BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ), BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ))) {
                if (event.getPlayer().level().getFluidState(position).is(FluidTags.LAVA)) {
                    lava = true;
                    break;
                }
            }
            if (lava) {
                AoAUtilityBlocks.give(event.getPlayer(), new ItemStack(AoaLegacy.item("nether_realmstone")));
            }
        });
        // Drops references to levels of a stopped server, so a later server starts with empty
        // portal caches.
        ServerStoppedEvent.BUS.addListener(event -> ARRIVALS.clear());
        // Copies return entries onto the new player entity on respawn, so the way back survives
        // death.
        PlayerEvent.Clone.BUS.addListener(event -> {
            if (event.getOriginal().getPersistentData().contains(RETURNS)) {
                event.getEntity().getPersistentData().put(RETURNS, event.getOriginal().getPersistentData().getCompoundOrEmpty(RETURNS).copy());
            }
        });
    }

    /**
     * Plain stone is accepted as a frame stone alongside ancient rock.
     */
    public static OriginalPortalFrame.Palette palette() {
        return new OriginalPortalFrame.Palette(ANCIENT_ROCK.get(), RUNES.get("power").get(), RUNES.get("travel").get(), RUNES.get("reality").get(), RUNES.get("space").get(), RUNES.get("direction").get(), Set.of(Blocks.STONE));
    }

    /**
     * correct is the power rune's position and side the clicked face; returns true only when a
     * frame was valid, not yet lit, and its opening has now been filled.
     */
    public static boolean activate(Level level, BlockPos correct, Direction side) {
        OriginalPortalFrame.Result state = OriginalPortalFrame.test(level, correct, side, PORTAL.get(), block -> block instanceof Gate, palette());
        if (state == OriginalPortalFrame.Result.INVALID || state == OriginalPortalFrame.Result.EXISTING) {
            return false;
        }
        OriginalPortalFrame.activate(level, correct, state, PORTAL.get().defaultBlockState());
        return true;
    }

    private static NativePortalArrival arrival(ServerLevel level) {
        // The search radius is read from config only when a level's helper is first created.
        return ARRIVALS.computeIfAbsent(level, ignored -> new NativePortalArrival(PORTAL.get(), Blocks.GLOWSTONE, AoaConfig.PORTAL_RADIUS.get()));
    }

    /**
     * destination writes this compound back onto the entity after editing it, so changes are kept
     * even when the key was absent.
     */
    private static CompoundTag data(Entity entity) {
        return entity.getPersistentData().getCompoundOrEmpty(RETURNS);
    }

    public static TeleportTransition destination(ServerLevel from, Entity entity, BlockPos sourcePortal) {
        CompoundTag returns = data(entity);
        String fromName = from.dimension().identifier().toString();
        CompoundTag entry = returns.getCompoundOrEmpty(fromName);
        // From the nether, the target is the From of the entry stored under the nether's own id,
        // written when the player arrived there; with no entry it falls back to the overworld.
        // From any other dimension the target is the nether. Example: overworld to nether stores
        // {From: overworld, X, Y, Z} under the nether id, so the next trip from the nether goes
        // back to the overworld.
        ResourceKey<Level> target = from.dimension() == Level.NETHER
                ? ResourceKey.create(Registries.DIMENSION, Identifier.parse(entry.getStringOr("From", "minecraft:overworld")))
                : Level.NETHER;
        ServerLevel level = from.getServer().getLevel(target);
        // A stored From naming a dimension the server does not have ends the teleport with an
        // exception.
        if (level == null) {
            throw new IllegalStateException("Original AoA portal return world is unavailable: " + target.identifier());
        }
        NativePortalArrival search = arrival(level);
        BlockPos cached = null;
        // The entry for the target holds the portal the player last arrived at there; Y falls back
        // to 65 only when X is present but Y is not.
        CompoundTag stored = returns.getCompoundOrEmpty(target.identifier().toString());
        if (stored.contains("X")) {
            BlockPos position = new BlockPos(stored.getIntOr("X", 0), stored.getIntOr("Y", 65), stored.getIntOr("Z", 0));
            // The stored position is reused only while a portal block still stands there.
            if (level.getBlockState(position).is(PORTAL.get())) {
                cached = position;
            } else {
                // The stored portal is gone; drop the stale entry so a fresh search is made.
                returns.remove(target.identifier().toString());
            }
        }
        // Chunk coordinates come from arithmetic shifts, which floor: x = -17 gives -17 >> 4 = -2.
        // The departure portal is recorded in the departure level's cache, so a later search there
        // can find it.
        long key = ChunkPos.pack(sourcePortal.getX() >> 4, sourcePortal.getZ() >> 4);
        arrival(from).getCachedPortalMap().put(key, sourcePortal.immutable());
        // Order of choice: stored portal, then an existing portal found near the entity, then a
        // newly built portal at a suitable spot.
        if (cached == null) {
            cached = search.findExistingPortal(level, entity);
        }
        if (cached == null) {
            cached = search.makePortal(level, entity, search.findSuitablePortalLocation(level, entity));
        }
        search.getCachedPortalMap().put(ChunkPos.pack(cached.getX() >> 4, cached.getZ() >> 4), cached.immutable());
        // Only players get return entries; other entities always rely on the search.
        if (entity instanceof Player) {
            CompoundTag back = new CompoundTag();
            back.putString("From", fromName);
            back.putInt("X", cached.getX());
            back.putInt("Y", cached.getY());
            back.putInt("Z", cached.getZ());
            returns.put(target.identifier().toString(), back);
            entity.getPersistentData().put(RETURNS, returns);
            entity.setNoGravity(false);
        }
        BlockPos arrivalPortal = cached.immutable();
        // The entity lands at the centre of the arrival portal block with zero velocity, keeping
        // its rotation; a 100-tick cooldown keeps it from bouncing straight back, and the portal
        // ticket is placed at the arrival portal.
        return new TeleportTransition(level, new Vec3(cached.getX() + 0.5D, cached.getY() + 0.5D, cached.getZ() + 0.5D), Vec3.ZERO, entity.getYRot(), entity.getXRot(), transferred -> {
            transferred.setPortalCooldown(100);
            transferred.placePortalTicket(arrivalPortal);
        });
    }

    /**
     * A carved rune block; only the power variant handles items, and every other rune passes the
     * interaction on.
     */
    public static final class Rune extends Block {
        private final boolean power;

        public Rune(Properties pProperties, boolean power) {
            super(pProperties);
            this.power = power;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!this.power) {
                return InteractionResult.PASS;
            }
            // Realmstones of other realms are handed to AoaRealmPortals on both client and server,
            // before the client-side check below.
            if (stack.getItem() instanceof AoaRealmPortals.Realmstone) {
                return AoaRealmPortals.useRealmstone(stack, level, position, player, hit.getDirection());
            }
            if (!level.isClientSide()) {
                if (stack.is(AoaLegacy.item("nether_realmstone"))) {
                    // The clicked face picks the orientation to test; the message suffix is fail
                    // for a bad frame, existing for one already lit, nether after lighting.
                    OriginalPortalFrame.Result result = OriginalPortalFrame.test(level, position, hit.getDirection(), PORTAL.get(), block -> block instanceof Gate, palette());
                    String message = result == OriginalPortalFrame.Result.INVALID ? "fail" : result == OriginalPortalFrame.Result.EXISTING ? "existing" : "nether";
                    if (result != OriginalPortalFrame.Result.INVALID && result != OriginalPortalFrame.Result.EXISTING) {
                        OriginalPortalFrame.activate(level, position, result, PORTAL.get().defaultBlockState());
                        level.playSound(null, position, AoaSounds.PORTAL_ABYSS.get(), SoundSource.MASTER, 1.0F, 1.0F);
                    }
                    // Server players without a network connection get no message.
                    if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.connection != null) {
                        player.sendSystemMessage(Component.translatable("message.feedback.teleporterFrame." + message));
                    }
                } else if (stack.is(AoaLegacy.item("blank_realmstone"))
                        && level.getBlockState(position.above()).getBlock() instanceof Gate) {
                    // A blank realmstone on the power rune removes only the portal block directly
                    // above it, with neighbour updates and a client sync.
                    level.setBlock(position.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            // Any item used on the power rune ends the interaction, so the held stack is never
            // placed against it.
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * AoA portal block; where it leads is decided by its {@link Destination}.
     */
    public static final class Gate extends Block implements Portal {
        @FunctionalInterface
        public interface Destination {
            TeleportTransition resolve(ServerLevel level, Entity entity, BlockPos sourcePortal);
        }

        /**
         * Never null; the constructor rejects null.
         */
        private final Destination resolver;

        public Gate(BlockBehaviour.Properties properties) {
            this(properties, NetherAccess::destination);
        }

        public Gate(BlockBehaviour.Properties properties, Destination resolver) {
            super(properties);
            this.resolver = Objects.requireNonNull(resolver);
            // Portals start facing north; OriginalPortalFrame.activate sets east for east-west
            // frames.
            registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HorizontalDirectionalBlock.FACING);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            // A 4-pixel-thick slab centred in the block: facing on the X axis gives x 6 to 10
            // across the full z range, otherwise z 6 to 10 across the full x range.
            return state.getValue(HorizontalDirectionalBlock.FACING).getAxis() == Direction.Axis.X
                    ? Block.box(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D)
                    : Block.box(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
        }

        // Blocks that may hold up this portal
        private boolean compatible(Block block) {
            // Block == this lets neighbouring cells of the same portal support each other;
            // polished blackstone counts only for the abyss portal, and the barathos and creeponia
            // borders only for their own portals.
            return block == Blocks.STONE || block == ANCIENT_ROCK.get()
                    || block instanceof Rune || block == this
                    || block == Blocks.POLISHED_BLACKSTONE && isAbyssGate()
                    || isBarathosBorder(block)
                    || isCreeponiaBorder(block);
        }

        private boolean isBarathosBorder(Block block) {
            var family = AoaRealmPortals.FAMILIES.get("barathos");
            return family != null && this == family.portal.get() && block == family.border.get();
        }
        private boolean isCreeponiaBorder(Block block) {
            var family = AoaRealmPortals.FAMILIES.get("creeponia");
            return family != null && this == family.portal.get() && block == family.border.get();
        }
        private boolean isAbyssGate() {
            var family = AoaRealmPortals.FAMILIES.get("abyss");
            return family != null && this == family.portal.get();
        }

        private boolean supported(BlockState state, Level level, BlockPos position, boolean checkAir) {
            // The sides checked are up, down and the two horizontal neighbours in the portal's
            // plane: a portal facing along X lies in the Z plane, so north and south are checked.
            // With checkAir any air side fails; otherwise any side that is not compatible fails.
            Direction axis = state.getValue(HorizontalDirectionalBlock.FACING).getAxis() == Direction.Axis.X ? Direction.NORTH : Direction.EAST;
            for (Direction side : List.of(Direction.UP, Direction.DOWN, axis, axis.getOpposite())) {
                BlockState next = level.getBlockState(position.relative(side));
                if (checkAir ? next.isAir() : !compatible(next.getBlock())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos position, Block neighbour, Orientation orientation, boolean movedByPiston) {
            // Reacts only when the changed neighbour is itself a compatible block; this cell is
            // then removed if any checked side no longer supports it.
            if (compatible(neighbour) && !supported(state, level, position, false)) {
                level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        @Override
        protected void attack(BlockState state, Level level, BlockPos position, Player player) {
            // Punching a cell removes it only when one of its checked sides is air.
            if (!supported(state, level, position, true)) {
                level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos position, Entity entity, InsideBlockEffectApplier effects, boolean insideBlock) {
            // Riders and ridden entities never teleport; non-players only when the config allows
            // it.
            if (level.isClientSide() || entity.isPassenger() || entity.isVehicle() || !AoaConfig.NONPLAYER_PORTALS.get() && !(entity instanceof Player)) {
                return;
            }
            // While on cooldown the timer is reset to 30 each tick inside, so an entity standing
            // in the arrival portal must leave it for 30 ticks before it can travel again.
            if (entity.isOnPortalCooldown()) {
                entity.setPortalCooldown(30);
            } else {
                entity.setAsInsidePortal(this, position);
            }
        }

        @Override
        public int getPortalTransitionTime(ServerLevel level, Entity entity) {
            // Zero delay: the entity is sent as soon as portal handling runs.
            return 0;
        }

        @Override
        public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos sourcePortal) {
            return resolver.resolve(level, entity, sourcePortal);
        }
    }

    private NetherAccess() {
    }
}
