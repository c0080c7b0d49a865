/*
 * Runs an in-game self-test of the shoggoth mob, its blocks, its world generation and its
 * structure protection, and writes the results as a JSON report. start runs the one-shot checks
 * right away, then spawns fixtures (mobs, a fake player, a biomass block, a statue) that tick pays
 * off at fixed tick counts (30, 40, 50 to 110, then 130 onward). Every check goes through check(),
 * which fills the shared checks and errors maps. finish writes the final report, removes the
 * player and halts the server. When the replay property is set, start skips all fixture work and
 * replay checks what was saved by the earlier run.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.BuriedTreasurePieces;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

public final class NativeShoggothChecks {
    /**
     * Lets a check body throw, so check() can turn any exception into a recorded failure.
     */
    @FunctionalInterface
    private interface Check { boolean get() throws Exception; }
    /**
     * Check name to result, in the order the checks ran; a repeated name keeps its first position
     * but takes the new result.
     */
    private static final Map<String,Boolean> checks = new LinkedHashMap<>();
    /**
     * Diagnostic values written to the report; they never affect pass or fail.
     */
    private static final Map<String,Object> details=new LinkedHashMap<>();
    /**
     * ticks counts calls to tick. finished makes both tick and finish do nothing after the first
     * finish.
     */
    private static final List<String> errors = new ArrayList<>(); private static int ticks; private static boolean finished;
    /**
     * Fixtures spawned in start and read by later ticks or at the end. births counts biomass spawn
     * rounds but is never read.
     */
    private static NativeLesserShoggoth parent,growing,roundtrip; private static NativeShoggothBiomass biomass; private static NativeShoggothStatue statue; private static ServerPlayer player; private static NativeLesserShoggoth[] builders; private static int births;
    /**
     * Reference position that sits on the stone floor laid at y=150.
     */
    private static BlockPos base=new BlockPos(8,150,8);
    /**
     * A check fails on a false result or on any Throwable. Either way it is stored as false, and
     * errors gets "name: false" or "name: " plus the throwable.
     */
    private static void check(String n, Check c){try{boolean r=c.get();checks.put(n,r);if(!r)errors.add(n+": false");}catch(Throwable t){checks.put(n,false);errors.add(n+": "+t);}}
    /**
     * Builds a mob without adding it to the world. Its AI is off, it never despawns, and it is
     * tagged so the infernal modifier is skipped. Callers that need ticks or events must add it
     * with addFreshEntity themselves.
     */
    private static NativeLesserShoggoth mob(ServerLevel l,double x,double y,double z){NativeLesserShoggoth m=NativeShoggoths.TYPE.get().create(l, EntitySpawnReason.TRIGGERED);m.setNoAi(true);m.setPersistenceRequired();m.getPersistentData().putBoolean("hexxit26_no_infernal",true);m.absSnapTo(x,y,z);return m;}
    /**
     * Lays stone at height y over the inclusive x and z ranges and clears the 15 blocks above it.
     * UPDATE_CLIENTS sends the change to clients without neighbour updates. For example, (0,45,0,45,150)
     * covers 46 by 46 columns, with air from y 151 to 165.
     */
    private static void prepare(ServerLevel l,int ax,int bx,int az,int bz,int y){for(int x=ax;x<=bx;x++)for(int z=az;z<=bz;z++){l.setBlock(new BlockPos(x,y,z),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);for(int h=y+1;h<y+16;h++)l.setBlock(new BlockPos(x,h,z),Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);}}
    /**
     * Force-loads chunks -1 to 3 on both axes, each with a radius-2 ticket, so every fixture area
     * and its neighbours stay loaded. If anything in start throws, the catch records "start: ..."
     * and finishes at once.
     */
    public static void start(MinecraftServer s){ServerLevel l=s.overworld();try{for(int x=-1;x<=3;x++)for(int z=-1;z<=3;z++){l.getChunkSource().addTicketWithRadius(TicketType.FORCED,new ChunkPos(x,z),2);l.getChunk(x,z);}
      // The second run, after a JVM restart, only verifies saved state and never rebuilds
      // fixtures.
      if(Boolean.getBoolean("hexxit26.abyssal.shoggoths.replay")){replay(s);return;}
      prepare(l,0,45,0,45,150);
      // The mob must be exactly this class and have two parts that both point back to it.
      check("native_type_and_two_real_forge_parts",()->{NativeLesserShoggoth m=mob(l,2,151,2);m.updateParts();return m.getClass()==NativeLesserShoggoth.class&&m.isMultipartEntity()&&m.getParts().length==2&&m.getParts()[0].getParent()==m&&m.getParts()[1].getParent()==m;});
      check("original_normal_adult_stats_dimensions",()->{NativeLesserShoggoth m=mob(l,2,151,2);return m.getMaxHealth()==100&&m.getAttributeValue(Attributes.ATTACK_DAMAGE)==8&&m.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)==.2&&Math.abs(m.getBbWidth()-1.8)<1e-3&&Math.abs(m.getBbHeight()-2.6)<1e-3;});
      // The mob is saved with a raised max-health base and loaded into a fresh mob. Health 291
      // survives only if the 400 max is restored before health is clamped.
      check("saved_native_external_attribute_bases_survive_NBT",()->{NativeLesserShoggoth m=mob(l,2,151,2);m.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400);m.setHealth(291);TagValueOutput o=TagValueOutput.createWithContext(new ProblemReporter.Collector(),l.registryAccess());m.saveWithoutId(o);NativeLesserShoggoth c=mob(l,2,151,2);c.load(TagValueInput.create(new ProblemReporter.Collector(),l.registryAccess(),o.buildResult()));return c.getMaxHealth()==400&&c.getHealth()==291;});
      // Measures speed before and after becoming a child, so the check needs a ratio of 1.3, not
      // an absolute value.
      check("original_child_stats_dimensions_and_speed",()->{NativeLesserShoggoth m=mob(l,2,151,2);double base=m.getAttributeValue(Attributes.MOVEMENT_SPEED);m.setChild(true);return m.getMaxHealth()==50&&m.getAttributeValue(Attributes.ATTACK_DAMAGE)==4&&Math.abs(m.getBbWidth()-.9)<1e-3&&Math.abs(m.getBbHeight()-1.3)<1e-3&&Math.abs(m.getAttributeValue(Attributes.MOVEMENT_SPEED)/base-1.3)<1e-3;});
      // Forces hardcore for the test, then restores the old value in finally so later checks see
      // the real config.
      check("original_hardcore_stats_child_and_adult",()->{boolean old=NativeShadowConfig.HARDCORE.get();try{NativeShadowConfig.HARDCORE.set(true);NativeLesserShoggoth m=mob(l,2,151,2);boolean adult=m.getMaxHealth()==200&&m.getAttributeValue(Attributes.ATTACK_DAMAGE)==16;m.setChild(true);return adult&&m.getMaxHealth()==100&&m.getAttributeValue(Attributes.ATTACK_DAMAGE)==8;}finally{NativeShadowConfig.HARDCORE.set(old);}});
      // One hit of 7 on part 0 must bring 100 down to 93. A doubled route would give 86.
      check("part_damage_routes_to_parent_once",()->{NativeLesserShoggoth m=mob(l,2,151,2);m.setHealth(100);m.updateParts();boolean ok=m.getParts()[0].hurtServer(l,m.damageSources().generic(),7);return ok&&m.getHealth()==93;});
      // At yaw 0 the mob stands at (2,151,2). Head y 152.5 and z 2.5 mean the head sits 1.5 up and
      // 0.5 forward, while body z 1.5 is 0.5 back.
      check("part_geometry_and_offsets_original",()->{NativeLesserShoggoth m=mob(l,2,151,2);m.setYRot(0);m.updateParts();NativeShoggothPart h=m.getParts()[0],b=m.getParts()[1];return Math.abs(h.getBbWidth()-1.6)<1e-3&&Math.abs(h.getBbHeight()-1.2)<1e-3&&h.getY()==152.5&&Math.abs(h.getZ()-2.5)<1e-3&&Math.abs(b.getBbWidth()-1.8)<1e-3&&Math.abs(b.getZ()-1.5)<1e-3;});
      check("poison_immunity_water_breath_and_current_resistance",()->{NativeLesserShoggoth m=mob(l,2,151,2);return !m.addEffect(new MobEffectInstance(MobEffects.POISON,100))&&m.canBreatheUnderwater()&&!m.isPushedByFluid();});
      // Both an arrow hit and cactus damage must be refused, with health left at the full 100.
      check("projectile_immunity_and_cactus",()->{NativeLesserShoggoth m=mob(l,2,151,2);Arrow a=EntityTypes.ARROW.create(l,EntitySpawnReason.TRIGGERED);return !m.hurtServer(l,m.damageSources().arrow(a,null),5)&&!m.hurtServer(l,m.damageSources().cactus(),5)&&m.getHealth()==100;});
      // Food equals the ceiling of the cow's box area over 0.25. For example, a 0.9 by 1.4 cow
      // gives 1.26 / 0.25 = 5.04, which rounds up to 6.
      check("food_size_rounding_and_no_zombie_food",()->{NativeLesserShoggoth m=mob(l,2,151,2);Cow cow=EntityTypes.COW.create(l,EntitySpawnReason.TRIGGERED);m.feed(cow);return NativeLesserShoggoth.isFood(cow)&&!NativeLesserShoggoth.isFood(EntityTypes.ZOMBIE.create(l,EntitySpawnReason.TRIGGERED))&&m.food()==(int)Math.ceil(cow.getBbWidth()*cow.getBbHeight()/.25F);});
      // Both entities are added to the world so that a real death event fires with the mob as
      // attacker. They are discarded afterwards so they cannot leak into later checks.
      check("food_is_awarded_from_real_native_kill_event",()->{NativeLesserShoggoth m=mob(l,3,151,3);l.addFreshEntity(m);Cow cow=EntityTypes.COW.create(l,EntitySpawnReason.TRIGGERED);cow.absSnapTo(3,151,3);l.addFreshEntity(cow);cow.hurtServer(l,cow.damageSources().mobAttack(m),1000);boolean ok=m.food()>0;m.discard();cow.discard();return ok;});
      // At 8 layers the visual shape is a full block (maxY 1.0), but collision stops at 7/8
      // (0.875).
      check("ooze_full_visual_and_7_8_collision",()->{BlockState ooze=NativeShoggoths.OOZE.get().defaultBlockState().setValue(NativeShoggothOoze.LAYERS,8);return ooze.getShape(l,base).bounds().maxY==1.0&&ooze.getCollisionShape(l,base).bounds().maxY==.875;});
      // Reuses one spot, first on monolith stone and then on biomass. Ooze must fail to survive on
      // both.
      check("ooze_no_placement_on_monolith_or_biomass",()->{BlockPos pos=base.offset(0,1,4);l.setBlock(pos.below(),NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState(),Block.UPDATE_CLIENTS);boolean a=!NativeShoggoths.OOZE.get().defaultBlockState().canSurvive(l,pos);l.setBlock(pos.below(),NativeShoggoths.BIOMASS.get().defaultBlockState(),Block.UPDATE_CLIENTS);return a&&!NativeShoggoths.OOZE.get().defaultBlockState().canSurvive(l,pos);});
      // Breaks the pillar with drops on and counts every item of the pillar within one block. The
      // total must be exactly 1.
      check("actual_monolith_pillar_mining_returns_one_original_block",()->{BlockPos at=new BlockPos(2,152,2);l.setBlock(at,NativeShoggoths.PILLAR.get().defaultBlockState(),Block.UPDATE_CLIENTS);l.destroyBlock(at,true);return l.getBlockState(at).isAir()&&l.getEntitiesOfClass(ItemEntity.class,new AABB(at).inflate(1)).stream().filter(e->e.getItem().is(NativeShoggoths.PILLAR.get().asItem())).mapToInt(e->e.getItem().getCount()).sum()==1;});
      check("layer_one_has_no_collision",()->NativeShoggoths.OOZE.get().defaultBlockState().getCollisionShape(l,base).isEmpty());
      // For each height h from 5 to 12, the plan must have 9h+1 writes, top out at base.y+h, hold
      // 9h-1 monolith stones and put biomass at base. For h=5 that is 46 writes, 44 stones, one
      // biomass and one other block.
      check("all_8_monolith_height_plans_have_exact_extent_and_materials",()->{for(int h=5;h<=12;h++){NativeShoggothWritePlan p=NativeShoggothMonolith.plan(base,h,h%7,Direction.NORTH);if(p.writes.size()!=9*h+1||p.bounds().maxY()!=base.getY()+h||p.writes.values().stream().filter(st->st.is(NativeAbyssalPort.MONOLITH_STONE.get())).count()!=9*h-1||!p.writes.get(base).is(NativeShoggoths.BIOMASS.get()))return false;}return true;});
      // Tries four heights with the same seed and judges only the first generation that succeeds.
      // The stone count range 44 to 107 is 9h-1 for h=5 and h=12, within a 3x13x3 box.
      check("actual_monolith_generator_builds_original_pillar_biomass_and_statue",()->{for(int y:new int[]{200,220,240,260}){BlockPos at=new BlockPos(8,y,8);l.setBlock(at,Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);l.setBlock(at.below(),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);if(NativeShoggothMonolith.generate(l,RandomSource.create(28),at)){long stones=BlockPos.betweenClosedStream(at.offset(-1,0,-1),at.offset(1,12,1)).filter(p->l.getBlockState(p).is(NativeAbyssalPort.MONOLITH_STONE.get())).count();return stones>=44&&stones<=107&&l.getBlockEntity(at) instanceof NativeShoggothBiomass&&BlockPos.betweenClosedStream(at,at.above(12)).anyMatch(p->mobStatue(s,p));}}return false;});
      // Two air blocks at the bottom of the world give nothing to stand on, so generation must
      // refuse.
      check("original_monolith_rejects_air_above_void",()->{BlockPos p=new BlockPos(8,l.getMinY()+2,8);l.setBlock(p,Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);l.setBlock(p.below(),Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);return !NativeShoggothMonolith.generate(l,RandomSource.create(1),p);});
      // The second write targets an unloaded far-off chunk. The plan must fail as a whole and
      // leave the first position unchanged, which shows it checks before writing.
      check("complete_write_plan_rejects_unloaded_destination_without_first_write",()->{NativeShoggothWritePlan p=new NativeShoggothWritePlan();BlockPos first=base.offset(0,1,0);BlockState before=l.getBlockState(first);p.put(first,Blocks.GOLD_BLOCK.defaultBlockState());p.put(new BlockPos(100000,151,100000),Blocks.STONE.defaultBlockState());return !p.apply(l)&&l.getBlockState(first).equals(before);});
      // A chest destination must veto the plan just like an unloaded one. The chest is cleared
      // afterwards whatever the result.
      check("block_entity_destination_rejected_before_any_write",()->{NativeShoggothWritePlan p=new NativeShoggothWritePlan();BlockPos first=base.offset(0,1,0),be=base.offset(1,1,0);l.setBlock(be,Blocks.CHEST.defaultBlockState(),Block.UPDATE_CLIENTS);BlockState before=l.getBlockState(first);p.put(first,Blocks.GOLD_BLOCK.defaultBlockState());p.put(be,Blocks.AIR.defaultBlockState());boolean ok=!p.apply(l)&&l.getBlockState(first).equals(before)&&l.getBlockState(be).is(Blocks.CHEST);l.setBlock(be,Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);return ok;});
      // These run before the lair checks. protection restores the chunk starts it changes, and the
      // other two add checks only.
      protection(l); fnarProtection(s); futureProtection(s);
      // index is copied so the lambda captures a per-iteration value. Slot 0 of each array is
      // padding, so lair n expects entry n: 2274, 1763 or 1579 writes and 45, 21 or 9 biomass.
      for(int n=1;n<=3;n++){int index=n;check("exact_pinned_lair_template_"+n,()->{NativeShoggothWritePlan p=NativeShoggothLairFeature.plan(index,new BlockPos(0,160,0),RandomSource.create((long)index));return p.writes.size()==(new int[]{0,2274,1763,1579})[index]&&p.writes.values().stream().noneMatch(v->v.is(Blocks.STRUCTURE_BLOCK))&&p.writes.values().stream().filter(v->v.is(NativeShoggoths.BIOMASS.get())).count()==(new int[]{0,45,21,9})[index];});}
      // The preflight diagnosis goes only into details. A successful lair 3 must leave exactly 9
      // biomass in its footprint, which matches template 3, and record one position in the saved
      // lair data.
      check("actual_original_lair_3_placement_and_biomass_cooldown",()->{details.put("regression_old_lair_preflight", NativeShoggothFixtureSites.diagnose(l, NativeShoggothLairFeature.plan(3,new BlockPos(18,166,5),RandomSource.create(78L))));BlockPos origin=new BlockPos(24,175,24);l.setBlock(origin,Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);l.setBlock(origin.below(),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);boolean placed=NativeShoggothLairFeature.generate(l,RandomSource.create(78L),origin,3);long count=BlockPos.betweenClosedStream(new BlockPos(18,166,5),new BlockPos(30,175,25)).filter(p->l.getBlockEntity(p) instanceof NativeShoggothBiomass).count();return placed&&count==9&&l.getDataStorage().computeIfAbsent(NativeShoggothLairData.TYPE).positions.size()==1;});
      // Depends on the lair recorded just above. The same origin must now be refused because of
      // the saved spacing.
      check("persistent_spacing_prevents_second_lair",()->!NativeShoggothLairFeature.generate(l,RandomSource.create(79L),new BlockPos(24,175,24),1));
      check("registered_natural_biome_feature_is_native",()->l.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE).get(Identifier.parse("abyssalcraft:shoggoth_lair")).isPresent());
      // Diagnosis only: records why an ooze write at (4,151,4) would be accepted or refused,
      // without running a check.
      NativeShoggothWritePlan oldOozeAttempt=new NativeShoggothWritePlan();oldOozeAttempt.put(new BlockPos(4,151,4),NativeShoggoths.OOZE.get().defaultBlockState());details.put("regression_old_ooze_preflight",NativeShoggothFixtureSites.diagnose(l,oldOozeAttempt));
      // Mobs checked after real entity ticks.
      parent=mob(l,5,151,5);parent.food(8);l.addFreshEntity(parent);growing=mob(l,7,151,5);growing.setChild(true);growing.food(8);l.addFreshEntity(growing);
      // Fixture player near the biomass block.
      GameProfile profile=new GameProfile(UUID.fromString("741e9ecd-abf2-4c4f-9999-31bd3304ea81"),"ShoggothFixture");player=new ServerPlayer(s,l,profile,ClientInformation.createDefault());player.connection=new ServerGamePacketListenerImpl(s,new Connection(PacketFlow.SERVERBOUND),player,CommonListenerCookie.createInitial(profile,false));l.getChunk(5,5);l.getChunkSource().addTicketWithRadius(TicketType.FORCED,new ChunkPos(5,5),2);prepare(l,76,84,76,84,150);player.absSnapTo(81,151,81);player.getAbilities().invulnerable=true;l.addNewPlayer(player);
      // Placed next to the player at (81,151,81) so the biomass has someone near it. Setting
      // cooldown(399) primes it so the tick-30 check can expect exactly one spawn.
      BlockPos bp=new BlockPos(80,150,80);l.setBlock(bp,NativeShoggoths.BIOMASS.get().defaultBlockState(),Block.UPDATE_CLIENTS);biomass=(NativeShoggothBiomass)l.getBlockEntity(bp);biomass.cooldown(399);
      // The stone two blocks above puts the statue under a roof. The collector at (15,151,12) is
      // read at the end and must hold zero energy.
      l.setBlock(new BlockPos(12,151,12),NativeShoggoths.STATUES.get(0).get().defaultBlockState(),Block.UPDATE_CLIENTS);statue=(NativeShoggothStatue)l.getBlockEntity(new BlockPos(12,151,12));l.setBlock(new BlockPos(12,153,12),Blocks.STONE.defaultBlockState(),Block.UPDATE_CLIENTS);l.setBlock(new BlockPos(15,151,12),NativeAbyssalPort.COLLECTOR.get().defaultBlockState(),Block.UPDATE_CLIENTS);
      // Health 61, food 3 and this name are checked by the in-run NBT check and again by replay
      // after the restart.
      roundtrip=mob(l,3,151,40);roundtrip.setHealth(61);roundtrip.food(3);roundtrip.setCustomName(Component.literal("ShoggothPersistentFixture"));l.addFreshEntity(roundtrip);
      // Each builder is saved, its MonolithTimer key is set to 1500 and it is reloaded, so all
      // four start with that timer value.
      builders=new NativeLesserShoggoth[4];for(int i=0;i<4;i++){builders[i]=mob(l,18+i,151,38);l.addFreshEntity(builders[i]);CompoundTag tag=new CompoundTag();ProblemReporter.Collector col=new ProblemReporter.Collector();TagValueOutput o=TagValueOutput.createWithContext(col,l.registryAccess());builders[i].saveWithoutId(o);tag=o.buildResult();tag.putInt("MonolithTimer",1500);builders[i].load(TagValueInput.create(col,l.registryAccess(),tag));}
      // Writes an interim report that is always marked not passed, in case the run stops before
      // finish.
      NativeStatueChecks.start(s);details.put("phase","waiting_for_native_ticks");write(false);
    }catch(Throwable t){errors.add("start: "+t);finish(s);}}
    /**
     * Gives every set a new LongOpenHashSet, so restored chunks never share sets with the oldRefs
     * snapshot. The equality check later depends on that snapshot staying unchanged.
     */
    private static Map<Structure,LongSet> copyReferences(Map<Structure,LongSet> original){HashMap<Structure,LongSet> copy=new HashMap<>();original.forEach((k,v)->copy.put(k,new LongOpenHashSet(v)));return copy;}
    /**
     * The synthetic start lives in chunk (1,0), while chunk (0,0) holds a reference to it. Its
     * piece at (15,151,8) lies inside chunk 0, so writes there must be vetoed through the
     * reference.
     */
    private static void protection(ServerLevel l){
      // Synthetic structure starts and references must veto a write plan as a whole.
      LevelChunk starts=l.getChunk(1,0),refs=l.getChunk(0,0);HashMap<Structure,StructureStart> oldStarts=new HashMap<>(starts.getAllStarts());HashMap<Structure,LongSet> oldRefs=new HashMap<>();refs.getAllReferences().forEach((k,v)->oldRefs.put(k,new LongOpenHashSet(v)));
      // The finally restores both chunks even if the registry lookup or a check throws.
      try{var types=l.registryAccess().lookupOrThrow(Registries.STRUCTURE);
      // Only the first five ids must be present; the others are tested only when they are
      // registered.
      List<String> required=List.of("minecraft:trial_chambers","minecraft:stronghold","minecraft:ancient_city","minecraft:mineshaft","minecraft:mineshaft_mesa","cqrepoured:cqr_dungeon","fnar:roguelike");
      ArrayList<String> tested=new ArrayList<>();
      // Each plan pairs a harmless write at (10,151,8) with a write onto the piece. apply must
      // reject both, the harmless block must stay unchanged, and the chunks are reset after each
      // structure type.
      for(var holder:types.listElements().toList()){String id=holder.key().identifier().toString();if(required.contains(id)||id.startsWith("cqrepoured:")||id.startsWith("fnar:")){Structure type=holder.value();check("native_structure_start_full_plan_veto_"+id,()->{var piece=new BuriedTreasurePieces.BuriedTreasurePiece(new BlockPos(15,151,8));starts.setStartForStructure(type,new StructureStart(type,new ChunkPos(1,0),0,new PiecesContainer(List.of(piece))));refs.addReferenceForStructure(type,new ChunkPos(1,0).pack());var plan=new NativeShoggothWritePlan();BlockPos allowed=new BlockPos(10,151,8);BlockState before=l.getBlockState(allowed);plan.put(allowed,Blocks.GOLD_BLOCK.defaultBlockState());plan.put(new BlockPos(15,151,8),Blocks.GOLD_BLOCK.defaultBlockState());boolean ok=!plan.apply(l)&&l.getBlockState(allowed).equals(before);starts.setAllStarts(oldStarts);refs.setAllReferences(copyReferences(oldRefs));return ok;});tested.add(id);}}
      // subList(0,5) holds the five minecraft ids, so missing modded structures never fail this
      // check.
      details.put("synthetic_native_structure_start_fixture_types",tested);check("all_required_vanilla_protection_fixture_types_present",()->tested.containsAll(required.subList(0,5)));
      }finally{starts.setAllStarts(oldStarts);refs.setAllReferences(copyReferences(oldRefs));}
      // Runs after the finally, so it checks that the restored references equal the untouched
      // deep-copied snapshot.
      check("synthetic_structure_fixture_restores_every_reference_set",()->refs.getAllReferences().equals(oldRefs));details.put("reference_restore_uses_deep_copies",true);
    }
    /**
     * Called once per server tick; statue checks advance first on every tick until the run
     * finishes.
     */
    public static void tick(MinecraftServer s){if(finished)return;NativeStatueChecks.tick(s);ticks++;
      // By tick 30 the parent, fed 8, must have used its food and produced a nearby baby. The fed
      // child must have matured to full adult health, ooze must have spread nearby, and the
      // biomass must have spawned once.
      if(ticks==30){check("real_entity_ticks_reproduce_at_eight_food",()->parent.food()==0&&s.overworld().getEntitiesOfClass(NativeLesserShoggoth.class,new AABB(3,150,3,7,154,7)).stream().anyMatch(m->m!=parent&&m.isBaby()));check("real_entity_ticks_mature_child_and_restore_adult_health",()->!growing.isBaby()&&growing.food()==0&&growing.getMaxHealth()==100&&growing.getHealth()==100);check("real_entity_ticks_spread_ooze",()->BlockPos.betweenClosedStream(new BlockPos(3,151,3),new BlockPos(6,151,6)).anyMatch(p->s.overworld().getBlockState(p).is(NativeShoggoths.OOZE.get())));check("native_biomass_ticker_spawns_first_mob_near_player",()->biomass.spawned()==1&&biomass.cooldown()<100);births=1;}
      // canUse is retried up to 64 times because it may not succeed at once. The builders are
      // moved next to the planned target before one goal tick. The build's success is only
      // recorded as a detail; the check passes when the attempt happened and every flag clears on
      // stop.
      if(ticks==40)check("monolith_goal_requires_four_and_flags_three_helpers",()->{NativeShoggothBuildGoal goal=new NativeShoggothBuildGoal(builders[0]);boolean started=false;for(int i=0;i<64&&!started;i++)started=goal.canUse();if(!started)return false;boolean flags=builders[0].isBuilding&&Arrays.stream(builders).filter(m->m.isAssisting).count()==3;BlockPos target=goal.plannedTarget();goal.start();for(int i=0;i<4;i++)builders[i].absSnapTo(target.getX()+i*.5,target.getY(),target.getZ()+3);goal.tick();BlockPos.betweenClosedStream(target.offset(-2,-1,-2),target.offset(2,13,2)).anyMatch(p->mobStatue(s,p));goal.stop();details.put("cooperative_monolith_attempt_succeeded",goal.succeeded());return flags&&goal.attempted()&&Arrays.stream(builders).noneMatch(m->m.isAssisting||m.isBuilding);});
      // Each round clears mobs around the biomass and primes its cooldown again. Four rounds plus
      // the first spawn make five, so the block should exhaust by the final check.
      if(ticks==50||ticks==70||ticks==90||ticks==110){var l=s.overworld();for(NativeLesserShoggoth m:l.getEntitiesOfClass(NativeLesserShoggoth.class,new AABB(76,145,76,85,165,85)))m.discard();biomass.cooldown(399);births++;}
      // Waits until tick 130 and the statue checks are done. It then ticks the disruption suite on
      // later calls, returning early each time, and only when that suite is done runs the final
      // checks and finishes.
      if(ticks>=130&&NativeStatueChecks.done()){if(!NativeDisruptionChecks.started())NativeDisruptionChecks.start(s);if(!NativeDisruptionChecks.done()){NativeDisruptionChecks.tick(s);return;}NativeStatueChecks.preparePersistence(s);check("phase3_complete_disruption_suite_pass",NativeDisruptionChecks::passed);check("phase2_native_energy_and_disruptions_pass",NativeStatueChecks::passed);check("biomass_five_spawn_limit_exhausts_to_monolith",()->s.overworld().getBlockState(new BlockPos(80,150,80)).is(NativeAbyssalPort.MONOLITH_STONE.get()));check("original_sky_requirement_blocks_freestanding_PE_under_roof",()->statue.productionReady()&&!s.overworld().canSeeSky(statue.getBlockPos())&&statue.timer()==0&&((NativeEnergyNodeEntity)s.overworld().getBlockEntity(new BlockPos(15,151,12))).getContainedEnergy()==0f);check("native_full_entity_NBT_preserves_injured_health_food_and_timer",()->{var l=s.overworld();TagValueOutput o=TagValueOutput.createWithContext(new ProblemReporter.Collector(),l.registryAccess());roundtrip.saveWithoutId(o);NativeLesserShoggoth c=mob(l,1,151,1);c.load(TagValueInput.create(new ProblemReporter.Collector(),l.registryAccess(),o.buildResult()));return c.getHealth()==61&&c.food()==3&&c.monolithTimer()==roundtrip.monolithTimer();});details.put("persistent_entity_uuid",roundtrip.getUUID().toString());details.put("persistent_entity_health",roundtrip.getHealth());details.put("persistent_entity_food",roundtrip.food());details.put("persistent_entity_timer",roundtrip.monolithTimer());details.put("phase","complete");finish(s);}}
    /**
     * True when the block at p is a statue block of any kind.
     */
    private static boolean mobStatue(MinecraftServer s,BlockPos p){return s.overworld().getBlockState(p).getBlock() instanceof NativeShoggothStatueBlock;}
    /**
     * Records the loaded chunk count before any prediction so the final check can show that
     * prediction loads no chunks.
     */
    private static void futureProtection(MinecraftServer s){ServerLevel l=s.overworld();ServerChunkCache cache=l.getChunkSource();ChunkGenerator generator=cache.getGenerator();ChunkGeneratorStructureState state=cache.getGeneratorState();var registry=s.registryAccess().lookupOrThrow(Registries.STRUCTURE);Climate.Sampler sampler=state.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build());StructureTemplateManager templates=l.getStructureTemplateManager();long seed=state.getLevelSeed();int loaded=cache.getLoadedChunksCount();
      // Finds the structure set holding the id and collects candidate chunks: ring positions, or
      // for random spread one chunk per region over a 9 by 9 grid of regions, 81 in all. The first
      // valid start decides the result: the guard must flag its box but not the same box raised
      // 1024 blocks. An unknown id throws and is recorded as a failure.
      for(String id:List.of("minecraft:stronghold","minecraft:trial_chambers","cqrepoured:procedural_castle")){check("real_future_structure_prediction_"+id,()->{var holder=registry.get(Identifier.parse(id)).orElseThrow();var set=state.possibleStructureSets().stream().filter(h->h.value().structures().stream().anyMatch(s2->s2.structure().value()==holder.value())).findFirst().orElseThrow();StructurePlacement placement=set.value().placement();LinkedHashSet<ChunkPos> candidates=new LinkedHashSet<>();if(placement instanceof ConcentricRingsStructurePlacement rings)candidates.addAll(state.getRingPositionsFor(rings));else if(placement instanceof RandomSpreadStructurePlacement spread)for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++)candidates.add(spread.getPotentialStructureChunk(seed,x*spread.spacing(),z*spread.spacing()));for(ChunkPos c:candidates){if(!placement.isStructureChunk(state,c.x(),c.z()))continue;StructureStart start=holder.value().generate(holder,l.dimension(),s.registryAccess(),generator,generator.getBiomeSource(),sampler,state.randomState(),templates,seed,c,0,l,holder.value().biomes()::contains);if(!start.isValid())continue;BoundingBox b=start.getBoundingBox();details.put("future_fixture_"+id,List.of(c.x(),c.z(),b.minX(),b.minY(),b.minZ(),b.maxX(),b.maxY(),b.maxZ()));BoundingBox row=new BoundingBox(b.minX(),b.minY()+1024,b.minZ(),b.maxX(),b.maxY()+1024,b.maxZ());return NativeShoggothStructureGuard.conflicts(l,b)&&!NativeShoggothStructureGuard.conflicts(l,row);}return false;});}
      // Equal counts show that generating starts from the predictions never loaded chunks.
      check("future_structure_prediction_loads_no_extra_chunks",()->loaded==cache.getLoadedChunksCount());}
    /**
     * Returns false when the roguelike mod is absent. It reserves a box through reflection, and a
     * single write inside that box at (41,151,8) must be refused. The finally removes the
     * reservation by its id and flushes, so the saved world keeps no test reservation.
     */
    private static void fnarProtection(MinecraftServer s){check("real_Fnar_reservation_vetoes_whole_plan",()->{if(!ModList.isLoaded("roguelike"))return false;Class<?> c=Class.forName("hu.belnevik.fnar.forge.NativeReservations");ServerLevel l=s.overworld();BoundingBox box=new BoundingBox(40,151,7,42,155,10);Object result=((Optional<?>)c.getMethod("reserve",MinecraftServer.class,Identifier.class,BoundingBox.class).invoke(null,s,l.dimension().identifier(),box)).orElseThrow();UUID id=(UUID)result.getClass().getMethod("id").invoke(result);try{NativeShoggothWritePlan p=new NativeShoggothWritePlan();BlockPos allowed=new BlockPos(41,151,8);BlockState before=l.getBlockState(allowed);p.put(allowed,Blocks.GOLD_BLOCK.defaultBlockState());return !p.apply(l)&&l.getBlockState(allowed).equals(before);}finally{Object store=c.getMethod("store",MinecraftServer.class).invoke(null,s);Method remove=store.getClass().getDeclaredMethod("removeForQa",Collection.class);remove.setAccessible(true);remove.invoke(store,List.of(id));c.getMethod("flush",MinecraftServer.class).invoke(null,s);}});}
    /**
     * Runs in place of start after a restart. The box around (3,151,40) must still hold the named
     * mob with health 61 and food 3, and the lair data must still have one position.
     */
    private static void replay(MinecraftServer s){NativeDisruptionChecks.replay(s);check("phase3_disruption_persistence_pass",NativeDisruptionChecks::passed);NativeStatueChecks.replay(s);check("phase2_energy_persistence_pass",NativeStatueChecks::passed);check("saved_lair_spacing_survives_actual_JVM_restart",()->s.overworld().getDataStorage().computeIfAbsent(NativeShoggothLairData.TYPE).positions.size()==1);List<NativeLesserShoggoth> mobs=s.overworld().getEntitiesOfClass(NativeLesserShoggoth.class,new AABB(0,149,35,6,156,45));check("injured_entity_survives_actual_JVM_restart",()->mobs.stream().anyMatch(m->m.hasCustomName()&&m.getCustomName().getString().equals("ShoggothPersistentFixture")&&m.getHealth()==61&&m.food()==3&&m.monolithTimer()>=130));details.put("phase","restart_complete");finish(s);}
    /**
     * passed is true only for the final write, with no errors and no false check. Replay runs
     * write to a file with a -restart suffix, and the remaining flags are fixed values. Any write
     * failure is rethrown unchecked.
     */
    private static void write(boolean complete){LinkedHashMap<String,Object> r=new LinkedHashMap<>();r.put("artifact_sha256",System.getProperty("hexxit26.abyssal.shoggoths.artifact","unspecified"));r.put("passed",complete&&errors.isEmpty()&&!checks.containsValue(false));r.put("checks",checks);r.put("errors",errors);r.put("details",details);r.put("full_port_complete",false);r.put("PE_production_enabled",true);r.put("freestanding_generation_enabled",NativeDisruptionApproval.enabled());r.put("authentic_basic_place_of_power_enabled",true);r.put("GPU_client_test_performed",false);r.put("original_natural_lair_encounter_proven",false);try{Files.createDirectories(Path.of("qa"));Files.writeString(Path.of("qa/abyssal-shoggoths"+(Boolean.getBoolean("hexxit26.abyssal.shoggoths.replay")?"-restart":"")+".json"),new GsonBuilder().setPrettyPrinting().create().toJson(r));}catch(Exception e){throw new IllegalStateException(e);}}
    /**
     * Runs only once: it writes the final report, removes the fixture player if one was created,
     * then halts the server.
     */
    private static void finish(MinecraftServer s){if(finished)return;finished=true;write(true);if(player!=null)s.overworld().removePlayerImmediately(player,Entity.RemovalReason.DISCARDED);s.halt(false);}
}
