/*
 * Implements a bomb entity dropped by either a Baroness or a player, which falls straight down and
 * detonates when an eligible entity overlaps it, when it is hurt by a non-explosive source other
 * than its owner, or when its fuse runs out. Ownership is held as one of two UUIDs, and a set
 * caster switches the bomb to player rules: smaller blasts, no hits on allied players or the
 * caster's own pets, and block damage governed by the weapon rule instead of the mob griefing
 * rule. The fuse and both UUIDs are saved and restored with the entity.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalFlyingRules;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Dropped bomb; explodes on contact, when hurt, or when its fuse runs out. */
final class BaronBomb extends Entity {
    /**
     * Ticks left before detonation, decremented once per server tick, so a fresh bomb lasts 150
     * ticks.
     */
    private int fuse = 150;
    /**
     * Each shooter constructor sets only one of these, and a non-null caster marks a player bomb.
     */
    private UUID baroness, caster;

    /**
     * Used by the entity type factory, so on load both owner fields start null until save data is
     * read.
     */
    BaronBomb(EntityType<? extends BaronBomb> type, Level level) {
        super(type, level);
    }

    BaronBomb(Baroness shooter) {
        this(BarathosBosses.BOMB.get(), shooter.level());
        baroness = shooter.getUUID();
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
    }

    BaronBomb(Player shooter) {
        this(BarathosBosses.BOMB.get(), shooter.level());
        caster = shooter.getUUID();
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
    }

    /**
     * Looked up fresh on every call and never cached. A caster resolves only while online, through
     * the server player list, and a Baroness resolves only if this level can find it by UUID;
     * otherwise the result is null.
     */
    private Entity owner(ServerLevel level) {
        if (caster != null) return level.getServer().getPlayerList().getPlayer(caster);
        return baroness == null ? null : level.getEntity(baroness);
    }

    /**
     * Contact filter. A Baroness bomb reacts to any live, pickable entity that is not a Baroness.
     * A player bomb spares the shooter, allied players and players the shooter cannot harm, and
     * spares tamed animals owned by the caster. If the caster is offline, source is null, so
     * players skip the player check and always trigger.
     */
    private boolean triggers(Entity other, Entity source) {
        if (!other.isAlive() || !other.isPickable()) return false;
        if (caster == null) return !(other instanceof Baroness);
        if (source instanceof Player shooter && other instanceof Player target) {
            return target != shooter && !shooter.isAlliedTo(target) && shooter.canHarmPlayer(target);
        }
        return !(other instanceof TamableAnimal pet)
            || pet.getOwnerReference() == null || !caster.equals(pet.getOwnerReference().getUUID());
    }

    /** Whether weapon explosions may break blocks. */
    private boolean weaponGrief(ServerLevel level) {
        return level.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
    }

    /**
     * Registers no synced data, so fuse and owners exist only on the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public boolean isPickable() { return isAlive(); }

    @Override
    public boolean isPushable() { return isAlive(); }

    /**
     * Pushes are ignored, so entities bumping the bomb never move it.
     */
    @Override
    public void push(double x, double y, double z) {}

    @Override
    public void tick() {
        super.tick();
        // Horizontal motion is zeroed every tick and vertical speed grows by 0.08 per tick with no
        // drag, so from rest it reaches -0.24 after three ticks.
        setDeltaMovement(0, getDeltaMovement().y - (isNoGravity() ? 0 : 0.08), 0);
        move(MoverType.SELF, getDeltaMovement());
        // Movement also runs on the client, but all detonation logic is server-only.
        if (!(level() instanceof ServerLevel level)) return;
        // Only Baroness bombs are removed on peaceful; player bombs keep working.
        if (caster == null && level.getDifficulty() == Difficulty.PEACEFUL) { discard(); return; }
        Entity source = owner(level);
        if (!level.getEntities(this, getBoundingBox(), other ->
            triggers(other, source)).isEmpty()) {
            // Contact power is 2 for player bombs and 3.5 for Baroness bombs.
            blast(level, caster != null ? 2f : 3.5f, caster != null ? weaponGrief(level)
                : level.getGameRules().get(OriginalFlyingRules.STRONGER_MOB_GRIEFING.get()));
            return;
        }
        // The pre-decrement plays the priming sound 16 ticks before detonation. At fuse-out, power
        // is 2 only if the resolved owner is a player, so a bomb whose caster is offline explodes
        // at 4. Block damage then always follows the weapon rule.
        if (--fuse == 16) level.playSound(null, getX(), getY(), getZ(),
            BarathosBosses.sound("entity.baron_bomb.priming"),  SoundSource.HOSTILE, 1f, 1f);
        else if (fuse <= 0) blast(level, source instanceof Player ? 2f : 4f, weaponGrief(level));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A bomb that is already removed ignores further hits.
        if (isRemoved()) return false;
        Entity shooter = owner(level);
        // Explosion damage and hits from the bomb's own owner remove it silently, so a bomb caught
        // in another blast vanishes instead of chaining.
        if (source.is(DamageTypeTags.IS_EXPLOSION) || (shooter != null && source.getEntity() == shooter)) {
            discard();
        } else blast(level, caster != null ? 2f : 3.5f,
            caster != null ? weaponGrief(level)
                : level.getGameRules().get(OriginalFlyingRules.STRONGER_MOB_GRIEFING.get()));
        // Always reports that no damage was taken.
        return false;
    }

    private void blast(ServerLevel level, float power, boolean grief) {
        // Guards against detonating twice, for example from contact and damage in the same tick.
        if (isRemoved()) return;
        Entity shooter = owner(level);
        // The bomb is discarded before exploding, so its own blast reaches hurtServer already
        // removed and cannot recurse.
        discard();
        // The blast is credited to the owner and centred one block above the bomb, with no fire.
        // TNT interaction breaks blocks; NONE leaves them intact.
        level.explode(shooter, getX(), getY() + 1, getZ(), power, false,
            grief ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing key gives 150. The clamp keeps the value between 1 and 150, so a saved zero or
        // negative fuse still detonates on the next tick.
        fuse = Math.clamp(input.getIntOr("BaronFuse", 150), 1, 150);
        baroness = input.read("Baroness", UUIDUtil.CODEC).orElse(null);
        caster = input.read("Caster", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("BaronFuse", fuse);
        if (baroness != null) output.store("Baroness", UUIDUtil.CODEC, baroness);
        if (caster != null) output.store("Caster", UUIDUtil.CODEC, caster);
    }
}
