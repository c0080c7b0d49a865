/*
 * On start, reads the overworld ruins recorded as committed, checks each against its payload, its
 * geometry and a completed reservation, and queues them. Each tick works on one ruin: if its
 * chunks aren't loaded it asks AncientRuinExistingChunks to check the disk and hold them, and once
 * loaded it replaces up to MAX_CELLS_PER_TICK planned cells. A cell is replaced only if it is
 * still untouched, still stone and has no block entity. Finished ruins are added to the saved
 * Progress and to a per-session set. The first tick runs start, which creates the server's State.
 */
package hu.belnevik.aoa.portal;

import com.mojang.serialization.Codec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.hexxit.quark.QuarkPending;
import hu.hexxit.quark.QuarkRuinUpgradeProvenance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Incrementally replaces untouched stone in recorded AoA ruins with ancient rock, a bounded number of cells per tick. */
public final class AncientRockRuinUpgrade {
    /**
     * A ruin with 200 candidate cells therefore takes four ticks: 64, 64, 64 and 8.
     */
    public static final int MAX_CELLS_PER_TICK = 64;
    /**
     * One State per server, created by start; weak keys drop it with the server.
     */
    private static final Map<MinecraftServer, State> STATES = new WeakHashMap<>();

    /**
     * Saved per-world record of ruin ids whose upgrade finished.
     */
    public static final class Progress extends SavedData {
        final Set<String> completed = new HashSet<>();
        static final Codec<Progress> CODEC = CompoundTag.CODEC.xmap(Progress::read, Progress::write);
        /**
         * Each list element is cast to StringTag, so a non-string element throws here.
         */
        static Progress read(CompoundTag tag) { Progress result = new Progress(); for (Tag value : tag.getListOrEmpty("completed")) result.completed.add(((StringTag)value).value()); return result; }
		/**
		 * Ids are written sorted so the same set always produces the same tag.
		 */
		CompoundTag write() { CompoundTag tag = new CompoundTag(); ListTag list = new ListTag(); completed.stream().sorted().forEach(id -> list.add(StringTag.valueOf(id))); tag.put("completed", list); return tag; }
    }
    private static final SavedDataType<Progress> TYPE = new SavedDataType<>(AoaLegacy.id("ancient_rock_ruin_upgrade_v1"), Progress::new, Progress.CODEC, null);

    private static final class State {
        final ServerLevel level; final Progress progress; final Set<BoundingBox> reservations=new HashSet<>();
        /**
         * queued mirrors queue by id to stop duplicates; loading keeps a ruin across ticks while
         * its chunks are fetched; checkedThisSession blocks reprocessing until restart.
         */
        final Map<Long,List<QuarkPending.Request>> byChunk=new HashMap<>(); final ArrayDeque<QuarkPending.Request> queue=new ArrayDeque<>(); final Set<String> queued=new HashSet<>(); final Set<String> checkedThisSession=new HashSet<>(); Job active; QuarkPending.Request loading;
        final AncientRuinExistingChunks loader; int upgraded; int deferred; int totalChanged; int totalPreserved;
		/**
		 * Only complete reservations owned by aoa3:ruined_frame in this level's dimension are
		 * kept, and start requires each ruin's bounds to be among them.
		 */
		State(ServerLevel level){this.level=level;loader=new AncientRuinExistingChunks(level);progress=level.getDataStorage().computeIfAbsent(TYPE);for(AuxiliaryReservations.Entry e:AuxiliaryReservations.store(level.getServer()).snapshot())if(e.complete()&&e.owner().equals("aoa3:ruined_frame")&&e.dimension().equals(level.dimension().identifier().toString()))reservations.add(e.box());}
		void enqueue(QuarkPending.Request request){if(!checkedThisSession.contains(request.id())&&queued.add(request.id()))queue.add(request);}
    }
	/**
	 * The cell iterator is consumed across ticks, so a job resumes where the last tick stopped.
	 */
	private static final class Job {final QuarkPending.Request request;final Iterator<BlockPos> cells;int changed,skipped;Job(QuarkPending.Request r,List<BlockPos> cells){request=r;this.cells=cells.iterator();}}

