/*
 * Runs a soul tablet that stays fixed on a block once placed and keeps one effect going while its
 * owner pays for it. The tablet item creates it, calls placeOwner and sets its position before
 * spawning it. From then on, every fifth server tick it either drops back as an item (when nothing
 * is beneath it) or charges the owner soul and applies the effect for its kind. The synced ACTIVE
 * flag records whether the owner could still pay. The owner's UUID controls who may pick the
 * tablet up, and it is saved and matched again to an online player on load.
 */
package hu.belnevik.aoa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import net.minecraftforge.registries.RegistryObject;

public final class SoulTabletEntity extends ThrowableItemProjectile {
    /**
     * Starts true, and this class only ever clears it, so a tablet that once failed to charge its
     * owner stays inert until it is picked up.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE =
            SynchedEntityData.defineId(SoulTabletEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Live owner reference used to charge soul and credit breeding; it is null after a load while
     * the owner is offline, which makes the next charge fail.
     */
    private Player ownerPlayer;
    private UUID ownerUUID;
    private TabletRules.Kind kind;

    /**
     * Works out the kind by comparing the given type with each registered tablet type, so every
     * tablet type must be registered in AoaLegacy.TABLETS; any other type throws.
     */
    public SoulTabletEntity(EntityType<? extends SoulTabletEntity> type, Level level) {
        super(type, level);
        // Marks the entity as blocking block placement in the space it takes up.
        blocksBuilding = true;
        for (Map.Entry<TabletRules.Kind, RegistryObject<EntityType<SoulTabletEntity>>> entry
                : AoaLegacy.TABLETS.entrySet()) {
            if (entry.getValue().get() == type) {
                kind = entry.getKey();
            }
        }
        if (kind == null) {
            throw new IllegalArgumentException("Unknown soul tablet type");
        }
        // Replaces the AIR item set while the superclass was constructing, when kind was still
        // null.
        setItem(new ItemStack(AoaLegacy.item(kind.id())));
    }

    /**
     * Must be called before the tablet is spawned, or the first charge finds no owner and
     * deactivates it.
     */
    public void placeOwner(Player player) {
        ownerPlayer = player;
        ownerUUID = player.getUUID();
    }

    public TabletRules.Kind kind() {
        return kind;
    }

    public boolean isActive() {
        return entityData.get(ACTIVE);
    }

