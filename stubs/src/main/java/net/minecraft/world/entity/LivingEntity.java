// Stand-in for Minecraft's LivingEntity: health, effects, equipment, item use and the hurt path,
// which posts Forge's LivingHurtEvent as the real game does.
package net.minecraft.world.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    public boolean swinging;
    public InteractionHand swingingArm;
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // --- health

    /** MAX_HEALTH when the type has attributes, else 20. */
    public float getMaxHealth() { return getAttributes().hasAttribute(Attributes.MAX_HEALTH) ? (float) getAttributeValue(Attributes.MAX_HEALTH) : 20.0F; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override public boolean isPickable() { return !isRemoved(); }

    /** The hurt path: hurt immunity (the hurt cooldown, held in both invulnerableTime and damageCooldownTime: clearing either lets the next hit in), LivingHurtEvent (cancellable; may change the amount), then health. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!net.minecraftforge.common.ForgeHooks.onLivingAttack(this, source, amount)) return false;
        if (isInvulnerableTo(level, source) || isRemoved() || isDeadOrDying() || invulnerableTime > 10 && damageCooldownTime > 10) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (LivingHurtEvent.BUS.post(event)) return false;
        amount = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, event.getAmount()));
        if (amount <= 0.0F) return false;
        float before = getHealth();
        actuallyHurt(level, source, amount);
        if (getHealth() >= before) return false;
        lastHurt = before - getHealth();
        invulnerableTime = damageCooldownTime = 20;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (isDeadOrDying()) die(source);
        if (this instanceof net.minecraft.server.level.ServerPlayer player) net.minecraft.advancements.triggers.CriteriaTriggers.ENTITY_HURT_PLAYER.trigger(player, source, amount, amount, false);
        if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) net.minecraft.advancements.triggers.CriteriaTriggers.PLAYER_HURT_ENTITY.trigger(player, this, source, amount, amount, false);
        return true;
    }

    private float lastHurt;

    /** The health the last hit that landed took. */
    public float getLastHurt() { return lastHurt; }

    /** The health loss of a hit: LivingDamageEvent (through Forge's hook) may change or cancel it. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        amount = net.minecraftforge.common.ForgeHooks.onLivingDamage(this, source, amount);
        if (amount <= 0.0F) return;
        lastDamageSource = source;
        lastDamageStamp = tickCount;
        setHealth(getHealth() - amount);
    }

    /** The damage left after effects and enchantments (neither reduces damage in the stand-in). */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        return damage;
    }

    public int getArmorValue() { return getAttributes().hasAttribute(Attributes.ARMOR) ? (int) Math.floor(getAttributeValue(Attributes.ARMOR)) : 0; }

    /** Wears the armour pieces for a hit (the stand-in's armour items take no wear by default). */
    protected void hurtArmor(DamageSource source, float damage) {
    }

    /** The damage left after armour, unless the source bypasses armour. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR) || getArmorValue() <= 0) return damage;
        hurtArmor(source, damage);
        float toughness = getAttributes().hasAttribute(Attributes.ARMOR_TOUGHNESS) ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0F;
        return net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(this, damage, source, getArmorValue(), toughness);
    }

    protected boolean dead;

    /**
     * Dying: LivingDeathEvent (cancellable), then the drops (loot table and equipment) are collected
     * and LivingDropsEvent decides whether they land.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (net.minecraftforge.event.entity.living.LivingDeathEvent.BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) return;
        dead = true;
        deathTime = 0;
        LivingEntity credit = getLastHurtByPlayer() != null ? getLastHurtByPlayer() : getLastHurtByMob();
        if (credit != null) credit.awardKillScore(this, source);
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new java.util.ArrayList<>());
        dropFromLootTable(level, source, getLastHurtByPlayer() != null);
        dropEquipment(level);
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops = captureDrops(null);
        var event = new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, getLastHurtByPlayer() != null);
        if (!net.minecraftforge.event.entity.living.LivingDropsEvent.BUS.post(event)) drops.forEach(level::addFreshEntity);
    }

    /** Drops what the entity carries when it dies (nothing by default). */
    protected void dropEquipment(ServerLevel level) {}

    @Override protected void onBelowWorld() {
        if (level() instanceof ServerLevel server) hurtServer(server, damageSources().fellOutOfWorld(), 4.0F);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; }

    public Entity getLastHurtMob() { return lastHurtMob; }

    private int lastHurtMobTimestamp;

    public void setLastHurtMob(Entity entity) { lastHurtMob = entity; lastHurtMobTimestamp = tickCount; }

    /** The tick count when this entity last hurt a mob. */
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    // --- effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect unless the entity can't be affected by it or a stronger or longer one of the kind is active. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    /** Removes the effect unless a MobEffectEvent.Remove listener keeps it (Forge's hook). */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance active = activeEffects.get(effect);
        if (active == null || net.minecraftforge.event.entity.living.MobEffectEvent.Remove.BUS.post(new net.minecraftforge.event.entity.living.MobEffectEvent.Remove(this, effect, active))) return false;
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    // --- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public void swing(InteractionHand hand) { swing(hand, SwingAnimation.DEFAULT, false); }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swinging = true;
        swingingArm = hand;
    }

    // --- using items (bows, cannons, food...)

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedItemHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public InteractionHand getUsedItemHand() { return usedItemHand; }

    /** The player lets go of the use key: the item's release hook with the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(usedItemHand, result);
        stopUsingItem();
    }

    /** The blocking item in use, once its block delay has passed; null when not blocking. */
    public ItemStack getItemBlockingWith() {
        if (!isUsingItem()) return null;
        BlocksAttacks blocks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        if (blocks == null) return null;
        int used = useItem.getUseDuration(this) - useItemRemaining;
        return used >= blocks.blockDelaySeconds() * 20.0F ? useItem : null;
    }

    public boolean isBlocking() { return getItemBlockingWith() != null; }

    // --- ticking

    /** What each equipment slot held at the last check, to see what changed. */
    private final java.util.Map<EquipmentSlot, ItemStack> lastEquipment = new java.util.EnumMap<>(EquipmentSlot.class);

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick (server side); the main hand's attribute modifiers follow its stack. */
    private void detectEquipmentUpdates() {
        if (!(level() instanceof ServerLevel)) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(before, now)) continue;
            lastEquipment.put(slot, now.copy());
            if (slot == EquipmentSlot.MAINHAND) {
                before.forEachModifier(slot, (attribute, modifier) -> { if (getAttribute(attribute) != null) getAttribute(attribute).removeModifier(modifier.id()); });
                now.forEachModifier(slot, (attribute, modifier) -> { if (getAttribute(attribute) != null) getAttribute(attribute).addOrUpdateTransientModifier(modifier); });
            }
            net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent.BUS.post(new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (damageCooldownTime > 0) damageCooldownTime--;
        detectEquipmentUpdates();
        activeEffects.values().removeIf(effect -> level() instanceof ServerLevel server
                && effect.getEffect().value().shouldApplyEffectTickThisTick(effect.getDuration(), effect.getAmplifier())
                && !effect.getEffect().value().applyEffectTick(server, this, effect.getAmplifier()) || !effect.tick());
        if (isUsingItem()) {
            if (getItemInHand(usedItemHand) != useItem) stopUsingItem();
            else {
                useItem.onUseTick(level(), this, useItemRemaining);
                if (--useItemRemaining <= 0) completeUsingItem();
            }
        }
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    protected void tickDeath() {
        if (++deathTime >= 20) remove(RemovalReason.KILLED);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
        output.store("attributes", AttributeInstance.Packed.CODEC.listOf(), getAttributes().pack());
        EntityEquipment saved = new EntityEquipment();
        equipment.forEach(saved::set);
        output.store("equipment", EntityEquipment.CODEC, saved);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        // The attributes first, so a raised max health does not clamp the saved health.
        input.read("attributes", AttributeInstance.Packed.CODEC.listOf()).ifPresent(getAttributes()::apply);
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        input.read("equipment", EntityEquipment.CODEC).ifPresent(saved -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) if (!saved.get(slot).isEmpty()) setItemSlot(slot, saved.get(slot));
        });
    }
    private AttributeMap attributes;
    /** The type's attributes as registered by the attribute creation event (none for unregistered types). */
    public AttributeMap getAttributes() { if (attributes == null) attributes = new AttributeMap(DefaultAttributes.getSupplier(getType())); return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return getAttributes().getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttributes().getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return getAttributes().getBaseValue(attribute); }
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration;
    public int damageCooldownTime;
    protected boolean jumping;
    private float speed;
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    public float getSwingAnimation(float partialTick) { return swinging ? Math.min(1.0F, (tickCount % 6 + partialTick) / 6.0F) : 0.0F; }
    /** Living entities tick their AI and movement here; the base moves by the current motion. */
    public void aiStep() { travel(new Vec3(xxa, yya, zza)); }
    /**
     * Moves by the current motion. A mob that is not no-gravity falls 0.08 a tick and stops on the
     * first solid block it meets below (no other collision); a player is moved by its client only.
     */
    public void travel(Vec3 input) {
        if (this instanceof net.minecraft.world.entity.player.Player) return;
        Vec3 motion = getDeltaMovement();
        if (this instanceof Mob && !isNoGravity()) {
            motion = motion.add(0.0, -0.08, 0.0);
            onGround = false;
            for (int floor = (int) Math.floor(getY()); floor >= getY() + motion.y; floor--)
                if (!isFree(0.0, floor - 1.0E-3 - getY(), 0.0)) {
                    move(MoverType.SELF, new Vec3(motion.x, floor - getY(), motion.z));
                    setDeltaMovement(Vec3.ZERO);
                    onGround = true;
                    return;
                }
            setDeltaMovement(motion);
        }
        move(MoverType.SELF, motion);
    }
    public void calculateEntityAnimation(boolean includeHeight) { double dx = getX() - xo, dz = getZ() - zo; walkAnimation.update((float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0), 0.4F, 1.0F); }
    protected float getJumpPower() { return 0.42F; }
    public boolean isFallFlying() { return getSharedFlag(7); }

    public void startFallFlying() { setSharedFlag(7, true); }

    public void stopFallFlying() { setSharedFlag(7, false); }
    public net.minecraft.world.scores.Team getTeam() { return null; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public double getVisibilityPercent(Entity looker) { return isInvisible() ? 0.07 : 1.0; }
    /** Whether nothing solid lies between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(getEyePosition(), other.getEyePosition(), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    /** Its size, half for a baby. */
    @Override public EntityDimensions getDimensions(Pose pose) { return super.getDimensions(pose).scale(isBaby() ? 0.5F : 1.0F); }
    public boolean isAffectedByPotions() { return true; }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    /** Tries up to 16 spots straight down from the point for solid ground; moves there when one is free. */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) { return randomTeleport(x, y, z, broadcast, state -> false); }
    public boolean randomTeleport(double x, double y, double z, boolean broadcast, java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> avoid) {
        BlockPos pos = BlockPos.containing(x, y, z);
        Level level = level();
        while (pos.getY() > level.getMinY() && !level.getBlockState(pos.below()).isSolid()) pos = pos.below();
        if (pos.getY() <= level.getMinY() || avoid.test(level.getBlockState(pos.below()))) return false;
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return false;
        teleportTo(x, pos.getY(), z);
        return true;
    }
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean causedByPlayer) {
        getLootTable().ifPresent(table -> dropFromLootTable(level, source, causedByPlayer, table));
    }
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) { return null; }
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return null; }
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}
    public boolean isSensitiveToWater() { return false; }
    /** The push of a hit from a source, scaled by the multiplier. */
    public void knockback(double strength, double x, double z, net.minecraft.world.damagesource.DamageSource source, float multiplier) { knockback(strength * multiplier, x, z); }

    public void knockback(double strength, double x, double z) { Vec3 motion = getDeltaMovement(); Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength); setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z); }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createLivingAttributes() { return net.minecraft.world.entity.ai.attributes.AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER); }

    private int arrowCount;

    /** Arrows stuck in this entity (shown on its body). */
    public int getArrowCount() { return arrowCount; }

    public void setArrowCount(int count) { arrowCount = count; }

    /** Removes every effect, each one asking MobEffectEvent.Remove first as Forge does. */
    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> effect : java.util.List.copyOf(activeEffects.keySet())) any |= removeEffect(effect);
        return any;
    }

    private BlockPos sleepingPos;

    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) { sleepingPos = pos.immutable(); }

    public void stopSleeping() { sleepingPos = null; }
    public void swing(InteractionHand hand, SwingAnimation animation) { swing(hand, animation, false); }

    public boolean isBaby() { return false; }
    public void jumpFromGround() { Vec3 motion = getDeltaMovement(); setDeltaMovement(motion.x, getJumpPower(), motion.z); }
    private net.minecraft.world.entity.player.Player lastHurtByPlayer;
    /** The player who last hurt this entity (kept for loot and experience). */
    public net.minecraft.world.entity.player.Player getLastHurtByPlayer() { return lastHurtByPlayer != null ? lastHurtByPlayer : getLastHurtByMob() instanceof net.minecraft.world.entity.player.Player player ? player : null; }
    public void setLastHurtByPlayer(net.minecraft.world.entity.player.Player player) { this.lastHurtByPlayer = player; }
    private int noActionTime;
    public int getNoActionTime() { return noActionTime; }
    public void setNoActionTime(int ticks) { this.noActionTime = ticks; }

    protected float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() { return isBaby() ? (getRandom().nextFloat() - getRandom().nextFloat()) * 0.2F + 1.5F : (getRandom().nextFloat() - getRandom().nextFloat()) * 0.2F + 1.0F; }

    /** Called after this entity killed another; false would keep the kill from counting. */
    public boolean killedEntity(ServerLevel level, LivingEntity killed, DamageSource source) { return true; }

    /** The loot table dropped on death: the type's own. */
    public java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() { return getType().getDefaultLootTable(); }

    /** Drops the given table's items at the entity; the killer and, for a player's kill, the player are in the roll's context. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean causedByPlayer, net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table) {
        var loot = level.getServer().reloadableRegistries().getLootTable(table);
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level).withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, causedByPlayer ? getLastHurtByPlayer() : null)
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        for (var stack : loot.getRandomItems(params)) spawnAtLocation(level, stack);
    }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    public net.minecraft.world.entity.HumanoidArm getMainArm() { return net.minecraft.world.entity.HumanoidArm.RIGHT; }

    public boolean canBreatheUnderwater() { return false; }

    /** The air left after one tick under water. */
    protected int decreaseAirSupply(int air) { return air - 1; }

    /** Pushes an entity this one touches. */
    protected void doPush(Entity entity) { entity.push((entity.getX() - getX()) * 0.05, 0.0, (entity.getZ() - getZ()) * 0.05); }

    private DamageSource lastDamageSource;
    private int lastDamageStamp;

    /** The source of the last damage taken, if it was taken within the given number of ticks. */
    public DamageSource getLastDamageSource(int withinTicks) {
        return lastDamageSource != null && tickCount - lastDamageStamp <= withinTicks ? lastDamageSource : null;
    }

    public DamageSource getLastDamageSource() { return getLastDamageSource(40); }

    /** Fall damage: LivingFallEvent (cancellable; may change distance and multiplier), then one point per block past three. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        var event = new net.minecraftforge.event.entity.living.LivingFallEvent(this, fallDistance, multiplier);
        if (net.minecraftforge.event.entity.living.LivingFallEvent.BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0) * event.getDamageMultiplier());
        if (damage <= 0 || !(level() instanceof ServerLevel server)) return false;
        hurtServer(server, source, damage);
        return true;
    }
}