    public static void register(){AncientRuinExistingChunks.TYPES.register(FMLJavaModLoadingContext.get().getModBusGroup());}
/**
 * Block coordinates become chunk coordinates by >>4, e.g. minX -5 gives chunk -1; a null from
 * getChunkNow means the chunk isn't fully loaded.
 */
private static boolean allLoaded(ServerLevel level,QuarkPending.Request r){BoundingBox b=r.bounds();for(int cx=b.minX()>>4;cx<=b.maxX()>>4;cx++)for(int cz=b.minZ()>>4;cz<=b.maxZ()>>4;cz++)if(level.getChunkSource().getChunkNow(cx,cz)==null)return false;return true;}
/**
 * Re-reads the store on every call and needs an exact box match, so a reservation changed since
 * start is caught.
 */
private static boolean recordedReservation(ServerLevel level,QuarkPending.Request r){return AuxiliaryReservations.store(level.getServer()).snapshot().stream().anyMatch(e->e.complete()&&e.owner().equals("aoa3:ruined_frame")&&e.dimension().equals(level.dimension().identifier().toString())&&e.box().equals(r.bounds()));}
	private static void start(MinecraftServer server){ServerLevel level=server.overworld();State s=new State(level);STATES.put(server,s);for(QuarkPending.Request r:QuarkRuinUpgradeProvenance.committedRuins(level)){CompoundTag p=r.payload();int layout=p.getIntOr("layout",-1),runes=p.getIntOr("runes",-1);
			// Layout must lie in 0..63 and runes in 0..15, and the bounds must equal the frame
			// bounds for the origin; any mismatch stops start with an exception.
			if(layout<0||layout>=64||runes<0||runes>=16||!r.bounds().equals(RuinedFrameFeature.bounds(r.origin()))||!s.reservations.contains(r.bounds()))throw new IllegalStateException("AoA ruin upgrade provenance mismatch: "+r.id());
			// Every chunk the ruin's bounds cover gets an entry in byChunk under its packed
			// ChunkPos.
			BoundingBox b=r.bounds();for(int x=b.minX()>>4;x<=b.maxX()>>4;x++)for(int z=b.minZ()>>4;z<=b.maxZ()>>4;z++)s.byChunk.computeIfAbsent(new ChunkPos(x,z).pack(),k->new ArrayList<>()).add(r);s.enqueue(r);} }

	/**
	 * The LinkedHashMap keeps plan order, and a position planned twice keeps only its last state;
	 * only positions whose final state is ancient rock become job cells.
	 */
	private static Job plan(QuarkPending.Request request){LinkedHashMap<BlockPos,BlockState> cells=new LinkedHashMap<>();CompoundTag p=request.payload();for(RuinedFramePlan.Cell c:new RuinedFramePlan(request.origin(),p.getIntOr("layout",-1),p.getIntOr("runes",-1)).cells)cells.put(c.position(),c.state());return new Job(request,cells.entrySet().stream().filter(e->e.getValue().is(NetherAccess.ANCIENT_ROCK.get())).map(Map.Entry::getKey).toList());}
	public static void tick(MinecraftServer server){State s=STATES.get(server);if(s==null){start(server);return;}
		// A ruin whose load is still pending is resumed before the queue is polled; one already
		// finished this session is dropped after the loader is reset.
		if(s.active==null){QuarkPending.Request request=s.loading!=null?s.loading:s.queue.poll();if(request==null)return;s.queued.remove(request.id());if(s.checkedThisSession.contains(request.id())){s.loading=null;s.loader.reset();return;}
			// A refused load is counted as deferred and dropped without being re-queued, so it is
			// not retried unless enqueued again.
			if(!allLoaded(s.level,request)){s.loading=request;s.loader.poll(request.bounds());if(s.loader.refused()){System.out.println("AoA existing ruin upgrade deferred: "+request.id()+" "+s.loader.lastReason);s.deferred++;s.loading=null;s.loader.reset();}return;}
			s.loading=null;if(!recordedReservation(s.level,request))throw new IllegalStateException("AoA ruin reservation changed during upgrade");s.active=plan(request);}
		// If a chunk unloads mid-job the job is discarded and re-queued; on replanning, cells
		// already replaced are no longer stone and count as skipped.
		Job job=s.active;if(!allLoaded(s.level,job.request)){s.loader.reset();s.active=null;s.enqueue(job.request);return;}
		// Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so clients see the change without
		// neighbour shape updates; the state is read back, and a failed or overridden write
		// throws.
		for(int i=0;i<MAX_CELLS_PER_TICK&&job.cells.hasNext();i++){BlockPos pos=job.cells.next();if(QuarkRuinUpgradeProvenance.untouchedRecordedCell(s.level,job.request,pos)&&s.level.getBlockState(pos).is(Blocks.STONE)&&s.level.getBlockEntity(pos)==null){if(!s.level.setBlock(pos,NetherAccess.ANCIENT_ROCK.get().defaultBlockState(),18)||!s.level.getBlockState(pos).is(NetherAccess.ANCIENT_ROCK.get()))throw new IllegalStateException("AoA ruin material replacement failed at "+pos);job.changed++;}else job.skipped++;}
		// setDirty runs only when the id is new to the saved set, so repeating a ruin does not
		// mark the data changed again.
		if(!job.cells.hasNext()){s.checkedThisSession.add(job.request.id());if(s.progress.completed.add(job.request.id()))s.progress.setDirty();s.upgraded++;s.totalChanged+=job.changed;s.totalPreserved+=job.skipped;s.active=null;s.loader.reset();System.out.println("AoA existing ruin material upgraded: "+job.request.id()+" replaced="+job.changed+" preserved="+job.skipped);}}
    /**
     * "active" is true both while chunks are being fetched and while cells are being replaced.
     */
    public static Map<String,Object> status(MinecraftServer server){State s=STATES.get(server);return s==null?Map.of("started",false):Map.of("started",true,"upgraded",s.upgraded,"deferred",s.deferred,"changed",s.totalChanged,"preserved",s.totalPreserved,"queued",s.queue.size(),"active",s.active!=null||s.loading!=null,"completed_this_session",s.checkedThisSession.size());}
	private AncientRockRuinUpgrade(){}
}