    @Override
    protected Item getDefaultItem() {
        return kind == null ? Items.AIR : AoaLegacy.item(kind.id());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTIVE, true);
    }

    @Override
    public void tick() {
        // Skips super.tick entirely, so the tablet has no projectile motion; clients do nothing
        // here.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Acts once per five ticks, which is why the drain is computed per five ticks.
        if (isRemoved() || tickCount % 5 != 0) {
            return;
        }
        // An empty block below means the support is gone, so the tablet turns back into its item.
        if (serverLevel.isEmptyBlock(blockPosition().below())) {
            ItemEntity drop = new ItemEntity(serverLevel, getX(), getY(), getZ(),
                    new ItemStack(AoaLegacy.item(kind.id())));
            if (ownerPlayer != null) {
                // Names the owner as the target of the dropped item.
                drop.setTarget(ownerPlayer.getUUID());
            }
            serverLevel.addFreshEntity(drop);
            discard();
        } else if (isActive()) {
            // A missing owner and a failed charge are handled the same way: the tablet switches
            // off.
            if (ownerPlayer != null
                    && PlayerResources.consume(ownerPlayer, PlayerResources.Resource.SOUL,
                    kind.fiveTickDrain(PlayerResources.fullAnimaArmor(ownerPlayer)), false)) {
                doEffect(serverLevel);
            } else {
                entityData.set(ACTIVE, false);
            }
        }
    }

    private void doEffect(ServerLevel level) {
        // Inflates the box by radius on every axis, so the area is a box, not a sphere.
        AABB area = getBoundingBox().inflate(kind.radius);
        if (kind == TabletRules.Kind.BREEDING) {
            List<Animal> animals = level.getEntitiesOfClass(Animal.class, area, animal ->
                    animal.isAlive() && !animal.isInLove() && animal.getAge() >= 0);
            for (Animal animal : animals) {
                int age = animal.getAge();
                if (age == 0) {
                    animal.setInLove(ownerPlayer);
                } else if (age > 10) {
                    animal.setAge(age - 10);
                }
            }
        } else if (kind == TabletRules.Kind.AWARENESS
                || kind == TabletRules.Kind.PRESSURE
                || kind == TabletRules.Kind.SANCTITY) {
            for (LivingEntity enemy : level.getEntitiesOfClass(LivingEntity.class, area, entity ->
                    entity.isAlive() && entity instanceof Enemy)) {
                // The 10-tick effects are renewed every 5 ticks, so they last while the mob stays
                // in range and run out soon after it leaves.
                if (kind == TabletRules.Kind.AWARENESS) {
                    enemy.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, true, true));
                } else if (kind == TabletRules.Kind.PRESSURE) {
                    enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 2, true, true));
                } else if (!enemy.fireImmune()) {
                    enemy.igniteForSeconds(1);
                } else {
                    enemy.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, true, true));
                }
            }
        } else if (kind != TabletRules.Kind.PROFICIENCY) {
            List<Player> players = level.getEntitiesOfClass(Player.class, area, LivingEntity::isAlive);
            for (Player player : players) {
                switch (kind) {
                    case AGILITY -> player.addEffect(new MobEffectInstance(MobEffects.SPEED, 10, 2, true, true));
                    case CLEANSING -> {
                        // Iterates over a copy because removeEffect changes the player's active
                        // effect collection.
                        for (MobEffectInstance effect : new ArrayList<>(player.getActiveEffects())) {
                            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                                player.removeEffect(effect.getEffect());
                            }
                        }
                    }
                    case DISTORTION -> player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 10, 0, true, true));
                    case ENERGY -> PlayerResources.regenerate(player, PlayerResources.Resource.ENERGY, 10f);
                    case GRAVITY -> player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 10, 4, true, true));
                    case OXYGEN -> {
                        // Only tops the air supply up to 300, so a higher value is never lowered.
                        if (player.getAirSupply() < 300) {
                            player.setAirSupply(300);
                        }
                    }
                    case RESISTANCE -> player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 10, 1, true, true));
                    case SATIATION -> {
                        if (player.getFoodData().needsFood() || player.getFoodData().getSaturationLevel() <= 0f) {
                            player.getFoodData().eat(1, 2.0f);
                        }
                    }
                    case SIGHT -> {
                        MobEffectInstance vision = player.getEffect(MobEffects.NIGHT_VISION);
                        // Renews night vision to 300 only once fewer than 250 ticks are left.
                        if (vision == null || vision.getDuration() < 250) {
                            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, true));
                        }
                    }
                    case STRENGTH -> player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 10, 1, true, true));
                    case UNTIRING -> player.addEffect(new MobEffectInstance(MobEffects.HASTE, 10, 0, true, true));
                    case VITALITY -> {
                        // Needs both a tick count divisible by 10 and no regeneration already
                        // running.
                        if (tickCount % 10 == 0
                                && !player.hasEffect(MobEffects.REGENERATION)) {
                            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 1, true, true));
                        }
                    }
                    // Reached only by a kind that has neither a case here nor a branch above.
                    default -> throw new IllegalStateException("Missing actual tablet effect: " + kind);
                }
            }
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // Anyone may take an ownerless tablet; otherwise only the owner may.
        if (isRemoved() || ownerUUID != null && !ownerUUID.equals(player.getUUID())) {
            return InteractionResult.PASS;
        }
        if (level() instanceof ServerLevel) {
            // Creative players get no item back, but the tablet is still removed.
            if (!player.getAbilities().instabuild) {
                ItemStack tablet = new ItemStack(AoaLegacy.item(kind.id()));
                // Empty hand first, then inventory; a full inventory drops the tablet at the
                // player.
                if (player.getItemInHand(hand).isEmpty()) {
                    player.setItemInHand(hand, tablet);
                } else if (!player.getInventory().add(tablet)) {
                    player.drop(tablet, false, Prediction.SERVER_ONLY);
                }
            }
            discard();
        }
        // Clients also report SUCCESS without removing anything; the server does the removal.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void move(MoverType mover, Vec3 movement) {
        // Tablets are fixed once placed.
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            discard();
            return true;
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (ownerUUID != null) {
            output.putString("OwnedBy", ownerUUID.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Restores the kind's item when the save held none.
        if (getItem().isEmpty()) {
            setItem(new ItemStack(AoaLegacy.item(kind.id())));
        }
        // A missing key reads as empty, which leaves the tablet without an owner.
        String owner = input.getStringOr("OwnedBy", "");
        if (owner.isEmpty()) {
            return;
        }
        try {
            ownerUUID = UUID.fromString(owner);
            if (level() instanceof ServerLevel serverLevel) {
                // Null when the owner is offline, so the tablet then switches off on its next
                // charge.
                ownerPlayer = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);
            }
        } catch (IllegalArgumentException exception) {
            // A malformed UUID clears ownership completely.
            ownerUUID = null;
            ownerPlayer = null;
        }
    }
}
