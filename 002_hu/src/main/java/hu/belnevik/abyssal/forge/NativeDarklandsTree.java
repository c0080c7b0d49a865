/*
 * Grows a large darklands tree in the overworld. plan turns the random source into an ordered map
 * from positions to block states, and bounds gives that map's box. place checks the soil, the
 * build height, protected volumes and every target block before writing anything, so the tree is
 * placed whole or not at all.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record NativeDarklandsTree(float chance) implements Feature {
    /**
     * chance must lie in 0..1 and defaults to 1. place rejects when nextFloat() >= chance, so a
     * chance of 0 never places.
     */
    public static final MapCodec<NativeDarklandsTree> CODEC = Codec.floatRange(0f,1f).optionalFieldOf("chance",1f).xmap(NativeDarklandsTree::new,NativeDarklandsTree::chance);
    public MapCodec<NativeDarklandsTree> codec(){return CODEC;}
    /**
     * One draw in ten uses the LOG2/WOOD2 variant; top selects the wood form over the log.
     */
    private static BlockState log(RandomSource random,boolean top){
        return (random.nextInt(10)==0?(top?NativeDarklands.WOOD2:NativeDarklands.LOG2):(top?NativeDarklands.WOOD:NativeDarklands.LOG)).get().defaultBlockState();
    }
    public static LinkedHashMap<BlockPos,BlockState> plan(RandomSource random,BlockPos origin){
        // height is 9..11, leaveheight is 0..2 and branches is 4..11.
        int x=origin.getX(),y=origin.getY(),z=origin.getZ(),height=random.nextInt(3)+9,leaveheight=random.nextInt(3),branches=random.nextInt(8)+4;
        LinkedHashMap<BlockPos,BlockState> result=new LinkedHashMap<>();
        BlockState leaf=NativeDarklands.LEAVES.get().defaultBlockState().setValue(LeavesBlock.DISTANCE,1);
        // The dirt under the origin is the one position place exempts from the replaceability
        // check.
        result.put(origin.below(),Blocks.DIRT.defaultBlockState());
        for(int i=0;i<height;i++)result.put(origin.above(i),log(random,false));
        result.put(origin.above(height),leaf);
        // Pairs of x,z offsets: east, south, west, north.
        int[]offsets={1,0,0,1,-1,0,0,-1};
        for(int t=0;t<4;t++){
            // Each of the four buttress columns rises from y to a top of y..y+2, and its top block
            // is wood.
            int top=random.nextInt(3)+y;
            for(int sy=top;sy>y-1;sy--)result.put(new BlockPos(x+offsets[t*2],sy,z+offsets[t*2+1]),log(random,sy==top));
        }
        // The start angle is below one step. With 4 branches the step is 90 degrees and the start
        // is 0..89.
        int direction=random.nextInt((int)(360f/branches));
        for(int b=0;b<branches;b++){
            float rx,rz,hd=height-random.nextFloat()*leaveheight-2;
            direction+=(int)(360f/branches); rx=(float)Math.cos(direction*Math.PI/180); rz=(float)Math.sin(direction*Math.PI/180);
            // Each branch climbs 0.5 per step over 6 steps outward, and the int casts truncate
            // toward zero. put lets later logs overwrite earlier entries, while putIfAbsent keeps
            // leaves from replacing logs.
            for(int c=1;c<=6;c++){hd+=0.5f;BlockPos p=new BlockPos(x+(int)(c*rx),y+(int)hd,z+(int)(c*rz)); result.put(p,log(random,true)); result.putIfAbsent(p.above(),leaf);}
        }
        return result;
    }
    public static BoundingBox bounds(Map<BlockPos,BlockState>plan){return BoundingBox.encapsulatingPositions(plan.keySet()).orElseThrow();}
    @Override public boolean place(WorldGenLevel world,ChunkGenerator generator,RandomSource random,BlockPos origin){
        if(!world.getLevel().dimension().equals(Level.OVERWORLD)||random.nextFloat()>=chance)return false;
        BlockState soil=world.getBlockState(origin.below());
        if(!soil.is(Blocks.DIRT)&&!soil.is(Blocks.GRASS_BLOCK)&&!soil.is(Blocks.COARSE_DIRT)&&!soil.is(Blocks.PODZOL)&&!soil.is(Blocks.MYCELIUM))return false;
        Map<BlockPos,BlockState>plan=plan(random,origin); BoundingBox box=bounds(plan);
        // The whole box must fit between the world's min and max height and must not overlap a
        // protected volume.
        if(box.minY()<world.getMinY()||box.maxY()>world.getMaxY()||NativeDarklandsProtection.protectedVolume(world,box))return false;
        for(var e:plan.entrySet()){
            BlockPos p=e.getKey();
            if(!world.ensureCanWrite(p)||world.getBlockEntity(p)!=null)return false;
            // Every other target must be air, leaves, this mod's sapling, or a replaceable block
            // holding no fluid.
            if(!p.equals(origin.below())){BlockState old=world.getBlockState(p);if(!(old.isAir()||old.is(BlockTags.LEAVES)||old.is(NativeDarklands.SAPLING.get())||(old.canBeReplaced()&&old.getFluidState().isEmpty())))return false;}
        }
        // UPDATE_ALL both notifies neighbours and sends the change to clients.
        for(var e:plan.entrySet())world.setBlock(e.getKey(),e.getValue(),Block.UPDATE_ALL);
        return true;
    }
}
