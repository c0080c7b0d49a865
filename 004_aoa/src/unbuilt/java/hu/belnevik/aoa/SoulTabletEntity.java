/*
 * Models a placed soul tablet that never moves. On the server, every fifth tick it drains SOUL
 * from its owner and applies its kind's area effect. The kind is found in the constructor by
 * matching the entity type against AoaLegacy.TABLETS. placeOwner sets both the live player and the
 * UUID; saving keeps only the UUID and loading looks the player up again. Once a drain fails
 * ACTIVE turns false and nothing here sets it back. The owner can take the tablet back by
 * interacting with it, and it drops as an item if the block beneath becomes empty.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SoulTabletEntity extends ThrowableItemProjectile {
    /**
     * Synced to clients and defined as true, so a new tablet starts active.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(SoulTabletEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Live owner reference. It is null after loading if the owner was offline, which makes the
     * next active tick deactivate the tablet.
     */
    private Player ownerPlayer;
    private UUID ownerUUID;
    private TabletRules.Kind kind;

    public SoulTabletEntity(EntityType<? extends SoulTabletEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        // Scans every entry with no break, so the last matching kind wins; if nothing matches,
        // construction fails.
        for (var entry : AoaLegacy.TABLETS.entrySet()) {
            if (entry.getValue().get() == type) {
                kind = entry.getKey();
            }
        }
        if (kind == null) {
            throw new IllegalArgumentException("Unknown soul tablet type");
        }
    }

    public void placeOwner(Player owner) {
        ownerPlayer = owner;
        ownerUUID = owner.getUUID();
    }

    public TabletRules.Kind kind() { return kind; }
    public boolean isActive() { return entityData.get(ACTIVE); }
    /**
     * kind may still be null while the superclass constructor runs, before the loop above sets it,
     * so AIR is returned then.
     */
    @Override protected Item getDefaultItem() { return kind == null ? Items.AIR : AoaLegacy.item(kind.id()); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTIVE, true);
    }

    @Override public void tick() {
        // super.tick is never called, so client copies and the server alike skip normal projectile
        // movement and physics.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Runs once every 5 ticks, the interval the per-five-tick drain from kind is sized for.
        if (isRemoved() || tickCount % 5 != 0) {
            return;
        }
        // With nothing beneath it, the tablet turns back into its item, targeted at the owner's
        // UUID when an owner is known, and removes itself.
        if (server.isEmptyBlock(blockPosition().below())) {
            ItemEntity item = new ItemEntity(server, getX(), getY(), getZ(), new ItemStack(AoaLegacy.item(kind.id())));
            if (ownerPlayer != null) {
                item.setTarget(ownerPlayer.getUUID());
            }
            server.addFreshEntity(item);
            discard();
            return;
        }
        if (isActive()) {
            // The drain amount depends on whether the owner wears full anima armor. A missing
            // owner or a failed consume deactivates the tablet before any effect runs.
            if (ownerPlayer == null || !PlayerResources.consume(ownerPlayer, PlayerResources.Resource.SOUL, kind.fiveTickDrain(PlayerResources.fullAnimaArmor(ownerPlayer)), false)) {
                entityData.set(ACTIVE, false);
                return;
            }
            doEffect(server);
        }
    }

    private void doEffect(ServerLevel level) {
        // The effect area is the bounding box grown by kind.radius on every side.
        AABB box = getBoundingBox().inflate(kind.radius);
        if (kind == TabletRules.Kind.BREEDING) {
            // Only living, non-baby animals that are not already in love are affected. Age 0
            // enters love mode, age above 10 drops by 10 per run (600 becomes 590), and ages 1 to
            // 10 are left alone.
            for (Animal animal : level.getEntitiesOfClass(Animal.class, box, entity ->
                    entity.isAlive() && !entity.isInLove() && entity.getAge() >= 0)) {
                int age = animal.getAge();
                if (age == 0) {
                    animal.setInLove(ownerPlayer);
                } else if (age > 10) {
                    animal.setAge(age - 10);
                }
            }
            return;
        }
        // These three kinds affect only living entities that are Enemy.
        if (kind == TabletRules.Kind.AWARENESS || kind == TabletRules.Kind.PRESSURE || kind == TabletRules.Kind.SANCTITY) {
            for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
                if (!(mob instanceof Enemy)) {
                    continue;
                }
                if (kind == TabletRules.Kind.AWARENESS) {
                    mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, true, true));
                } else if (kind == TabletRules.Kind.PRESSURE) {
                    mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 2, true, true));
                } else if (!mob.fireImmune()) {
                    mob.igniteForSeconds(1);
                } else {
                    mob.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, true, true));
                }
            }
            return;
        }
        // PROFICIENCY still drains SOUL but has no area effect here.
        if (kind == TabletRules.Kind.PROFICIENCY) {
            return;
        }
        // The remaining kinds affect every living player in the box, not just the owner.
        for (Player player : level.getEntitiesOfClass(Player.class, box, LivingEntity::isAlive)) {
            switch (kind) {
                // Effects last 10 ticks and are renewed every 5, so they stay on without a gap
                // while the tablet is active.
                case AGILITY -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, 10, 2, true, true));
                case CLEANSING -> {
                    // Iterates over a copy because removeEffect changes the player's active effect
                    // collection.
                    for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
                        if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                            player.removeEffect(effect.getEffect());
                        }
                    }
                }
                case DISTORTION -> player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 10, 0, true, true));
                case ENERGY -> PlayerResources.regenerate(player, PlayerResources.Resource.ENERGY, 10.0f);
                case GRAVITY -> player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 10, 4, true, true));
                case OXYGEN -> {
                    if (player.getAirSupply() < 300) {
                        player.setAirSupply(300);
                    }
                }
                case RESISTANCE -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 10, 1, true, true));
                case SATIATION -> {
                    // Feeds 1 food and 2 saturation only when the player needs food or has no
                    // saturation left.
                    if (player.getFoodData().needsFood() || player.getFoodData().getSaturationLevel() <= 0.0f) {
                        player.getFoodData().eat(1, 2f);
                    }
                }
                case SIGHT -> {
                    MobEffectInstance effect = player.getEffect(MobEffects.NIGHT_VISION);
                    // Night vision is renewed at 300 ticks once it falls below 250, so it never
                    // runs out while the tablet is active.
                    if (effect == null || effect.getDuration() < 250) {
                        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, true));
                    }
                }
                case STRENGTH -> player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 10, 1, true, true));
                case UNTIRING -> player.addEffect(new MobEffectInstance(MobEffects.HASTE, 10, 0, true, true));
                case VITALITY -> {
                    // Further limited to tick counts divisible by 10 and to players without
                    // regeneration already.
                    if (tickCount % 10 == 0 && !player.hasEffect(MobEffects.REGENERATION)) {
                        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 1, true, true));
                    }
                }
                // Any kind without a branch here fails loudly.
                default -> throw new IllegalStateException("Missing actual tablet effect: " + kind);
            }
        }
    }

    @Override public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (isRemoved()) {
            return InteractionResult.PASS;
        }
        // When an owner UUID is set, only that player may pick the tablet up; with no owner anyone
        // can.
        if (ownerUUID != null && !ownerUUID.equals(player.getUUID())) {
            return InteractionResult.PASS;
        }
        if (level() instanceof ServerLevel) {
            // Creative players get no item back, but the tablet is still removed. Otherwise the
            // item goes to an empty hand, then the inventory, and is dropped if both are full.
            if (!player.getAbilities().instabuild) {
                ItemStack result = new ItemStack(AoaLegacy.item(kind.id()));
                if (player.getItemInHand(hand).isEmpty()) {
                    player.setItemInHand(hand, result);
                } else if (!player.getInventory().add(result)) {
                    player.drop(result, false, Prediction.SERVER_ONLY);
                }
            }
            discard();
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Ignoring all movement keeps the tablet exactly where it was placed.
     */
    @Override public void move(MoverType type, Vec3 movement) { }
    @Override public boolean isPushable() { return false; }
    @Override public boolean isPickable() { return true; }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only out-of-world damage removes the tablet; all other damage is ignored.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            discard();
            return true;
        }
        return false;
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The owner is written whenever the UUID is known.
        if (ownerUUID != null) {
            output.putString("OwnedBy", ownerUUID.toString());
        }
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as empty and leaves the tablet ownerless, and a malformed UUID
        // clears both owner fields.
        String value = input.getStringOr("OwnedBy", "");
        if (!value.isEmpty()) {
            try {
                ownerUUID = UUID.fromString(value);
                if (level() instanceof ServerLevel server) {
                    // The live owner is resolved only if that player is online when the tablet
                    // loads.
                    ownerPlayer = server.getServer().getPlayerList().getPlayer(ownerUUID);
                }
            } catch (IllegalArgumentException ignored) {
                ownerUUID = null;
                ownerPlayer = null;
            }
        }
    }
}
