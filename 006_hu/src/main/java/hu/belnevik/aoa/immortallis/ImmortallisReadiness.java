/*
 * Controls one-time setup of a fixed layout in the aoa3:immortallis dimension and decides whether
 * entry there is allowed, through a shared pending queue. install stores the bindings once and
 * registers a handler whose validate step is envelope and whose commit step is complete. complete
 * checks the world, builds both actors with seed-derived UUIDs, reserves the layout bounds and
 * only then adds the actors and sets the Completion flag. entryReady and requestEntry combine that
 * saved flag with the queue's bootstrap state. Every world-facing entry point first requires the
 * server main thread.
 */
package hu.belnevik.aoa.immortallis;

import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ImmortallisReadiness {
 public static final String KIND="aoa3:immortallis_instance_readiness_v1",REVISION="original-aoa3.3.6-immortallis-instance-1",LAYOUT_SHA256="307e9036fe6cdcbc3072e7066c726f32bfba3154ad2dd2838e869f135df95fd6";
 public static final BlockPos ORIGIN=new BlockPos(0,17,0);
 /**
  * Each actor's name picks its factory in Bindings and its entity type "aoa3:"+name; list order
  * fixes the order of actor_yaws in the request and of source_actors in saved data.
  */
 private static final List<Actor> ACTORS=List.of(new Actor("dungeon_keeper",new BlockPos(-1,18,2),263.1484f),new Actor("token_collector",new BlockPos(14,18,2),299.31876f));
 /**
  * Stays null until install succeeds; every check below fails or rejects while it is null.
  */
 private static Bindings bindings;
 public enum EntryState{READY,WAITING,REJECTED}
 public interface ApprovedProfile{boolean matches(ServerLevel level);}
 public interface QueueRegistration{void register(String kind,QuarkPending.Handler handler,BiPredicate<ServerLevel,QuarkPending.Request> envelope,BiPredicate<ServerLevel,QuarkPending.Request> actorsLoaded);}
 public record Bindings(ApprovedProfile profile,Map<String,Function<ServerLevel,? extends Entity>> sourceNpcFactories,QueueRegistration sharedQueueRegistration){
  /**
   * Map.copyOf takes an immutable copy and throws on null keys or values, so later changes to the
   * caller's map have no effect here.
   */
  public Bindings{Objects.requireNonNull(profile);sourceNpcFactories=Map.copyOf(sourceNpcFactories);Objects.requireNonNull(sharedQueueRegistration);}
 }
 private record Actor(String name,BlockPos position,float yaw){}
 private ImmortallisReadiness(){}
 /**
  * Synchronized so that two threads cannot both pass the duplicate check; a missing factory for
  * either actor throws before anything is stored.
  */
 public static synchronized void install(Bindings candidate){
  if(bindings!=null) throw new IllegalStateException("Duplicate Immortallis readiness owner");
  for(Actor a:ACTORS) if(!candidate.sourceNpcFactories().containsKey(a.name())) throw new IllegalStateException("Genuine original instance NPC factory absent");
  bindings=candidate;
  candidate.sharedQueueRegistration().register(KIND,new QuarkPending.Handler(){public boolean validate(ServerLevel l,QuarkPending.Request r){return envelope(l,r);}public int commit(ServerLevel l,QuarkPending.Request r){return complete(l,r);}},ImmortallisReadiness::envelope,ImmortallisReadiness::actorsLoaded);
 }
 private static boolean realm(ServerLevel level){return level.dimension().identifier().equals(Identifier.parse("aoa3:immortallis"));}
 private static void main(ServerLevel level){if(!level.getServer().isSameThread())throw new IllegalStateException("Immortallis readiness must run on main server thread");}
 /**
  * Builds the canonical request from constants plus the world seed; envelope compares incoming
  * requests against this, so they must match it exactly.
  */
 public static QuarkPending.Request request(ServerLevel level){CompoundTag p=new CompoundTag();p.putInt("format",1);p.putString("revision",REVISION);p.putString("layout_sha256",LAYOUT_SHA256);ListTag yaws=new ListTag();for(Actor a:ACTORS)yaws.add(FloatTag.valueOf(a.yaw()));p.put("actor_yaws",yaws);return new QuarkPending.Request(KIND,ORIGIN,level.getSeed(),p,ImmortallisLayout.BOUNDS);}
 /**
  * Uses equals against a freshly built request, so a request whose revision, layout hash, yaws,
  * seed, origin or bounds differ is refused.
  */
 public static boolean envelope(ServerLevel level,QuarkPending.Request request){return bindings!=null&&realm(level)&&bindings.profile().matches(level)&&request.equals(request(level));}
 /**
  * Shifting right by 4 turns block coordinates into chunk coordinates: (-1,2) becomes chunk (-1,0)
  * and (14,2) becomes chunk (0,0), so this yields two distinct chunks.
  */
 public static List<ChunkPos> actorChunks(){return ACTORS.stream().map(a->new ChunkPos(a.position().getX()>>4,a.position().getZ()>>4)).distinct().toList();}
 /**
  * Recomputes each actor's chunk with the same shift as actorChunks and fails as soon as one chunk
  * has no loaded entities.
  */
 public static boolean actorsLoaded(ServerLevel level,QuarkPending.Request request){main(level);if(!envelope(level,request))return false;for(Actor a:ACTORS){ChunkPos c=new ChunkPos(a.position().getX()>>4,a.position().getZ()>>4);if(!level.areEntitiesLoaded(c.pack()))return false;}return true;}
 /**
  * Ready only when the saved Completion flag is set and the queue reports READY for the canonical
  * request; calling data here also binds or checks the seed.
  */
 public static boolean entryReady(ServerLevel level){main(level);if(bindings==null||!realm(level)||!bindings.profile().matches(level))return false;Completion c=data(level);return c.complete&&QuarkPending.bootstrapState(level,request(level))==QuarkPending.BootstrapState.READY;}
 /**
  * An UNKNOWN state enqueues the bootstrap and reports WAITING; any other non-terminal state
  * reports WAITING without enqueuing again, and READY still needs the saved flag.
  */
 public static EntryState requestEntry(ServerLevel level){main(level);if(bindings==null||!realm(level)||!bindings.profile().matches(level))return EntryState.REJECTED;QuarkPending.Request r=request(level);QuarkPending.BootstrapState state=QuarkPending.bootstrapState(level,r);if(state==QuarkPending.BootstrapState.REJECTED)return EntryState.REJECTED;if(state==QuarkPending.BootstrapState.READY)return entryReady(level)?EntryState.READY:EntryState.REJECTED;if(state==QuarkPending.BootstrapState.UNKNOWN)QuarkPending.enqueueBootstrap(level,KIND,ORIGIN,level.getSeed(),r.payload(),r.bounds());return EntryState.WAITING;}
 public static void observe(WorldGenLevel generation,BlockPos pos){
  // Throws rather than returning false, so generation cannot proceed in a level that fails the
  // profile check.
  if(bindings==null||!realm(generation.getLevel())||!bindings.profile().matches(generation.getLevel()))throw new IllegalStateException("Unapproved original instance generation profile");
  QuarkPending.observeFreshChunk(generation,pos);
 }
 // Deterministic per world seed, layout hash and actor name.
 private static UUID actorUuid(ServerLevel level,Actor actor){return UUID.nameUUIDFromBytes((KIND+"|"+level.getSeed()+"|"+LAYOUT_SHA256+"|"+actor.name()).getBytes(StandardCharsets.UTF_8));}
 /**
  * Returns 0 for a retryable refusal and 1 once done, including when already done. Both actors are
  * built and tested for collision before any world change, so a refusal adds no entity. An entity
  * already present under the derived UUID counts as placed only if its type matches the actor
  * name. Geometry is checked again after the reservation, so actors are added only if the layout
  * still matches at that point.
  */
 private static int complete(ServerLevel level,QuarkPending.Request request){main(level);if(!envelope(level,request)||!actorsLoaded(level,request)||QuarkPending.admitting(level))return 0;Completion completion=data(level);if(completion.complete)return 1;if(!StructureAuthority.current(level).complete()||StructureAuthority.abyssalFeatureConflict(level,ImmortallisLayout.BOUNDS))return 0;if(!geometryMatches(level))return 0;ArrayList<Entity> pending=new ArrayList<>();for(Actor actor:ACTORS){UUID uuid=actorUuid(level,actor);Entity existing=level.getEntities().get(uuid);if(existing!=null){if(!BuiltInRegistries.ENTITY_TYPE.getKey(existing.getType()).equals(Identifier.parse("aoa3:"+actor.name())))return 0;continue;}Entity created=Objects.requireNonNull(bindings.sourceNpcFactories().get(actor.name()).apply(level));if(created.level()!=level||!BuiltInRegistries.ENTITY_TYPE.getKey(created.getType()).equals(Identifier.parse("aoa3:"+actor.name())))throw new IllegalStateException("Wrong genuine instance NPC factory");created.setUUID(uuid);created.setPos(actor.position().getX(),actor.position().getY(),actor.position().getZ());created.setYRot(actor.yaw());created.setXRot(0.0f);if(!level.noCollision(created))return 0;pending.add(created);}Optional<AuxiliaryReservations.Entry> reservation=AuxiliaryReservations.reserveFullyGenerated(level,"aoa3:immortallis/original-instance",ImmortallisLayout.BOUNDS);if(reservation.isEmpty())return 0;if(!geometryMatches(level))return 0;for(Entity created:pending)if(!level.addFreshEntity(created))throw new IllegalStateException("Could not add genuine initial instance NPC");completion.complete=true;completion.setDirty();AuxiliaryReservations.complete(level.getServer(),reservation.get().id());return 1;}
 /**
  * Each layout cell must hold its exact block state. Spawner cells must also have a spawner block
  * entity whose SpawnData entity id equals the layout's expected type, and every other cell must
  * have no block entity at all.
  */
 private static boolean geometryMatches(ServerLevel level){for(ImmortallisLayout.Cell cell:ImmortallisLayout.cells().values()){if(!level.getBlockState(cell.position()).equals(ImmortallisLayout.state(cell)))return false;BlockEntity block=level.getBlockEntity(cell.position());if(ImmortallisLayout.isSourceSpawner(cell.position())){if(!(block instanceof SpawnerBlockEntity spawner))return false;CompoundTag data=spawner.saveWithFullMetadata(level.registryAccess());String id=BuiltInRegistries.ENTITY_TYPE.getKey(ImmortallisLayout.spawner(cell)).toString();Optional<SpawnData> spawn=data.read("SpawnData",SpawnData.CODEC);if(spawn.isEmpty()||!spawn.get().getEntityToSpawn().getStringOr("id","").equals(id))return false;}else if(block!=null)return false;}return true;}
 /**
  * The first access binds the record to the current world seed and marks it dirty so the binding
  * is saved; a later mismatch throws instead of reusing the flag.
  */
 private static Completion data(ServerLevel level){Completion c=level.getDataStorage().computeIfAbsent(Completion.TYPE);if(!c.bound){c.bound=true;c.seed=level.getSeed();c.setDirty();}if(c.seed!=level.getSeed())throw new IllegalStateException("Immortallis completion seed mismatch");return c;}
 public static final class Completion extends SavedData{
  /**
   * Stored and loaded as one compound tag through read and write.
   */
  static final SavedDataType<Completion> TYPE=new SavedDataType<>(Identifier.parse("aoa3:immortallis_original_instance"),Completion::new,CompoundTag.CODEC.xmap(Completion::read,Completion::write),null);
  boolean bound,complete;long seed;
  /**
   * Refuses to load when revision or layout hash differ, or when the actor witness list does not
   * have one correct entry per actor in order. Each UUID is recomputed from the stored seed, which
   * is 0 if world_seed is absent.
   */
  static Completion read(CompoundTag tag){if(!tag.getStringOr("revision","").equals(REVISION)||!tag.getStringOr("layout_sha256","").equals(LAYOUT_SHA256))throw new IllegalStateException("Original instance completion source changed");Completion c=new Completion();c.bound=tag.getBooleanOr("bound",false);c.complete=tag.getBooleanOr("complete",false);c.seed=tag.getLongOr("world_seed",0L);ListTag actors=tag.getListOrEmpty("source_actors");if(actors.size()!=ACTORS.size())throw new IllegalStateException("Original instance actor witness missing");for(int i=0;i<ACTORS.size();i++){if(!(actors.get(i) instanceof CompoundTag actor))throw new IllegalStateException("Invalid source actor witness");Actor source=ACTORS.get(i);String uuid=UUID.nameUUIDFromBytes((KIND+"|"+c.seed+"|"+LAYOUT_SHA256+"|"+source.name()).getBytes(StandardCharsets.UTF_8)).toString();if(!actor.getStringOr("id","").equals("aoa3:"+source.name())||!actor.getStringOr("uuid","").equals(uuid))throw new IllegalStateException("Original instance actor UUID/source mismatch");}return c;}
  /**
   * Writes one witness entry per actor, using the same UUID formula as actorUuid with the stored
   * seed, so read can verify it on load.
   */
  CompoundTag write(){CompoundTag tag=new CompoundTag();tag.putString("revision",REVISION);tag.putString("layout_sha256",LAYOUT_SHA256);tag.putBoolean("bound",bound);tag.putBoolean("complete",complete);tag.putLong("world_seed",seed);ListTag actors=new ListTag();for(Actor a:ACTORS){CompoundTag actor=new CompoundTag();actor.putString("id","aoa3:"+a.name());actor.putString("uuid",UUID.nameUUIDFromBytes((KIND+"|"+seed+"|"+LAYOUT_SHA256+"|"+a.name()).getBytes(StandardCharsets.UTF_8)).toString());actors.add(actor);}tag.put("source_actors",actors);return tag;}
 }
}
