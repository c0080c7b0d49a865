/*
 * Implements one monster class shared by every Immortallis kind, switching each instance's
 * behaviour on its Kind value. The constructor starts from the kind's table stats and rescales
 * them when HARDCORE is on. Per-tick effects in aiStep, the REAVER knockback in doHurtTarget and
 * the tribute and gold rewards in die all branch on that same kind. Sound lookups go through
 * OriginalImmortallisMobs.sound, so every id used here must be one that
 * OriginalImmortallisMobs.register put into its sound map. Movement is handed to
 * OriginalHunterTravel and boss loot to OriginalMobLoot.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * OriginalImmortallisMobs.create builds this class directly for every kind except VISAGE and the
 * four bosses, which get their own subclasses.
 */
public class OriginalImmortallisMob extends Monster {
    public final OriginalImmortallisMobs.Kind kind;
    /**
     * Ticks left until the next skeletal cloak. Only skeletal kinds count it down, and aiStep
     * resets it to 80 when it hits zero, so the cloak repeats every 80 ticks.
     */
    private int cloakCooldown = 80;

    public OriginalImmortallisMob(EntityType<? extends OriginalImmortallisMob> t,
                           Level l, OriginalImmortallisMobs.Kind k) {
        super(t, l);
        this.kind = k;
        // Derived from the kind's table stats, not the hardcore-scaled ones; for example REAVER
        // gives (int) (5 + (40 + 1.75 + 24) / 10) = 11.
        this.xpReward = k.xp();

        // Hardcore doubles health and scales damage by 1.5 and armor by 1.25; URV becomes 150
        // health and 21 damage, and MIRAGE uses its fixed 2.0 damage, giving 3.0, as in its
        // registered attribute.
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(k.health * 2.0);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(
                    (k == OriginalImmortallisMobs.Kind.MIRAGE ? 2.0 : k.damage) * 1.5);
            getAttribute(Attributes.ARMOR).setBaseValue(k.armor * 1.25);
        }
        // Brings current health up to the possibly raised maximum, so a hardcore mob starts full
        // rather than at its table health.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Lower priority numbers are preferred: tame minions are the first targets, then whoever
        // hurt this mob, then the nearest player. The predicate skips untamed minions.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((OriginalMinion) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Fraction of health left, never below 0.1; 17.5 of 35 gives 0.5, while 1 of 35 gives 0.029
     * and is raised to 0.1.
     */
    public float healthScale() {
        return Math.max(0.1F, getHealth() / getMaxHealth());
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose p) {
        // Only URIOH shrinks with damage: at half health its box is 0.25 wide and 0.46875 tall,
        // with eyes at 0.28125. Every other kind keeps the size fixed at registration.
        return kind == OriginalImmortallisMobs.Kind.URIOH
                ? EntityDimensions.scalable(
                0.5F * healthScale(), 0.9375F * healthScale())
                .withEyeHeight(0.9375F * healthScale() * 0.6F)
                : super.getDefaultDimensions(p);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Re-evaluates URIOH's box every tick so it follows healthScale as the mob is hurt or
        // heals.
        if (kind == OriginalImmortallisMobs.Kind.URIOH) refreshDimensions();
        // GHASTUS regains one health point per tick, which is 20 per second at the normal tick
        // rate.
        if (kind == OriginalImmortallisMobs.Kind.GHASTUS) heal(1.0F);
        // Short-circuit evaluation means the decrement runs only for skeletal kinds, so other
        // kinds never touch cloakCooldown.
        if (kind.skeletal() && --cloakCooldown == 0) {
            cloakCooldown = 80;
            // Halves horizontal speed and grants 20 ticks of level-one invisibility, marked
            // non-ambient with visible particles.
            setDeltaMovement(getDeltaMovement().multiply(0.5, 1.0, 0.5));
            addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20, 0, false, true));
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // REAVER adds extra knockback only after a successful hit on a living target.
        if (hit && kind == OriginalImmortallisMobs.Kind.REAVER
                && target instanceof LivingEntity entity) {
            double resist = 1.0;
            AttributeInstance attribute = entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            // A target with knockback resistance 0.25 keeps 0.75 of the push; one with 1.0 or more
            // gets none or a reversed push.
            if (attribute != null) resist -= attribute.getValue();
            Vec3 v = getDeltaMovement();
            // The push follows the reaver's own horizontal motion, scaled to length 3. With motion
            // (0.3, 0, 0.4), len is 0.5 and full resistance leaves a push of (1.8, 0.1, 2.4).
            float len = (float) Math.sqrt(v.x * v.x + v.z * v.z);
            entity.setDeltaMovement(entity.getDeltaMovement().add(
                    len > 0.0F ? v.x * 3.0 / len * resist : 0.0, 0.1 * resist,
                    len > 0.0F ? v.z * 3.0 / len * resist : 0.0));
            // Marks the target's motion for synchronisation so the changed velocity is sent on.
            entity.needsSync = true;
            entity.syncVelocity = true;
        }
        return hit;
    }

    /**
     * Searches the non-equipment inventory, then the four armour slots and the off-hand, for any
     * stack of the item, whatever its count.
     */
    private boolean alreadyHasGold(Player player, net.minecraft.world.item.Item item) {
        for (ItemStack stack : player.getInventory().getNonEquipmentItems())
            if (stack.is(item)) return true;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS,
                EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND})
            if (player.getItemBySlot(slot).is(item)) return true;
        return false;
    }

    @Override
    public void die(DamageSource cause) {
        super.die(cause);
        // Skeletal tribute is granted only on the server and only in the immortallis dimension.
        if (kind.skeletal() && this.level() instanceof ServerLevel
                && this.level().dimension().identifier().equals(AoaLegacy.id("immortallis"))) {
            Entity source = cause.getEntity();
            // Credit goes to a killing player or to the player owning a tamable pet; any other
            // killer gives no reward.
            Player player = source instanceof Player direct
                    ? direct
                    : source instanceof TamableAnimal pet && pet.getOwner() instanceof Player owner ? owner : null;
            if (player != null) {
                int tribute = PlayerSkills.getTribute(player, "EREBON");
                // Tribute is capped at 100: from 98 only 2 is added.
                if (tribute < 100) PlayerSkills.addTribute(player, "EREBON", Math.min(4, 100 - tribute));
                // Checked after adding, so every skeletal kill at or past the cap sends the end
                // message again.
                if (PlayerSkills.getTribute(player, "EREBON") >= 100) {
                    OriginalImmortallisMessages.send(player,
                            "message.feedback.immortallisProgression.skeletalSpiritsEnd");
                }
            }
        }
        if (kind.evilSpirit() && this.level() instanceof ServerLevel
                && this.level().dimension().identifier().equals(AoaLegacy.id("immortallis"))) {
            Entity source = cause.getEntity();
            Player player = source instanceof Player direct
                    ? direct
                    : source instanceof TamableAnimal pet && pet.getOwner() instanceof Player owner ? owner : null;
            if (player != null) {
                // Evil-spirit kills always add 4, with no cap. The message fires only when the
                // total lands exactly on 200, for example going from 196 to 200.
                PlayerSkills.addTribute(player, "EREBON", 4);
                if (PlayerSkills.getTribute(player, "EREBON") == 200) {
                    OriginalImmortallisMessages.send(player,
                            "message.feedback.immortallisProgression.evilSpiritsEnd");
                }
            }
        }
        // Gold rewards apply in any server dimension, unlike the two tribute blocks above.
        if ((kind == OriginalImmortallisMobs.Kind.GOLDUM || kind == OriginalImmortallisMobs.Kind.GOLDUS)
                && this.level() instanceof ServerLevel server) {
            Entity source = cause.getEntity();
            Player player = source instanceof Player direct
                    ? direct
                    : source instanceof TamableAnimal pet && pet.getOwner() instanceof Player owner ? owner : null;
            // Leaves die entirely; this is the last block, so no other handling is skipped.
            if (player == null) return;
            // GOLDUM stops rewarding once PLUTON tribute reaches 100, while GOLDUS always rewards.
            if (kind != OriginalImmortallisMobs.Kind.GOLDUS
                    && PlayerSkills.getTribute(player, "PLUTON") >= 100) return;
            // Throws if the reward item is not registered; the server-start check in
            // OriginalImmortallisMobs reports this earlier.
            net.minecraft.world.item.Item item = OriginalImmortallisMobs.requiredItem(
                    kind == OriginalImmortallisMobs.Kind.GOLDUS ? "pure_gold" : "impure_gold");
            // The player never holds more than one copy through this path: a kill gives nothing
            // while a copy is carried or worn.
            if (alreadyHasGold(player, item)) return;
            ItemStack reward = new ItemStack(item);
            // If the inventory is full, the item is dropped at the player's position instead.
            if (!player.getInventory().add(reward)) {
                player.spawnAtLocation(server, reward, 0.5F);
            }
            player.inventoryMenu.broadcastChanges();
            player.inventoryMenu.broadcastChanges();
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Exhaustive switch over Kind, so a new kind without a case fails to compile. Null leaves
        // those kinds silent when idle.
        return switch (kind) {
            case GOLDUM, GOLDUS, REAVER, URV -> null;
            case VISAGE -> OriginalImmortallisMobs.sound("mob.penumbra.living");
            case FENIX -> OriginalImmortallisMobs.sound("mob.fenix.living");
            case SHAVO -> OriginalImmortallisMobs.sound("mob.fiend.living");
            case KLOBBER, PROSHIELD, MIRAGE, FLASH -> OriginalImmortallisMobs.sound("mob.immortal.living");
            case URIOH, GHASTUS -> OriginalImmortallisMobs.sound("mob.apparition.living");
            case SKELEDON, SKELEKYTE -> net.minecraft.sounds.SoundEvents.SKELETON_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Order matters: the three named kinds come first, then skeletal, then bosses with the
        // anvil sound. URIOH and GHASTUS use the apparition sound, and all others the automaton
        // one.
        return kind == OriginalImmortallisMobs.Kind.VISAGE
                ? OriginalImmortallisMobs.sound("mob.penumbra.hit")
                : kind == OriginalImmortallisMobs.Kind.FENIX
                ? OriginalImmortallisMobs.sound("mob.fenix.hit")
                : kind == OriginalImmortallisMobs.Kind.SHAVO
                ? OriginalImmortallisMobs.sound("mob.fiend.hit")
                : kind.skeletal() ? net.minecraft.sounds.SoundEvents.SKELETON_HURT
                : (kind.boss() ? net.minecraft.sounds.SoundEvents.ANVIL_LAND
                : OriginalImmortallisMobs.sound(kind == OriginalImmortallisMobs.Kind.URIOH || kind == OriginalImmortallisMobs.Kind.GHASTUS ? "mob.apparition.hit" : "mob.automaton.hit"));
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Same order as the hurt sound, except that bosses take the immortal death sound.
        return kind == OriginalImmortallisMobs.Kind.VISAGE
                ? OriginalImmortallisMobs.sound("mob.penumbra.death")
                : kind == OriginalImmortallisMobs.Kind.FENIX
                ? OriginalImmortallisMobs.sound("mob.fenix.death")
                : kind == OriginalImmortallisMobs.Kind.SHAVO
                ? OriginalImmortallisMobs.sound("mob.fiend.death")
                : kind.skeletal() ? net.minecraft.sounds.SoundEvents.SKELETON_DEATH
                : OriginalImmortallisMobs.sound(kind.boss() ? "mob.immortal.death"
                : kind == OriginalImmortallisMobs.Kind.URIOH || kind == OriginalImmortallisMobs.Kind.GHASTUS ? "mob.apparition.death" : "mob.automaton.death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // REAVER and URV use the golem step sound at 0.55 volume; all others keep the block's own
        // step sound.
        if (kind == OriginalImmortallisMobs.Kind.REAVER || kind == OriginalImmortallisMobs.Kind.URV)
            playSound(OriginalImmortallisMobs.sound("mob.golem.step"), 0.55F, 1.0F);
        else super.playStepSound(pos, state);
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawns come one at a time.
        return 1;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor world, EntitySpawnReason reason) {
        // All four checks must pass. With SPAWN_FACTOR 0.25, about a quarter of attempts pass the
        // chance test. A block light of 3 passes only when nextInt(8) returns 3 to 7, which is 5
        // in 8.
        return world.getDifficulty() != Difficulty.PEACEFUL
                && !(random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get())
                && level().getBrightness(LightLayer.BLOCK, blockPosition()) <= random.nextInt(8)
                && level().getBlockState(blockPosition().below()).isValidSpawn(
                level(), blockPosition().below(), getType());
    }

    @Override
    public void travel(Vec3 input) {
        // Movement is handed to the shared hunter travel code; FLASH is flagged separately, and
        // the callback clears shared flag 7.
        OriginalHunterTravel.travel(this, input,
                kind == OriginalImmortallisMobs.Kind.FLASH, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }

    @Override
    public void calculateEntityAnimation(boolean flying) {
        // Walk animation speed is four times the horizontal distance moved since the last tick,
        // capped at 1; moving 0.1 blocks gives 0.4.
        float step = (float) Math.sqrt((getX() - xo) * (getX() - xo)
                + (getZ() - zo) * (getZ() - zo)) * 4.0F;
        walkAnimation.update(Math.min(step, 1.0F), 0.4F, 1.0F);
    }

    @Override
    protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean causedByPlayer) {
        // Only kinds with a loot path, the four bosses, drop from a table; the rest drop nothing
        // here.
        if (kind.loot != null)
            OriginalMobLoot.drop(this, world, source, causedByPlayer, kind.loot, true);
    }

}
