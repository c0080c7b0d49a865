/*
 * Implements two coralium-infected undead monsters, a zombie and a larger ghoul, with one class
 * that branches on ghoul() wherever they differ. finalizeSpawn rolls the baby flag, a ghoul
 * variant, equipment and a holiday bonus. The baby flag and ghoul variant live in synced entity
 * data so clients can resize the mob and pick its name and sounds. Melee hits spread the plague,
 * and players or villagers killed on Normal or Hard are handed to NativeCoraliumPlague. Hardcore
 * mode from NativeShadowConfig doubles base stats, forces a full armour set and adds bonus damage
 * against players.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.ICoraliumEntity;

import java.time.LocalDate;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FleeSunGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeCoraliumUndead extends Monster implements ICoraliumEntity
{
    /**
     * Both types share this class. ghoul() tells them apart by comparing the registered type, so
     * these ids decide the behaviour.
     */
    public static final RegistryObject<EntityType<NativeCoraliumUndead>> ZOMBIE = type("abyssalzombie", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NativeCoraliumUndead>> GHOUL = type("depthsghoul", 1.0F, 3.0F);

    /**
     * Synced to clients so the mob can be resized when the flag changes.
     */
    private static final EntityDataAccessor<Boolean> BABY = SynchedEntityData.defineId(NativeCoraliumUndead.class,
        EntityDataSerializers.BOOLEAN);
    /**
     * Ghoul variant index. It is always clamped to 0..3 by setGhoulType, which keeps every array
     * lookup by this index in bounds.
     */
    private static final EntityDataAccessor<Integer> GHOUL_TYPE = SynchedEntityData.defineId(
        NativeCoraliumUndead.class, EntityDataSerializers.INT);

    private static RegistryObject<EntityType<NativeCoraliumUndead>> type(String id, float width, float height)
    {
        return NativeAbyssalPort.ENTITY_TYPES.register(id, () -> EntityType.Builder
            .of(NativeCoraliumUndead::new, MobCategory.MONSTER).sized(width, height).clientTrackingRange(5)
            .updateInterval(3).build(NativeAbyssalPort.ENTITY_TYPES.key(id)));
    }

    public NativeCoraliumUndead(EntityType<? extends NativeCoraliumUndead> type, Level world)
    {
        super(type, world);
        // The constructor repeats the attribute defaults so hardcore can double them, e.g. a
        // zombie goes from 25 health and 6 attack to 50 and 12. setHealth then fills the raised
        // maximum.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue((ghoul() ? 30 : 25) * (NativeShadowConfig.hardcore() ? 2 : 1));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue((ghoul() ? 5 : 6)
            * (NativeShadowConfig.hardcore() ? 2 : 1));
        setHealth(getMaxHealth());
    }

    public boolean ghoul()
    {
        return getType() == GHOUL.get();
    }

    public static void register()
    {
        EntityAttributeCreationEvent.BUS.addListener(event ->
        {
            event.put(ZOMBIE.get(), attributes(false).build());
            event.put(GHOUL.get(), attributes(true).build());
        });
    }

    public static AttributeSupplier.Builder attributes(boolean ghoul)
    {
        // The ghoul trades the zombie's 2 armour and 1 extra attack point for 5 more health and
        // 0.3 knockback resistance.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, ghoul ? 30.0 : 25.0)
            .add(Attributes.ATTACK_DAMAGE, ghoul ? 5.0 : 6.0).add(Attributes.MOVEMENT_SPEED, 0.23000000417232513)
            .add(Attributes.FOLLOW_RANGE, 42.0).add(Attributes.KNOCKBACK_RESISTANCE, ghoul ? 0.3 : 0.0)
            .add(Attributes.ARMOR, ghoul ? 0.0 : 2.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        super.defineSynchedData(builder);
        builder.define(BABY, false);
        builder.define(GHOUL_TYPE, 0);
    }

    public boolean isBaby()
    {
        return entityData.get(BABY);
    }

    public void setBaby(boolean baby)
    {
        entityData.set(BABY, baby);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed != null)
        {
            Identifier id = Identifier.parse("abyssalcraft:coralium_baby_speed");
            // Removing the modifier first lets setBaby run repeatedly, for example on load,
            // without the modifier stacking or clashing with an existing one.
            speed.removeModifier(id);

            if (baby)
            {
                // Babies move 50% faster relative to base speed. The modifier is transient and is
                // not saved, so readAdditionalSaveData re-applies it through setBaby.
                speed.addTransientModifier(new AttributeModifier(id, 0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        refreshDimensions();
    }

    public Component getName()
    {
        // Variant 0 keeps the normal type name. Variants 1 to 3 use a fixed literal name.
        return ghoul() && ghoulType() > 0
            ? Component.literal(new String[] {"", "Pete", "Mr. Wilson", "Dr. Orange"}[ghoulType()]) : super.getName();
    }

    public int ghoulType()
    {
        return entityData.get(GHOUL_TYPE);
    }

    public void setGhoulType(int type)
    {
        entityData.set(GHOUL_TYPE, Math.clamp(type, 0, 3));
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor)
    {
        super.onSyncedDataUpdated(accessor);

        // Clients receive BABY through synced data, so they recompute the size here as well.
        if (accessor == BABY)
        {
            refreshDimensions();
        }
    }

    public EntityDimensions getDefaultDimensions(Pose pose)
    {
        return super.getDefaultDimensions(pose);
    }

    public boolean canBreatheUnderwater()
    {
        return true;
    }

    protected void registerGoals()
    {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Zombies keep chasing a target they lose sight of, while ghouls give up.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, !ghoul()));
        // Ghoul goal priorities are shifted one step lower so their ordering stays compact. The
        // relative order is the same for both types.
        goalSelector.addGoal(ghoul() ? 3 : 4, new FleeSunGoal(this, 1.0));
        goalSelector.addGoal(ghoul() ? 4 : 5, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(ghoul() ? 5 : 6, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(ghoul() ? 7 : 8, new RandomLookAroundGoal(this));
        goalSelector.addGoal(ghoul() ? 7 : 8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(ghoul() ? 7 : 8, new LookAtPlayerGoal(this, NativeCoraliumUndead.class, 8.0F));
        goalSelector.addGoal(ghoul() ? 7 : 8, new LookAtPlayerGoal(this, Zombie.class, 8.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));

        // Only zombies hunt vanilla zombies and villagers. Ghouls target players alone, plus
        // whoever hurt them.
        if (!ghoul())
        {
            targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Zombie.class, true));
        }

        targetSelector.addGoal(ghoul() ? 2 : 3, new NearestAttackableTargetGoal(this, Player.class, true));

        if (!ghoul())
        {
            targetSelector.addGoal(3, new NearestAttackableTargetGoal(this, Villager.class, true));
        }
    }

    public boolean hurtServer(ServerLevel world, DamageSource source, float damage)
    {
        if (source.is(NativeCoraliumPlague.DAMAGE) || source.getEntity() instanceof ICoraliumEntity)
        {
            return false;
        }

        return super.hurtServer(world, source, damage);
    }

    protected void dropFromLootTable(ServerLevel world, DamageSource source, boolean player)
    {
        // A named ghoul uses its variant loot table only when the loot table has not been
        // overridden. For example, variant 2 appends a suffix to the depthsghoul table id.
        if (ghoul() && ghoulType() > 0 && getLootTable().equals(getType().getDefaultLootTable()))
        {
            dropFromLootTable(world, source, player, ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.parse("abyssalcraft:entities/depthsghoul"
                    + new String[] {"", "_pete", "_wilson", "_orange"}[ghoulType()])));
        }
        else
        {
            super.dropFromLootTable(world, source, player);
        }
    }

    private boolean wasteland()
    {
        // Compares the full dimension id string. Mobs in that dimension neither burn in daylight
        // nor need the plague config to infect.
        return level().dimension().identifier().toString().equals("abyssalcraft:abyssal_wasteland");
    }

    public void aiStep()
    {
        // Daylight burning is skipped for babies and in the wasteland dimension.
        if (level() instanceof ServerLevel world && world.isBrightOutside() && !isBaby() && !wasteland())
        {
            float brightness = getLightLevelDependentMagicValue();

            // The chance grows with brightness. At 0.9 the right side is 1.0, so about one tick in
            // 30 triggers, provided the mob sees the sky.
            if (brightness > 0.5F && random.nextFloat() * 30.0F < (brightness - 0.4F) * 2.0F
                && world.canSeeSky(blockPosition()))
            {
                ItemStack helmet = getItemBySlot(EquipmentSlot.HEAD);

                if (helmet.isEmpty())
                {
                    // Ghouls burn for half as long as zombies.
                    igniteForSeconds(ghoul() ? 8.0F : 16.0F);
                }
                else if (helmet.isDamageableItem())
                {
                    // A helmet absorbs the sun instead, taking 0 or 1 durability per trigger.
                    helmet.hurtAndBreak(random.nextInt(2), this, EquipmentSlot.HEAD);
                }
            }
        }

        super.aiStep();
    }

    public boolean doHurtTarget(ServerLevel world, Entity target)
    {
        if (ghoul())
        {
            // Both arms swing for the ghoul's attack animation before damage is dealt.
            swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
            swing(InteractionHand.OFF_HAND, SwingAnimation.DEFAULT);
        }

        boolean hit = super.doHurtTarget(world, target);

        if (hit)
        {
            if (target instanceof LivingEntity living)
            {
                // Infection needs either the wasteland dimension or the PLAGUE_INFECTION config,
                // and the target must not be immune. It lasts 100 ticks.
                if ((wasteland() || NativeShoggothConfig.PLAGUE_INFECTION.get())
                    && !NativeCoraliumPlague.immune(living))
                {
                    living.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 100));
                }
            }

            // A burning, empty-handed attacker can pass on fire. Difficulty id 3 on Hard gives a
            // 90% chance and 6 seconds of fire, while Peaceful (id 0) never does.
            if (getMainHandItem().isEmpty() && isOnFire() && random.nextFloat() < world.getDifficulty().getId() * 0.3F)
            {
                target.igniteForSeconds(2 * world.getDifficulty().getId());
            }
        }

        // The hardcore bonus is applied whether or not the normal hit landed. It deals 1.5 times
        // the configured damage with a floor of 1, e.g. a config value of 2 gives 3.0.
        if (NativeShadowConfig.hardcore() && target instanceof Player)
        {
            target.hurtServer(world, new DamageSource(
                world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(NativeShadowMob.HARDCORE_MELEE),
                this), 1.5F * (float)Math.max(1.0, NativeShadowConfig.damage()));
        }

        return hit;
    }

    public boolean killedEntity(ServerLevel world, LivingEntity victim, DamageSource source)
    {
        boolean result = super.killedEntity(world, victim, source);

        // Only zombies convert victims, and only on Normal or Hard.
        if (!ghoul() && (world.getDifficulty() == Difficulty.HARD || world.getDifficulty() == Difficulty.NORMAL)
            && (victim instanceof Zombie || victim instanceof Player || victim instanceof Villager))
        {
            // On Normal half of the kills return without converting. On Hard every qualifying kill
            // converts.
            if (world.getDifficulty() != Difficulty.HARD && random.nextBoolean())
            {
                return result;
            }

            NativeCoraliumPlague.undead(world, victim, false);
            world.levelEvent(1026, blockPosition(), 0);
        }

        return result;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor world, DifficultyInstance difficulty,
        EntitySpawnReason reason, SpawnGroupData group)
    {
        SpawnGroupData result = super.finalizeSpawn(world, difficulty, reason, group);

        if (ghoul())
        {
            // There is a 20% chance to roll a variant, but nextInt(4) can return 0, so about 15%
            // of ghouls get a named variant.
            setGhoulType(random.nextFloat() < 0.2F ? random.nextInt(4) : 0);
        }

        // Hardcore always allows item pickup. Otherwise the chance is 55% scaled by the special
        // multiplier, e.g. 27.5% at a multiplier of 0.5.
        setCanPickUpLoot(NativeShadowConfig.hardcore() || random.nextFloat() < 0.55F * difficulty.getSpecialMultiplier());

        if (result == null)
        {
            // The first mob of a spawn pack rolls the 5% baby chance. The returned group is passed
            // on to the rest of the pack, so they share the flag.
            result = new Group(random.nextFloat() < 0.05F);
        }

        if (result instanceof Group data)
        {
            setBaby(data.baby());
        }

        // Hardcore replaces vanilla equipment rolls with a guaranteed armour set and sword.
        if (NativeShadowConfig.hardcore())
        {
            suitUp();
        }
        else
        {
            populateDefaultEquipmentSlots(random, difficulty);
            populateDefaultEquipmentEnchantments(world, random, difficulty);
        }

        LocalDate date = LocalDate.now();
        boolean halloween = date.getMonthValue() == 10 && date.getDayOfMonth() == 31;

        // During the holiday a bare head has a 25% chance of a pumpkin, and 10% of those are jack
        // o'lanterns. It is never dropped.
        if (halloween && getItemBySlot(EquipmentSlot.HEAD).isEmpty() && random.nextFloat() < 0.25F)
        {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(random.nextFloat() < 0.1F ? Blocks.JACK_O_LANTERN
                : Blocks.CARVED_PUMPKIN));
            setDropChance(EquipmentSlot.HEAD, 0.0F);
        }

        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        Identifier id = Identifier.parse("abyssalcraft:coralium_halloween_damage");
        // The old bonus is removed first because permanent modifiers are saved, so re-running
        // spawn setup or a spawn outside the holiday would otherwise keep or duplicate it.
        attack.removeModifier(id);

        if (halloween)
        {
            // Adds a flat +3 attack damage during the holiday.
            attack.addPermanentModifier(new AttributeModifier(id, 3.0, AttributeModifier.Operation.ADD_VALUE));
        }

        return result;
    }

    private void suitUp()
    {
        // A base tier of 0 to 3 gets up to three independent 9.5% bumps, then is clamped to 2..4.
        // For example, a roll of 1 with no bumps still ends at chainmail.
        int tier = random.nextInt(4);

        for (int i = 0; i < 3; i++)
        {
            if (random.nextFloat() < 0.095F)
            {
                tier++;
            }
        }

        tier = Math.clamp(tier, 2, 4);

        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD})
        {
            if (getItemBySlot(slot).isEmpty())
            {
                // Tier 2 maps to chainmail, tier 3 to iron and tier 4 to diamond. Occupied armour
                // slots are left alone.
                String material = tier == 2 ? "chainmail" : tier == 3 ? "iron" : "diamond";
                String piece = switch (slot)
                {
                    case FEET -> "boots";
                    case LEGS -> "leggings";
                    case CHEST -> "chestplate";
                    default -> "helmet";
                };

                // Builds vanilla item ids such as iron_chestplate from the material and piece
                // names.
                equipEnchanted(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(
                    Identifier.withDefaultNamespace(material + "_" + piece))));
            }
        }

        // The sword tier follows the armour tier, except that tier 2 gets a stone sword.
        equipEnchanted(EquipmentSlot.MAINHAND, new ItemStack(
            tier == 2 ? Items.STONE_SWORD : tier == 3 ? Items.IRON_SWORD : Items.DIAMOND_SWORD));
    }

    private void equipEnchanted(EquipmentSlot slot, ItemStack item)
    {
        if (level() instanceof ServerLevel world)
        {
            // The enchant level is 5 + 0.1 × (0..17), so after truncation it is 5, or 6 when the
            // roll is 10 or more. Items are enchanted only on the server.
            item = EnchantmentHelper.enchantItem(random, item, (int)(5.0F + 0.1F * random.nextInt(18)),
                world.registryAccess(), Optional.empty());
        }

        setItemSlot(slot, item);
    }

    protected void addAdditionalSaveData(ValueOutput out)
    {
        super.addAdditionalSaveData(out);
        out.putBoolean("IsBaby", isBaby());

        if (ghoul())
        {
            // Only ghouls store a variant. Zombies always keep 0.
            out.putInt("GhoulType", ghoulType());
        }
    }

    protected void readAdditionalSaveData(ValueInput in)
    {
        super.readAdditionalSaveData(in);
        setBaby(in.getBooleanOr("IsBaby", false));

        if (ghoul())
        {
            // Loaded values pass through setGhoulType, so a corrupt or out-of-range stored number
            // is clamped to 0..3.
            setGhoulType(in.getIntOr("GhoulType", 0));
        }
    }

    protected SoundEvent getAmbientSound()
    {
        // The idle sound is indexed by the clamped ghoul variant, while zombies use a single
        // sound.
        return NativeCoraliumSounds.event(ghoul()
            ? new String[] {"ghoul.normal.idle", "ghoul.pete.idle", "ghoul.wilson.idle", "ghoul.orange.idle"}
                [ghoulType()]
            : "abyssalzombie.idle");
    }

    protected SoundEvent getHurtSound(DamageSource source)
    {
        return NativeCoraliumSounds.event(ghoul() ? "ghoul.hit" : "abyssalzombie.hit");
    }

    protected SoundEvent getDeathSound()
    {
        return NativeCoraliumSounds.event(ghoul() ? "ghoul.death" : "abyssalzombie.death");
    }

    protected void playStepSound(BlockPos pos, BlockState state)
    {
        // Both types use the vanilla zombie step sound at low volume.
        playSound(SoundEvents.ZOMBIE_STEP, 0.15F, 1.0F);
    }

    /**
     * Spawn-pack data that carries only the shared baby flag.
     */
    private record Group(boolean baby) implements SpawnGroupData {}
}
