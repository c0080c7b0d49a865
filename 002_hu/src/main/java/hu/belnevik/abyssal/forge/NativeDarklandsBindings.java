/*
 * Turns a block source and field name plus optional numeric metadata into current block states,
 * and writes a Darklands tree or a shrine into a NativeDarklandsLayoutPlan. state() maps the pair
 * to a namespaced id, resolves it through nativeState, then applies metadata-driven properties
 * through prop. The tree and shrine builders read and write only through the plan. The shrine
 * records idol positions with plan.chargedIdol, which are later charged through chargeIdol. The
 * dread flag switches soil and grass checks to dreadlands blocks, and the shrine template is the
 * "nbt" object of the JSON root given at construction.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeDarklandsBindings implements NativeDarklandsLayoutPlan.Bindings {
	private final boolean dread;
	/**
	 * Holds the "palette" and "blocks" arrays, read again on every shrine placement and never
	 * modified.
	 */
	private final JsonObject shrine;

	public NativeDarklandsBindings(boolean dread, JsonObject root) {
		this.dread=dread;
		shrine=Objects.requireNonNull(root).getAsJsonObject("nbt");
	}

	/**
	 * Throws on any id absent from the block registry. Otherwise it returns the block's default
	 * state, which prop calls then adjust.
	 */
	static BlockState nativeState(String id) {
		var identifier=Identifier.parse(id);
		if(!BuiltInRegistries.BLOCK.containsKey(identifier))
			throw new IllegalStateException("Missing ORIGINAL Darklands block "+id);
		return BuiltInRegistries.BLOCK.getValue(identifier).defaultBlockState();
	}

	@Override
	public BlockState state(String source, String field, Integer meta) {
		String fullId;
		// Vanilla fields become lowercase paths, except for three renamed ones. For example,
		// "STONE" becomes minecraft:stone and "GRASS" becomes minecraft:grass_block.
		if(source.equals("Blocks")) {
			var path=switch(field) {
				case "GRASS"->"grass_block";
				case "PLANKS"->"oak_planks";
				case "WOOL"->"white_wool";
				default->field.toLowerCase(Locale.ROOT);
			};
			fullId="minecraft:"+path;
		} else if(source.equals("ACBlocks")) {
			var path=BLOCK_NAMES.get(field);
			if(path==null) throw new IllegalStateException("Unmapped upstream field "+field);
			fullId="abyssalcraft:"+path;
		} else throw new IllegalArgumentException(source);
		var state=nativeState(fullId);
		// A null meta keeps the default state. Otherwise the cases are tried in order (slab,
		// stairs, ladder, redstone torch, wool, wood), and any other field accepts only meta 0.
		if(meta==null) return state;
		// Bit 8 picks the upper slab: meta 8 gives top and meta 0 gives bottom.
		if(field.endsWith("_slab"))
			return prop(state,"type",(meta&8)==0?"bottom":"top");
		// The low two bits index east, west, south and north, and bit 4 selects the top half. Meta
		// 6 gives facing south, half top.
		if(field.endsWith("_stairs"))
			return prop(prop(state,"facing",new String[]{"east","west","south","north"}[meta&3]),
					"half",(meta&4)==0?"bottom":"top");
		if(field.equals("LADDER"))
			return prop(state,"facing",switch(meta) {
				case 2->"north";
				case 3->"south";
				case 4->"west";
				case 5->"east";
				default->throw new IllegalArgumentException("ladder meta "+meta);
			});
		// Meta 5 keeps the standing torch. Meta 1 to 4 switch to the wall torch facing east, west,
		// south or north, and anything else throws.
		if(field.equals("REDSTONE_TORCH")) {
			if(meta==5) return state;
			if(meta<1||meta>4) throw new IllegalArgumentException("torch meta "+meta);
			return prop(nativeState("minecraft:redstone_wall_torch"),"facing",switch(meta) {
				case 1->"east";
				case 2->"west";
				case 3->"south";
				default->"north";
			});
		}
		// Meta indexes the sixteen colours directly, so 14 gives red_wool. Values outside 0 to 15
		// throw ArrayIndexOutOfBoundsException.
		if(field.equals("WOOL"))
			return nativeState("minecraft:"+new String[]{"white","orange","magenta","light_blue",
					"yellow","lime","pink","gray","light_gray","cyan","purple","blue","brown",
					"green","red","black"}[meta]+"_wool");
		// Meta 12 returns the dltwood or dltwood2 block, chosen by the _2 suffix. Otherwise bits 4
		// and 8 pick the axis: 0 gives y, 4 gives x and 8 gives z. Meta 13 to 15 throw, because
		// meta&12 is 12 there.
		if(field.startsWith("darklands_oak_wood")) {
			if(meta==12) return nativeState("abyssalcraft:"+(field.endsWith("_2")?"dltwood2":"dltwood"));
			return prop(state,"axis",switch(meta&12) {
				case 0->"y";
				case 4->"x";
				case 8->"z";
				default->throw new IllegalArgumentException();
			});
		}
		if(meta==0) return state;
		throw new IllegalStateException("Unmapped source metadata "+field+":"+meta);
	}

	static BlockState prop(BlockState state, String name, String value) {
		return NativeDarklandsLayoutPlan.property(state,name,value);
	}

	/**
	 * Vanilla grass always counts, and dreadgrass counts only when dread is set.
	 */
	@Override public boolean grass(BlockState state) {
		return state.is(Blocks.GRASS_BLOCK)
				||dread&&state.is(nativeState("abyssalcraft:dreadgrass").getBlock());
	}
	@Override public boolean dreadlands() { return dread; }

	/**
	 * About one trunk block in ten uses the _2 variant. Meta null keeps the default axis, and 12
	 * gives the wood block.
	 */
	private BlockState log(RandomSource source, Integer meta) {
		return state("ACBlocks",source.nextInt(10)==0?"darklands_oak_wood_2":"darklands_oak_wood",meta);
	}

	/**
	 * Draws height 9 to 11, spread 0 to 2 and 4 to 11 branches before checking the soil, so the
	 * random source advances even when nothing is placed. The block below must be dirt, grass, or
	 * (in dread mode) dreaddirt, and y must stay below 256 minus height minus 1. For example,
	 * height 10 needs y below 245.
	 */
	@Override
	public void appendOriginalTree(NativeDarklandsLayoutPlan plan, RandomSource source, BlockPos pos) {
		int x=pos.getX(), y=pos.getY(), z=pos.getZ();
		int height=source.nextInt(3)+9;
		int spread=source.nextInt(3);
		int branches=source.nextInt(8)+4;
		var state=plan.read(pos.below());
		if(!(state.is(Blocks.DIRT)||dread&&state.is(nativeState("abyssalcraft:dreaddirt").getBlock())
				||grass(state))||y>=256-height-1) return;
		// The soil becomes plain dirt or dreaddirt. The trunk then fills y to y+height-1, with one
		// leaf block on top at y+height.
		plan.put(pos.below(),dread?nativeState("abyssalcraft:dreaddirt"):Blocks.DIRT.defaultBlockState(),3);
		for(int i=0;i<height;i++) plan.put(new BlockPos(x,y+i,z),log(source,null),3);
		plan.put(new BlockPos(x,y+height,z),state("ACBlocks","darklands_oak_leaves",null),3);
		// These are the x,z offset pairs for east, south, west and north.
		int[] dirs={1,0,0,1,-1,0,0,-1};
		// Each side gets a column running from a random height of y to y+2 down to y, and its
		// topmost block uses meta 12.
		for(int i=0;i<4;i++) {
			int branchY=source.nextInt(3)+y;
			int startY=branchY;
			while(branchY>y-1) {
				plan.put(new BlockPos(x+dirs[i*2],branchY,z+dirs[i*2+1]),
						log(source,startY==branchY?12:null),3);
				branchY--;
			}
		}
		// Branches are spaced by an integer step of 360/branches degrees, starting at a random
		// angle below one step; 7 branches give a 51° step. Each branch goes six blocks outward,
		// starting from height−2 less up to spread and rising half a block per step. A leaf is
		// added above any branch block where the plan reads air.
		int angle=source.nextInt((int)(360f/branches));
		for(int i=0;i<branches;i++) {
			float distance=0f;
			float h=height-source.nextFloat()*spread-2f;
			angle+=(int)(360f/branches);
			float cos=(float)Math.cos(angle*Math.PI/180);
			float sin=(float)Math.sin(angle*Math.PI/180);
			while(distance<6f) {
				distance++;
				h+=.5f;
				var pos2=new BlockPos(x+(int)(distance*cos),y+(int)h,z+(int)(distance*sin));
				plan.put(pos2,log(source,12),3);
				if(plan.read(pos2.above()).isAir())
					plan.put(pos2.above(),state("ACBlocks","darklands_oak_leaves",null),3);
			}
		}
	}

	/**
	 * Places each template block at pos plus its offset, renames the chiseled brick id, skips
	 * structure_void and applies palette properties one by one. A structure_block entry must carry
	 * nbt metadata "idol" or the method throws. Those markers get idol_of_fading only after the
	 * whole template is placed, and each is queued for a charge of 1000.
	 */
	@Override
	public void appendOriginalDarkShrine(NativeDarklandsLayoutPlan plan, BlockPos pos) {
		var palette=shrine.getAsJsonArray("palette");
		var idols=new ArrayList<BlockPos>();
		for(var element:shrine.getAsJsonArray("blocks")) {
			var node=element.getAsJsonObject();
			var offset=node.getAsJsonArray("pos");
			var world=pos.offset(offset.get(0).getAsInt(),offset.get(1).getAsInt(),offset.get(2).getAsInt());
			var paletteNode=palette.get(node.get("state").getAsInt()).getAsJsonObject();
			var name=paletteNode.get("Name").getAsString();
			if(name.equals("abyssalcraft:chiseled_darkstone_brick"))
				name="abyssalcraft:darkstone_brick_chiseled";
			if(name.equals("minecraft:structure_void")) continue;
			if(name.equals("minecraft:structure_block")) {
				if(!node.has("nbt")||!node.getAsJsonObject("nbt").get("metadata").getAsString().equals("idol"))
					throw new IllegalStateException("Unexpected original marker");
				idols.add(world);
				continue;
			}
			var state=nativeState(name);
			if(paletteNode.has("Properties"))
				for(var property:paletteNode.getAsJsonObject("Properties").entrySet())
					state=prop(state,property.getKey(),property.getValue().getAsString());
			plan.put(world,state,2);
		}
		for(var marker:idols) {
			plan.put(marker,state("ACBlocks","idol_of_fading",null),2);
			plan.chargedIdol(marker,1000);
		}
	}

	/**
	 * The result follows the presence of NativeDarklandsIdol.TYPE.
	 */
	@Override public boolean supportsChargedIdol() { return NativeDarklandsIdol.TYPE.isPresent(); }

	/**
	 * Accepts only an energy of exactly 1000, and only where an idol entity already exists.
	 * Anything else throws.
	 */
	@Override
	public void chargeIdol(WorldGenLevel level, BlockPos pos, int energy) {
		if(energy!=1000||!(level.getBlockEntity(pos) instanceof NativeDarklandsIdol.Entity entity))
			throw new IllegalStateException("Missing original IdolOfFading entity at "+pos);
		entity.addEnergy(energy);
	}

	/**
	 * Maps mod field names to registry paths under the abyssalcraft namespace. A field missing
	 * here makes state() throw.
	 */
	private static final Map<String,String> BLOCK_NAMES=Map.ofEntries(
			Map.entry("darkstone","darkstone"), Map.entry("darkstone_brick","darkstone_brick"),
			Map.entry("chiseled_darkstone_brick","darkstone_brick_chiseled"),
			Map.entry("cracked_darkstone_brick","cracked_darkstone_brick"),
			Map.entry("darkstone_cobblestone","darkstone_cobble"),
			Map.entry("darkstone_brick_slab","darkbrickslab1"),
			Map.entry("darkstone_cobblestone_slab","darkcobbleslab1"),
			Map.entry("darkstone_brick_stairs","dbstairs"),
			Map.entry("darkstone_cobblestone_stairs","dcstairs"),
			Map.entry("darkstone_cobblestone_wall","dscwall"),
			Map.entry("glowing_darkstone_bricks","dsglow"),
			Map.entry("shoggoth_ooze","shoggothooze"), Map.entry("monolith_stone","monolithstone"),
			Map.entry("monolith_pillar","monolithpillar"), Map.entry("darklands_oak_wood","dltlog"),
			Map.entry("darklands_oak_wood_2","dltlog2"), Map.entry("darklands_oak_leaves","dltleaves"),
			Map.entry("dreadlands_grass","dreadgrass"), Map.entry("dreadlands_dirt","dreaddirt"),
			Map.entry("idol_of_fading","idol_of_fading"), Map.entry("cthulhu_statue","cthulhustatue"),
			Map.entry("hastur_statue","hasturstatue"), Map.entry("jzahar_statue","jzaharstatue"),
			Map.entry("azathoth_statue","azathothstatue"), Map.entry("nyarlathotep_statue","nyarlathotepstatue"),
			Map.entry("yog_sothoth_statue","yogsothothstatue"), Map.entry("shub_niggurath_statue","shubniggurathstatue"));
}
