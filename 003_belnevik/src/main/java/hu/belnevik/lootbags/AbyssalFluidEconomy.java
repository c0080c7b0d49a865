/*
 * Checks that the Coralium liquid keeps one source state and fifteen flowing states, then records
 * how it converts into graph edges. First, `verifyEngine` compares the bytes of a fixed set of
 * engine classes with hashes from a bundled JSON resource. Next, `bind` checks the exact classes
 * and cross-links of the registered block, stone, source fluid, flowing fluid and bucket. It then
 * walks every `LEVEL` value of the block, requiring that level 0 alone is the source and that no
 * level can renew a source. It adds five conversion edges to `audit.graph` and stores a hashed
 * seal of the observed states in `audit.dataFingerprints`.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeCoraliumMaterialStone;
import hu.belnevik.abyssal.forge.NativeWasteland;
import hu.belnevik.abyssal.forge.NativeWastelandFluidType;
import hu.belnevik.abyssal.forge.NativeWastelandLiquid;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;

// Coralium source/flow contract: the liquid block's 16 LEVEL states map to the
// source and flowing node ids, bucket pickup targets only the source, a retained
// source spreads flow, and cstone grows from either form.
final class AbyssalFluidEconomy {
    /**
     * Graph node ids. The source and the flowing form are separate nodes, so the pickup edge below
     * can consume only the source.
     */
    static final String SOURCE = "worldblock/abyssalcraft:cwater";
    static final String FLOW = "worldblock/abyssalcraft:cwater/flowing";
    static final String STONE = "worldblock/abyssalcraft:cstone";
    static final String BUCKET = "abyssalcraft:coralium_bucket";
    static final String EMPTY = "minecraft:bucket";

    static void require(boolean condition, String message) {
        AbyssalCraftingEconomy.require(condition, message);
    }

    /**
     * Each key in the pin object is a class-file path, resolved through `engineOwner`; its bytes
     * are hashed with `AbyssalCraftingEconomy.hash` and compared with the pinned string. Any
     * exception raised here is rethrown as one `IllegalStateException`, including a missing pin
     * resource, an IO error or an unknown key. An empty pin object passes without checking
     * anything.
     */
    static void verifyEngine() {
        try (InputStream in = AbyssalFluidEconomy.class
                .getResourceAsStream("/lootbags/ac-fluid-engine-pins.json")) {
            require(in != null, "Missing reviewed fluid engine pins");
            JsonObject pins = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : pins.entrySet()) {
                // The leading "/" makes the path absolute, and the resource is loaded through the
                // owner class, so the hashed bytes are the ones its loader serves.
                try (InputStream raw = engineOwner(entry.getKey())
                        .getResourceAsStream("/" + entry.getKey())) {
                    require(raw != null && AbyssalCraftingEconomy.hash(raw.readAllBytes())
                            .equals(entry.getValue().getAsString()), "Unreviewed raw source/flow engine class "
                                    + entry.getKey());
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("AC source/flow engine binding: " + ex, ex);
        }
    }

    /**
     * Unknown keys throw, so the pin file can only name these six classes. The name check then
     * ties each key to its class. For example, `FluidType.Properties` has the binary name
     * `net.minecraftforge.fluids.FluidType$Properties`, which becomes
     * `net/minecraftforge/fluids/FluidType$Properties.class` and must equal the key.
     */
    static Class<?> engineOwner(String entry) {
        Class<?> owner = switch (entry) {
            case "net/minecraft/world/level/block/LiquidBlock.class" -> LiquidBlock.class;
            case "net/minecraft/world/level/material/FlowingFluid.class" -> FlowingFluid.class;
            case "net/minecraft/world/item/BucketItem.class" -> BucketItem.class;
            case "net/minecraftforge/fluids/ForgeFlowingFluid.class" -> ForgeFlowingFluid.class;
            case "net/minecraftforge/fluids/FluidType.class" -> FluidType.class;
            case "net/minecraftforge/fluids/FluidType$Properties.class" -> FluidType.Properties.class;
            default -> throw new IllegalStateException("Unreviewed fluid engine resource owner " + entry);
        };
        require((owner.getName().replace('.', '/') + ".class").equals(entry),
                "Fluid engine owner/resource identity differs");
        return owner;
    }

    static void bind(PackRecipeAudit audit) {
        // Engine pins and the sources from `AbyssalCraftingEconomy` are checked before any
        // registered object is read or cast.
        verifyEngine();
        AbyssalCraftingEconomy.verifySources();
        LiquidBlock block = NativeWasteland.CORALIUM_BLOCK.get();
        Block stone = BuiltInRegistries.BLOCK.getValue(Identifier.parse("abyssalcraft:cstone"));
        FlowingFluid source = NativeWasteland.CORALIUM.get();
        FlowingFluid flowing = NativeWasteland.FLOWING_CORALIUM.get();
        Item bucket = NativeWasteland.CORALIUM_BUCKET.get();
        // The classes are compared with `==`, so a subclass of any expected type fails just as an
        // unrelated type would.
        require(block.getClass() == NativeWastelandLiquid.class
                && stone.getClass() == NativeCoraliumMaterialStone.class
                && bucket.getClass() == BucketItem.class,
                "Changed Coralium block/stone/bucket implementation");
        // Checks the links in both directions: bucket to source, source to bucket, source to
        // flowing and flowing to source. Each object must therefore belong to the same family.
        require(source.getClass() == ForgeFlowingFluid.Source.class
                && flowing.getClass() == ForgeFlowingFluid.Flowing.class
                && ((BucketItem) bucket).getFluid() == source
                && source.getBucket() == bucket
                && source.getFlowing() == flowing
                && flowing.getSource() == source,
                "Changed Coralium fluid identity family");
        require(BuiltInRegistries.BLOCK.getKey(block).toString().equals("abyssalcraft:cwater")
                && source.getFluidType().getClass() == NativeWastelandFluidType.class,
                "Wrong source block/fluid type");

        JsonArray rows = new JsonArray();
        int sources = 0;
        int flows = 0;
        // The loop runs only if the default state is at level 0. Otherwise it iterates an empty
        // list, counts nothing, and fails the exact-count check after the loop.
        for (int level : block.defaultBlockState().getValue(LiquidBlock.LEVEL).equals(0)
                ? LiquidBlock.LEVEL.getPossibleValues() : java.util.List.<Integer>of()) {
            BlockState state = block.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
            FluidState fluid = state.getFluidState();
            // The fluid state must be non-empty and of the same fluid, and it is a source exactly
            // when the level is 0.
            require(!fluid.isEmpty() && source.isSame(fluid.getType())
                    && fluid.isSource() == (level == 0), "Changed cwater source/flow state " + level);
            // Source renewal is probed once per level in the overworld at `BlockPos.ZERO`. A true
            // result at any level aborts `bind`, so no renewal edge is ever added.
            require(!fluid.canConvertToSource(audit.server.overworld(), BlockPos.ZERO),
                    "Coralium source renewal changed; bind actual engine/event producer before acceptance");
            if (level == 0) sources++;
            else flows++;
            JsonObject row = new JsonObject();
            row.addProperty("level", level);
            row.addProperty("is_source", fluid.isSource());
            row.addProperty("amount", fluid.getAmount());
            // Levels 1 to 15 all map to the single FLOW node, so the graph does not tell flowing
            // levels apart.
            row.addProperty("node", level == 0 ? SOURCE : FLOW);
            // `getOrThrow` makes a state that cannot be encoded abort `bind` rather than leave a
            // partial row.
            row.add("native_block_state", BlockState.CODEC.encodeStart(audit.ops, state).getOrThrow());
            rows.add(row);
        }
        // With `LEVEL` values 0 to 15 this gives one source and fifteen flows. Any other range or
        // mapping fails here.
        require(sources == 1 && flows == 15, "Expected exact native16 liquid LEVEL states");

        for (String node : java.util.List.of(SOURCE, FLOW, STONE)) {
            // `putIfAbsent` keeps any value already present, so 1,000,000 is only a default for
            // nodes that have none yet.
            audit.graph.values.putIfAbsent(node, 1_000_000L);
        }
        // Placing a bucket yields an empty bucket and one source. The matching pickup edge
        // consumes only SOURCE, so flow can never be turned back into a bucket.
        audit.graph.add("abyssal/coralium/bucket-place-source",
                java.util.List.of(PackRecipeAudit.one(BUCKET, 1)),
                java.util.List.of(PackRecipeAudit.one(EMPTY, 1), PackRecipeAudit.one(SOURCE, 1)));
        audit.graph.add("abyssal/coralium/bucket-pickup-source-only",
                java.util.List.of(PackRecipeAudit.one(EMPTY, 1), PackRecipeAudit.one(SOURCE, 1)),
                java.util.List.of(PackRecipeAudit.one(BUCKET, 1)));
        // SOURCE appears on both sides, so this edge creates FLOW without using up the source.
        audit.graph.add("abyssal/coralium/retained-source-spreads-flow",
                java.util.List.of(PackRecipeAudit.one(SOURCE, 1)),
                java.util.List.of(PackRecipeAudit.one(SOURCE, 1), PackRecipeAudit.one(FLOW, 1)));
        // One stone plus one unit of either fluid form gives two stones. The existing stone is
        // kept, and the fluid unit is spent.
        audit.graph.add("abyssal/cstone/random-growth-from-source",
                java.util.List.of(PackRecipeAudit.one(STONE, 1), PackRecipeAudit.one(SOURCE, 1)),
                java.util.List.of(PackRecipeAudit.one(STONE, 2)));
        audit.graph.add("abyssal/cstone/random-growth-from-flow",
                java.util.List.of(PackRecipeAudit.one(STONE, 1), PackRecipeAudit.one(FLOW, 1)),
                java.util.List.of(PackRecipeAudit.one(STONE, 2)));

        // The seal holds the encoded state rows and fixed description strings. Hashing it with
        // `jsonHash` means any change in the observed states or in the text changes the
        // fingerprint.
        JsonObject seal = new JsonObject();
        seal.add("actual_native_states", rows);
        seal.addProperty("growth_predicate",
                "same cwater block identity for every level; per-face random<0.3; existing stone retained");
        seal.addProperty("source_pickup",
                "pinned LiquidBlock.pickupBlock requires LEVEL0, removes block, returns fixed source bucket; no flowing pickup edge");
        seal.addProperty("source_renewal",
                "native type false; source-event string census separately retained, not a whole-program dispatch proof");
        seal.addProperty("zero_assignment",
                "none: FLOW<=0 follows retained-source edge; STONE<=FLOW follows growth; full graph POT solver must derive prices");
        audit.dataFingerprints.put("abyssal/coralium_source_flow_growth", PackRecipeAudit.jsonHash(seal));
        // Fixed counts that match the check above: 16 liquid states, and the two fluid forms that
        // stone growth accepts.
        audit.registries.put("abyssal_coralium_liquid_LEVEL_states", 16);
        audit.registries.put("abyssal_coralium_world_facets", 2);
        audit.notes.add("Coralium source/flow separated: bucket placement and source-only pickup; retained source spreads flow; cstone converts either level class. No item->1000mB flowing shortcut, RNG averaging, forced zero assignment or disabled growth. Native16 detached-state witnesses and exact engine pins; live world placement/random-tick and global POT gates remain separate.");
    }

}
