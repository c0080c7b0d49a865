/*
 * Checks edge cases of Wasteland gateway frames in the overworld and reports each result through
 * the caller's check callback. It builds the largest and smallest accepted frames and confirms
 * that find detects their exact size, confirms that the constructor rejects sizes just outside
 * those limits, and tests that build and fill change nothing when they fail. It then breaks the
 * first saved overworld gateway and confirms that its frame is no longer found and that no portal
 * blocks remain. Blocks are placed with UPDATE_CLIENTS, so neighbor updates happen only where the level
 * triggers them itself.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

final class NativeGatewayBoundaryChecks {
    static void run(MinecraftServer server,ServerPlayer player,BiConsumer<String,Boolean> check){
        ServerLevel level=server.overworld();BlockPos base=new BlockPos(8,260,8);
        for(int[] size:List.of(new int[]{2,3},new int[]{21,21})){
            NativeWastelandFrame frame=new NativeWastelandFrame(base,Direction.Axis.X,size[0],size[1]);
            // Portal blocks from the plan are replaced with air, so find must recognize the frame
            // from its border blocks alone.
            frame.plan(false).forEach((pos,state)->level.setBlock(pos,state.is(NativeWasteland.PORTAL.get())?Blocks.AIR.defaultBlockState():state,Block.UPDATE_CLIENTS));
            NativeWastelandFrame found=NativeWastelandFrame.find(level,base,Direction.Axis.X,false);
            check.accept("physical_frame_boundary_"+size[0]+"x"+size[1],found!=null&&found.width()==size[0]&&found.height()==size[1]);
            frame.plan(false).keySet().forEach(pos->level.setBlock(pos,Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS));
        }
        for(int[] size:List.of(new int[]{1,3},new int[]{22,3},new int[]{2,2},new int[]{2,22})){
            // Each of these sizes must make the constructor throw IllegalArgumentException; any
            // other exception escapes run.
            boolean invalid=false;try{new NativeWastelandFrame(base,Direction.Axis.X,size[0],size[1]);}catch(IllegalArgumentException expected){invalid=true;}
            check.accept("invalid_frame_rejected_"+size[0]+"x"+size[1],invalid);
        }
        NativeWastelandFrame collision=new NativeWastelandFrame(base,Direction.Axis.X,2,3);BlockPos inside=collision.at(1,1);
        // A chest holding 3 diamonds occupies an interior cell, giving build a block entity it
        // must not overwrite.
        level.setBlock(inside,Blocks.CHEST.defaultBlockState(),Block.UPDATE_CLIENTS);ChestBlockEntity chest=(ChestBlockEntity)level.getBlockEntity(inside);chest.setItem(0,new ItemStack(Items.DIAMOND,3));
        LinkedHashMap<BlockPos,BlockState> before=new LinkedHashMap<>();collision.plan(false).keySet().forEach(pos->before.put(pos,level.getBlockState(pos)));
        // build must fail as a whole: every planned position keeps its earlier state, and the same
        // chest instance keeps its stack.
        check.accept("native_gateway_build_rejects_existing_block_entity_atomically",!collision.build(level,player,false,player.getMainHandItem())
            &&before.entrySet().stream().allMatch(e->level.getBlockState(e.getKey()).equals(e.getValue()))
            &&level.getBlockEntity(inside)==chest&&chest.getItem(0).is(Items.DIAMOND)&&chest.getItem(0).getCount()==3);
        level.setBlock(inside,Blocks.AIR.defaultBlockState(),Block.UPDATE_CLIENTS);
        WorldBorder border=level.getWorldBorder();double x=border.getCenterX(),z=border.getCenterZ(),size=border.getSize();
        // A border of size 2 centered on the origin leaves the frame at x 8, z 8 outside it. The
        // finally block restores the earlier center and size even if a check throws.
        try{border.setCenter(0,0);border.setSize(2);
            check.accept("world_border_denies_native_fill_without_partial_portal",!collision.fill(level,player,player.getMainHandItem())
                &&collision.plan(false).keySet().stream().noneMatch(pos->level.getBlockState(pos).is(NativeWasteland.PORTAL.get())));
        }finally{border.setCenter(x,z);border.setSize(size);}
        // Requires at least one stored gateway in this dimension from earlier setup; otherwise
        // orElseThrow ends the run.
        NativeWastelandFrame stored=NativeWastelandGateways.store(server).gates().stream().filter(gate->gate.dimension().equals(level.dimension().identifier().toString())).findFirst().orElseThrow().frame();
        // Breaks the frame block in column 0 at row height, one row above the interior cells
        // scanned below, using a real block destroy so neighbor updates happen.
        level.destroyBlock(stored.at(0,stored.height()),false);
        check.accept("broken_saved_frame_is_invalid",NativeWastelandFrame.find(level,stored.bottom(),stored.axis(),true)==null);
        // Every interior cell must have lost its portal block.
        boolean neighbor=true;for(int i=0;i<stored.width();i++)for(int j=0;j<stored.height();j++)neighbor&=!level.getBlockState(stored.at(i,j)).is(NativeWasteland.PORTAL.get());
        check.accept("native_neighbor_updates_remove_broken_portal",neighbor);
    }
    private NativeGatewayBoundaryChecks(){}
}
