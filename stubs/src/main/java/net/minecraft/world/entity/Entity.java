// Stand-in for Minecraft's Entity: position, motion, rotation, uuid, level and removal, the base
// tick (fire, falling out of the world) and teleporting.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity extends net.minecraftforge.common.capabilities.CapabilityProvider implements net.minecraft.network.syncher.SyncedDataHolder {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    protected UUID uuid = UUID.randomUUID();
    private RemovalReason removalReason;
    private int remainingFireTicks;
    protected boolean onGround;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public int invulnerableTime;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();

    public int getId() { return id; }

    public Level level() { return level; }

    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public UUID getUUID() { return uuid; }

    public RandomSource getRandom() { return random; }

    // --- position, motion and rotation

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        boundingBox = null;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Moves the entity in its level (no collision in the stand-in). */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getEyeHeight() { return type.eyeHeight(); }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public float getBbWidth() { return getDimensions(getPose()).width(); }

    public float getBbHeight() { return getDimensions(getPose()).height(); }

    /** A box set directly; moving the entity goes back to the box made from its size. */
    private AABB boundingBox;

    public AABB getBoundingBox() {
        if (boundingBox != null) return boundingBox;
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public void setBoundingBox(AABB box) { boundingBox = box; }

    /** The box as drawn part way through the tick: moved back toward the old position. */
    public AABB getInterpolatedBoundingBox(float partialTick) {
        double back = 1.0 - partialTick;
        return getBoundingBox().move((xOld - x) * back, (yOld - y) * back, (zOld - z) * back);
    }


    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /** Set when the entity was pushed or hurt this tick, so its motion is sent to clients. */
    public boolean hurtMarked;

    protected void markHurt() { hurtMarked = true; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector the entity looks along (yaw 0 looks south, +z; pitch 90 looks down). */
    /** The first block outline along the view, up to the distance. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition();
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                hitFluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() { return onGround; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // --- life and removal

    public boolean isAlive() { return !isRemoved(); }

    /** Whether rays and projectiles can hit this entity. */
    public boolean isPickable() { return false; }

    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public DamageSources damageSources() { return level.damageSources(); }

    /** Applies damage on the server; true when the entity was hurt. */
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }

    public boolean fireImmune() { return type.fireImmune(); }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20.0F)); }

    public void igniteForTicks(int ticks) {
        if (ticks > remainingFireTicks) remainingFireTicks = ticks;
    }

    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }

    // --- ticking

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        if (level instanceof ServerLevel server) handlePortal(server);
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) hurtServer(server, damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (y < level.getMinY() - 64) onBelowWorld();
        if (level instanceof ServerLevel && !isRemoved()) applyEffectsFromBlocks();
    }

    /** Each block the entity's box is inside hears of it (entityInside): liquids, portals, bushes. */
    protected void applyEffectsFromBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            var state = level.getBlockState(pos);
            if (!state.isAir() && state.getEntityInsideCollisionShape(level, pos, this).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs().stream().anyMatch(box::intersects))
                state.entityInside(level, pos, this, InsideBlockEffectApplier.NOOP, true);
        }
    }

    private int portalTime;

    /**
     * The portal the entity stood in last tick sends it on once it has stood there the portal's
     * transition time; the portal cooldown runs down meanwhile.
     */
    protected void handlePortal(ServerLevel server) {
        if (portalCooldown > 0) portalCooldown--;
        net.minecraft.world.level.block.Portal portal = insidePortal;
        insidePortal = null;
        if (portal == null || !canUsePortal(false)) {
            portalTime = 0;
        } else if (portalTime++ >= portal.getPortalTransitionTime(server, this)) {
            portalTime = 0;
            setPortalCooldown();
            TeleportTransition transition = portal.getPortalDestination(server, this, insidePortalPos);
            if (transition != null) teleport(transition);
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Moves the entity to the transition's level and position; changes dimension when the level differs. */
    public Entity teleport(TeleportTransition transition) {
        Level from = level;
        Level to = transition.newLevel();
        setPos(transition.position());
        setDeltaMovement(transition.deltaMovement());
        setYRot(transition.yRot());
        setXRot(transition.xRot());
        if (to != from) {
            level = to;
            to.addFreshEntity(this);
        }
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    // --- saving

    protected abstract void addAdditionalSaveData(ValueOutput output);

    protected abstract void readAdditionalSaveData(ValueInput input);

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }
    protected final net.minecraft.network.syncher.SynchedEntityData entityData = defineEntityData();
    private net.minecraft.network.syncher.SynchedEntityData defineEntityData() { net.minecraft.network.syncher.SynchedEntityData.Builder builder = new net.minecraft.network.syncher.SynchedEntityData.Builder(this); defineSynchedData(builder); return builder.build(); }
    /** Declares this entity's synced values; subclasses call super then define their own. */
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    public net.minecraft.network.syncher.SynchedEntityData getEntityData() { return entityData; }
    @Override public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) {}
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    public boolean needsSync, syncVelocity;
    public boolean horizontalCollision, verticalCollision;
    public double fallDistance;
    private boolean noGravity, silent, invisible, shiftKeyDown, invulnerable;
    private byte sharedFlags;
    private int portalCooldown;
    private net.minecraft.world.entity.EntityDimensions dimensions;
    private net.minecraft.nbt.CompoundTag persistentData;
    /** The type as a registry holder, so its tags can be tested. */
    public net.minecraft.core.Holder<EntityType<?>> typeHolder() { return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(getType()); }
    /** Forge's per-entity persistent data, kept across saves. */
    public net.minecraft.nbt.CompoundTag getPersistentData() { if (persistentData == null) persistentData = new net.minecraft.nbt.CompoundTag(); return persistentData; }
    public float getXRot(float partialTick) { return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot()); }
    public float getYRot(float partialTick) { return partialTick == 1.0F ? getYRot() : Mth.rotLerp(partialTick, yRotO, getYRot()); }
    public float getYHeadRot() { return getYRot(); }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = getYRot(); xRotO = getXRot(); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void snapTo(double x, double y, double z) { setPos(x, y, z); setOldPosAndRot(); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvisible() { return invisible || getSharedFlag(5); }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** Never hurt, whatever the damage (the stand-in keeps it as invulnerable). */
    public void setPermanentlyInvulnerable(boolean invulnerable) { setInvulnerable(invulnerable); }
    /** Creative-mode players and invulnerable entities ignore everything except the void and /kill. */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) || fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    protected boolean getSharedFlag(int flag) { return (sharedFlags & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean set) { if (set) sharedFlags |= (byte) (1 << flag); else sharedFlags &= (byte) ~(1 << flag); }
    public boolean isSprinting() { return getSharedFlag(3); }
    public void setSprinting(boolean sprinting) { setSharedFlag(3, sprinting); }
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isUnderWater() { return false; }
    public boolean isPassenger() { return vehicle != null; }
    private Entity vehicle;
    public Entity getVehicle() { return vehicle; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean startRiding(Entity vehicle, boolean force, boolean triggerEvents) { if (vehicle == this) return false; stopRiding(); this.vehicle = vehicle; vehicle.passengers.add(this); return true; }
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
    public void stopRiding() { if (vehicle != null) vehicle.passengers.remove(this); vehicle = null; }
    public boolean canUsePortal(boolean allowPassengers) { return !isPassenger() || allowPassengers; }
    public void setPortalCooldown(int ticks) { portalCooldown = ticks; }
    public int getPortalCooldown() { return portalCooldown; }
    public boolean isOnPortalCooldown() { return portalCooldown > 0; }
    public void placePortalTicket(BlockPos pos) {}
    public net.minecraft.network.chat.Component getName() { return net.minecraft.network.chat.Component.translatable(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType()).toLanguageKey("entity")); }
    private net.minecraft.network.chat.Component customName;
    public net.minecraft.network.chat.Component getCustomName() { return customName; }
    public void setCustomName(net.minecraft.network.chat.Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public net.minecraft.network.chat.Component getDisplayName() { return customName != null ? customName : getName(); }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { if (sound != null && !silent) level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    public void playSound(net.minecraft.sounds.SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    /** Moves by the given delta (the stand-in has no block collision; ground is y of the motion stopping). */
    public void move(MoverType type, Vec3 delta) { setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z); }
    public EntityDimensions getDimensions(Pose pose) { if (dimensions == null) dimensions = getDefaultDimensions(pose); return dimensions; }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return new EntityDimensions(getType().width(), getType().height(), false).withEyeHeight(getType().eyeHeight()); }
    public void refreshDimensions() { dimensions = getDefaultDimensions(Pose.STANDING); }
    public Pose getPose() { return Pose.STANDING; }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}
    public void thunderHit(ServerLevel level, LightningBolt bolt) { igniteForSeconds(8.0F); }
    public boolean isEffectiveAi() { return !level().isClientSide(); }
    public boolean isLocalInstanceAuthoritative() { return !level().isClientSide(); }
    public boolean isAlliedTo(Entity other) { return false; }
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.item.ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        addDrop(item);
        return item;
    }
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.item.ItemStack stack) { return spawnAtLocation(level, stack, 0.0F); }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.level.ItemLike item) { return spawnAtLocation(level, new net.minecraft.world.item.ItemStack(item)); }
    public boolean hurtClient(DamageSource source) { return false; }
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }
    public boolean isIgnoringBlockTriggers() { return false; }
    public boolean onClimbable() { return false; }
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }
    /** Landing after a fall takes fall damage for the distance fallen; falling adds to the distance. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0;
        } else if (y < 0.0) fallDistance -= y;
    }
    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }
    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void lerpMotion(Vec3 motion) { setDeltaMovement(motion); }

    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    /** Slows the entity's next move, as cobwebs and berry bushes do. */
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 multiplier) {
        fallDistance = 0.0;
        stuckSpeedMultiplier = multiplier;
    }

    public Vec3 getStuckSpeedMultiplier() { return stuckSpeedMultiplier; }

    /** Applies a data component this kind of entity understands (variants, names); others are ignored. */
    public <T> void setComponent(net.minecraft.core.component.DataComponentType<T> type, T value) {}

    public void clearFire() { setRemainingFireTicks(0); }

    /** Moves to the position without any interpolation. */
    public void absSnapTo(double x, double y, double z) { snapTo(x, y, z); }

    public void setId(int id) { this.id = id; }

    /** Writes the entity's own fields (without its type id). */
    public void saveWithoutId(net.minecraft.world.level.storage.ValueOutput output) {
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putString("UUID", getUUID().toString());
        net.minecraft.nbt.CompoundTag caps = serializeCaps(registryAccess());
        if (caps != null) output.store("ForgeCaps", net.minecraft.nbt.CompoundTag.CODEC, caps);
        addAdditionalSaveData(output);
    }

    /** A player touches this entity (items are picked up this way). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {}

    @Override
    protected net.minecraftforge.common.capabilities.CapabilityDispatcher gatherCapabilities() {
        return net.minecraftforge.common.capabilities.CapabilityDispatcher.gather(
                new net.minecraftforge.event.AttachCapabilitiesEvent.Entities(this), net.minecraftforge.event.AttachCapabilitiesEvent.Entities.BUS);
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(net.minecraft.world.level.storage.ValueInput input) {
        setPos(input.getDoubleOr("X", getX()), input.getDoubleOr("Y", getY()), input.getDoubleOr("Z", getZ()));
        input.getString("UUID").ifPresent(id -> this.uuid = java.util.UUID.fromString(id));
        input.read("ForgeCaps", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(caps -> deserializeCaps(registryAccess(), caps));
        readAdditionalSaveData(input);
    }

    public int getMaxAirSupply() { return 300; }

    /** Drawn even when its box is off screen. */
    public boolean noCulling;

    /** Forge: whether the entity is made of several hitbox parts. */
    public boolean isMultipartEntity() { return false; }

    /** Forge: the entity's hitbox parts (none unless multipart). */
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }

    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }

    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public static final int FLAG_ONFIRE = 0, FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_SWIMMING = 4, FLAG_INVISIBLE = 5, FLAG_GLOWING = 6, FLAG_FALL_FLYING = 7;
    /** Adds input acceleration, turned by the entity's yaw, to its motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD), cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /** Turns to look at the point from the anchor (feet or eyes). */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }

    public void absSnapTo(double x, double y, double z, float yRot, float xRot) { absSnapTo(x, y, z); setYRot(yRot); setXRot(xRot); }

    /** The look direction at the partial tick (the stand-in keeps no previous rotation for it). */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    /** How much wider than its box the entity is for picking with the cursor. */
    public float getPickRadius() { return 0.0F; }

    /** An entity event sent by the server (status byte); entities without client effects ignore it. */
    public void handleEntityEvent(byte id) {}

    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();

    public java.util.List<Entity> getPassengers() { return passengers; }

    /** Whether the entity's eyes are inside a solid block. */
    public boolean isInWall() { return level().getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).isSolid(); }

    public boolean isInWaterOrRain() { return isInWater(); }

    /** Light at the entity as 0..1 (block or sky light, whichever is brighter). */
    public float getLightLevelDependentMagicValue() { return level().getMaxLocalRawBrightness(blockPosition()) / 15.0F; }

    /** Restarts the wait before the entity may use a portal again. */
    public void setPortalCooldown() { setPortalCooldown(300); }

    private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> capturedDrops;

    /** Forge: while a list is set, dropped items go into it instead of the level; returns the previous list. */
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> previous = capturedDrops;
        capturedDrops = drops;
        return previous;
    }

    /** Adds a dropped item to the level, or to the captured drops while they are collected. */
    protected void addDrop(net.minecraft.world.entity.item.ItemEntity item) {
        if (capturedDrops != null) capturedDrops.add(item);
        else level().addFreshEntity(item);
    }
    public double getX(double scale) { return getX() + getBbWidth() * scale; }
    public double getY(double scale) { return getY() + getBbHeight() * scale; }
    public double getZ(double scale) { return getZ() + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    /** Whether the box moved by the delta would be free of solid blocks. */
    public boolean isFree(double dx, double dy, double dz) { return level().noCollision(this, getBoundingBox().move(dx, dy, dz)); }

    private int airSupply = 300;

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { airSupply = air; }
    public boolean isPushable() { return false; }
    public boolean shouldRenderAtSqrDistance(double distance) { double size = getBoundingBox().getSize() * 64.0; return distance < size * size; }

    /** Whether the other entity is this one (multipart entities count their parts). */
    public boolean is(Entity entity) { return this == entity; }

    public boolean isPushedByFluid() { return true; }

    /** Whether attacks may target this entity at all. */
    public boolean isAttackable() { return true; }

    private net.minecraft.world.level.block.Portal insidePortal;
    private BlockPos insidePortalPos;

    /** Marks the entity as standing in a portal block this tick. */
    public void setAsInsidePortal(net.minecraft.world.level.block.Portal portal, BlockPos pos) { insidePortal = portal; insidePortalPos = pos.immutable(); }

    public net.minecraft.world.level.block.Portal getInsidePortal() { return insidePortal; }

    public BlockPos getInsidePortalPos() { return insidePortalPos; }

    private boolean glowingTag;

    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }

    public boolean hasGlowingTag() { return glowingTag; }

    /** Whether the entity stops blocks being placed into its space. */
    public boolean blocksBuilding;

    /** A player right-clicked this entity at the given point; PASS lets the click go on. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.Vec3 location) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** The spawn category this entity counts under (Forge). */
    public MobCategory getClassification(boolean forSpawnCount) { return getType().getCategory(); }

    /** Whether powder snow freezes this entity. */
    public boolean canFreeze() { return true; }

    public int getInvulnerableTime() { return invulnerableTime; }

    private final java.util.Set<String> tags = new java.util.HashSet<>();

    /** Adds a scoreboard-style tag (at most 1024 per entity). */
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public java.util.Set<String> getTags() { return tags; }

    /** How deep the entity stands in a fluid of the tag (0 outside it). */
    public double getFluidHeight(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        var state = level().getFluidState(blockPosition());
        return state.is(fluid) ? 1.0 - (getY() - blockPosition().getY()) : 0.0;
    }

    /** Forge: how deep the entity stands in a fluid of the type (0 outside it). */
    public double getFluidTypeHeight(net.minecraftforge.fluids.FluidType type) {
        var fluid = level().getFluidState(blockPosition()).getType();
        return fluid instanceof net.minecraftforge.fluids.ForgeFlowingFluid forge && forge.getFluidType() == type ? 1.0 - (getY() - blockPosition().getY()) : 0.0;
    }

    public void resetFallDistance() { fallDistance = 0.0; }

    /** Credits this entity with killing the other one (no score is kept here); a killed player's trigger fires. */
    public void awardKillScore(Entity killed, DamageSource source) {
        if (killed instanceof ServerPlayer player) net.minecraft.advancements.triggers.CriteriaTriggers.ENTITY_KILLED_PLAYER.trigger(player, this, source);
    }
}
