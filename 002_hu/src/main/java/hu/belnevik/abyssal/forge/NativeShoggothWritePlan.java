/*
 * Collects block writes keyed by position and applies them only after checking the whole batch.
 * Every target must be inside the height range, in a loaded and writable chunk within the border,
 * and not on a block entity. The padded area around the plan must also pass the protected-volume,
 * Fnar and structure checks. Either every write is issued or none is.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class NativeShoggothWritePlan {
    /**
     * Insertion order is the order apply writes in. A repeated position replaces the state but
     * keeps its original slot.
     */
    public final Map<BlockPos,BlockState> writes=new LinkedHashMap<>();

    /**
     * Stores an immutable copy, so a mutable position the caller reuses cannot change the key
     * afterwards.
     */
    public void put(BlockPos pos, BlockState state){writes.put(pos.immutable(),state);}

    /**
     * Returns the tight inclusive box over all targets. For example, writes at (0,64,0) and
     * (3,70,-2) give min (0,64,-2) and max (3,70,0).
     */
    public BoundingBox bounds(){
        if(writes.isEmpty()) throw new IllegalStateException("empty write plan");
        int ax=Integer.MAX_VALUE,ay=ax,az=ax,bx=Integer.MIN_VALUE,by=bx,bz=bx;
        for(BlockPos p:writes.keySet()){
            ax=Math.min(ax,p.getX());ay=Math.min(ay,p.getY());az=Math.min(az,p.getZ());
            bx=Math.max(bx,p.getX());by=Math.max(by,p.getY());bz=Math.max(bz,p.getZ());
        }
        return new BoundingBox(ax,ay,az,bx,by,bz);
    }

    public boolean allowed(WorldGenLevel world) {
        if(writes.isEmpty()) return false;
        // The whole plan must fit within the world's height range.
        BoundingBox plan=bounds();
        if(plan.minY()<world.getMinY()||plan.maxY()>world.getMaxY()) return false;
        // Every target must be in a present, writable chunk inside the border and must not hold a block entity.
        for(BlockPos p:writes.keySet()) if(!world.hasChunk(Math.floorDiv(p.getX(),16),Math.floorDiv(p.getZ(),16))
            || (world instanceof WorldGenRegion r && !r.ensureCanWrite(p))
            || !world.getWorldBorder().isWithinBounds(p) || world.getBlockState(p).hasBlockEntity()) return false;
        // Pads the plan by 8 blocks on every side for the loaded-chunk and protection checks.
        BoundingBox box=new BoundingBox(plan.minX()-8,plan.minY()-8,plan.minZ()-8,plan.maxX()+8,plan.maxY()+8,plan.maxZ()+8);
        // Only on the server thread, with every chunk covered by the padded box already loaded.
        if(!(world instanceof ServerLevel server)||!server.getServer().isSameThread()) return false;
        // Every chunk touched by the padded box must already be loaded.
        for(int x=Math.floorDiv(box.minX(),16);x<=Math.floorDiv(box.maxX(),16);x++)for(int z=Math.floorDiv(box.minZ(),16);z<=Math.floorDiv(box.maxZ(),16);z++)if(server.getChunkSource().getChunkNow(x,z)==null)return false;
        // Any failure in the protection checks rejects the plan.
        try{return !NativeProtectedOreFeature.protectedVolume(world,box)
            && !NativeShoggothFnarGuard.conflict(server,box) && !NativeShoggothStructureGuard.conflicts(server,box);}
        catch(RuntimeException ignored){return false;}
    }

    public boolean apply(WorldGenLevel world){
        if(!allowed(world)) return false;
        // UPDATE_CLIENTS sends each change to clients without neighbour updates. Nothing is written unless
        // allowed passed.
        for(var e:writes.entrySet()) world.setBlock(e.getKey(),e.getValue(),Block.UPDATE_CLIENTS);
        return true;
    }
}
