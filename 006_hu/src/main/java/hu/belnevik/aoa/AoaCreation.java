/*
 * Registers the penguin entity type and its attributes, the creation forge block with its block
 * item, and the blank and penguin slab items. Using a slab in the air summons a tamed minion built
 * by its SlabProfile factory, after checks on Creation level, nearby minion count and Creation
 * resource. Using a slab on the forge instead sacrifices it for Creation XP. Penguin is the one
 * minion kind here, a melee companion that hunts Enemy mobs. register must run before
 * PENGUIN.get() is called, since both the attribute listener and the default slab factory read it.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class AoaCreation {
    /**
     * Null until register assigns it; the default slab factory and attribute listener dereference
     * it only when they run.
     */
    public static RegistryObject<EntityType<Penguin>> PENGUIN;

    /**
     * Builds an unspawned minion for the given level; Slab.use then positions, tames and adds it.
     */
    @FunctionalInterface public interface MinionFactory {
        OriginalMinion create(ServerLevel level);
    }

    /**
     * level and cost govern summoning (Creation level required and Creation resource spent), while
     * sacrificeLevel and sacrificeXp govern sacrifice at the forge.
     */
    public record SlabProfile(int level,float cost,int sacrificeLevel,float sacrificeXp,
                              MinionFactory factory) {
        /**
         * Rejects a null factory, levels below 1, a non-finite or non-positive cost, and
         * non-finite or negative XP; for example cost 0 or NaN throws IllegalArgumentException,
         * while sacrificeXp 0 is allowed.
         */
        public SlabProfile {
            Objects.requireNonNull(factory);
            if (level<1||sacrificeLevel<1||!Float.isFinite(cost)||cost<=0.0F
                    ||!Float.isFinite(sacrificeXp)||sacrificeXp<0.0F) {
                throw new IllegalArgumentException("Invalid original minion slab profile");
            }
        }
    }

    public static void register() {
        // Hitbox 0.5 wide and 1.25 tall.
        PENGUIN=AoaLegacy.ENTITIES.register("penguin",()->EntityType.Builder.of(
                Penguin::new,MobCategory.CREATURE).sized(.5F,1.25F).eyeHeight(.96875F)
                .clientTrackingRange(8).updateInterval(3)
                .build(ResourceKey.create(Registries.ENTITY_TYPE,
                        AoaLegacy.id("penguin"))));
        // PENGUIN.get() sits inside the listener, so it resolves when the attribute event fires
        // rather than at registration; max health 100, speed 0.30, attack 10.
        EntityAttributeCreationEvent.BUS.addListener(event->event.put(PENGUIN
                .get(),TamableAnimal.createAnimalAttributes().add(Attributes.MAX_HEALTH,100)
                .add(Attributes.MOVEMENT_SPEED,.30)
                .add(Attributes.ATTACK_DAMAGE,10).build()));
        // Hardness 10 and explosion resistance 9.
        RegistryObject<Block> forge=AoaLegacy.BLOCKS.register("creation_forge",
                ()->new Forge(BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK,
                                AoaLegacy.id("creation_forge"))).strength(10,9)
                        .sound(SoundType.STONE)));
        // The block item's supplier reads forge.get() lazily, after the block is registered.
        AoaLootItems.item("creation_forge",properties->new
                BlockItem(forge.get(),properties));
        AoaLootItems.item("blank_slab",Item::new);
        // Uses the one-argument Slab constructor, so penguin slabs get the default penguin
        // profile.
        AoaLootItems.item("penguin_slab",Slab::new);
    }

    public static class Forge extends Block {
        public Forge(BlockBehaviour.Properties properties) { super(properties); }

        /**
         * Acts only on the server with a Slab in hand, yet returns SUCCESS for every item and
         * side, so any use on the forge is consumed.
         */
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state,
                Level level, BlockPos position, Player player, InteractionHand hand,
                BlockHitResult hit) {
            if (level instanceof ServerLevel && stack.getItem() instanceof Slab slab) {
                // Unlike Slab.use, creative mode does not bypass the sacrifice level check; it
                // only keeps the slab from being consumed.
                if (PlayerSkills.effective(player,NativeSkillState.Skill.CREATION)
                        >=slab.sacrificeLevel) {
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    PlayerSkills.add(player,NativeSkillState.Skill.CREATION,
                            slab.sacrificeXp);
                    level.playSound(null,position,AoaSounds.FORGE_USE.get(),
                            SoundSource.BLOCKS,1,1);
                } else player.sendOverlayMessage(Component.translatable(
                        "aoa3.creation.required",slab.sacrificeLevel));
            }
            return InteractionResult.SUCCESS;
        }
    }

    public static class Slab extends Item {
        /**
         * Copied from the profile in the constructor for direct field access.
         */
        public final int level, sacrificeLevel;
        public final float cost,sacrificeXp;
        private final SlabProfile profile;

        public Slab(Item.Properties properties) {
            // Default profile: level 1, cost 120, sacrifice level 1 and 9 XP, with a factory that
            // reads PENGUIN only when a summon happens.
            this(properties,new SlabProfile(1,120,1,9,level->new
                    Penguin(PENGUIN.get(),level)));
        }

        public Slab(Item.Properties properties,SlabProfile profile) {
            super(properties); this.profile=Objects.requireNonNull(profile);
            level=profile.level(); cost=profile.cost();
            sacrificeLevel=profile.sacrificeLevel(); sacrificeXp=profile.sacrificeXp();
        }

        public SlabProfile profile() { return profile; }

        /**
         * Checks run from cheapest to costly: level, minion cap, then resource spending, so
         * nothing is spent when an earlier check fails.
         */
        @Override public InteractionResult use(Level level,Player player,
                InteractionHand hand) {
            if (level instanceof ServerLevel server) {
                // Creative players skip the level check.
                if (!player.getAbilities().instabuild&&PlayerSkills
                        .effective(player,NativeSkillState.Skill.CREATION)<this.level) {
                    return InteractionResult.FAIL;
                }
                // Counts only minions owned by this player within the player's box inflated by 30
                // blocks; with MAX_MINIONS 10 and ten such minions nearby the summon fails, while
                // ones farther away are not counted.
                if (level.getEntitiesOfClass(OriginalMinion.class,player.getBoundingBox()
                        .inflate(30),minion->OriginalMinion.ownedByUUID(minion,
                        player.getUUID())).size()>=AoaConfig.MAX_MINIONS.get()) {
                    return InteractionResult.FAIL;
                }
                // Runs after both checks so the resource is spent only when the summon will
                // proceed; lacking it returns PASS rather than FAIL.
                if (!player.getAbilities().instabuild&&!PlayerResources.consume(player,
                        PlayerResources.Resource.CREATION,cost,false)) {
                    return InteractionResult.PASS;
                }
                // The slab is consumed only after the resource has been paid.
                if (!player.getAbilities().instabuild) {
                    player.getItemInHand(hand).shrink(1);
                }
                // Positioned and tamed before addFreshEntity, so the minion enters the world
                // already owned by the player.
                OriginalMinion minion=profile.factory().create(server);
                minion.setPos(player.position()); minion.tame(player);
                server.addFreshEntity(minion);
                // With full Creation armour, one of four effects is picked at random for 1200
                // ticks (60 seconds) at amplifier 1, which is level II.
                if (AoaSkillArmor.full(player,NativeSkillState.Skill.CREATION)) {
                    List<Holder<MobEffect>> effects=List.of(
                            MobEffects.SPEED,MobEffects.STRENGTH,
                            MobEffects.REGENERATION,MobEffects.RESISTANCE);
                    minion.addEffect(new MobEffectInstance(effects.get(player.getRandom()
                            .nextInt(effects.size())),1200,1,true,true));
                }
                server.playSound(null,player.blockPosition(),
                        AoaSounds.SLAB_USE.get(),SoundSource.PLAYERS,1,1);
                return InteractionResult.SUCCESS;
            }
            // Client-side calls do nothing and return PASS.
            return InteractionResult.PASS;
        }
    }

    public static class Penguin extends OriginalMinion {
        public Penguin(EntityType<? extends Penguin> type,Level level) {
            // Starts at 100 health, matching the MAX_HEALTH attribute set in register.
            super(type,level); setHealth(100);
        }

        /**
         * Lower numbers have higher priority; targeting prefers nearby Enemy mobs, then whatever
         * hurt the penguin, then whatever hurt or was hurt by the owner.
         */
        @Override protected void registerGoals() {
            goalSelector.addGoal(1,new FloatGoal(this));
            goalSelector.addGoal(9,new WaterAvoidingRandomStrollGoal(this,1));
            goalSelector.addGoal(10,new RandomLookAroundGoal(this));
            // Follows at speed 1 once the owner is 30 blocks away and stops within 2.
            goalSelector.addGoal(4,new FollowOwnerGoal(this,1,30,2));
            goalSelector.addGoal(5,new LookAtPlayerGoal(this,Player.class,8));
            goalSelector.addGoal(6,new MeleeAttackGoal(this,1.5,true));
            goalSelector.addGoal(7,new LeapAtTargetGoal(this,.3F));
            goalSelector.addGoal(8,new MoveTowardsTargetGoal(this,.8D,16));
            // Accepts any LivingEntity implementing Enemy, without requiring sight or a reachable
            // path.
            targetSelector.addGoal(1,new NearestAttackableTargetGoal<>(this, LivingEntity.class,0,
                            false,false,(entity,level)->entity instanceof Enemy));
            targetSelector.addGoal(2,new HurtByTargetGoal(this));
            targetSelector.addGoal(3,new OwnerHurtByTargetGoal(this));
            targetSelector.addGoal(4,new OwnerHurtTargetGoal(this));
        }

        /**
         * Melee hits go through OriginalMinion's originalMeleeHit instead of the default attack.
         */
        @Override public boolean doHurtTarget(ServerLevel server,Entity target) {
            return originalMeleeHit(server,target);
        }

        /**
         * No food item and a null offspring keep penguins from being bred.
         */
        @Override public boolean isFood(ItemStack stack) { return false; }

        @Override public AgeableMob getBreedOffspring(
                ServerLevel level,AgeableMob mob) {
            return null;
        }
    }
}
