/*
 * Audits the integration's native registry rows and its three molten metal fluids against a
 * manifest bundled on the classpath, and records them in the shared audit. bind checks the engine
 * sources and the metal family, then calls rows once per registry section, with every section
 * writing into one JSON object. After that it checks each metal's block, fluid and bucket wiring
 * and adds graph edges for each metal. It hashes the object into the audit fingerprints and
 * returns a check that the captured state still holds.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.welvadex.acintegration.ACIntegration;
import com.welvadex.acintegration.MoltenMetals;

import dev.torretec.forgeweave.casting.CastingRecipe;
import dev.torretec.forgeweave.material.Material;
import dev.torretec.forgeweave.modifier.ModifierRecipe;
import dev.torretec.forgeweave.recipe.MeltingRecipe;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.ForgeFlowingFluid;

final class ACIntegrationEconomy {
    static void require(boolean c, String m) { AbyssalCraftingEconomy.require(c,m); }
    /**
     * Only entries in the acintegration namespace are examined, and each one must have a manifest
     * row under the same id. When the integration is disabled, enabled is false, so any such entry
     * fails at once.
     */
    static <T> void rows(PackRecipeAudit a, JsonObject manifest, JsonObject out, String section, ResourceKey<? extends Registry<T>> key, Codec<T> codec, boolean enabled) {
        Registry<T> registry = a.server.registryAccess().lookupOrThrow(key); JsonObject expected = manifest.getAsJsonObject(section); TreeSet<String> actual = new TreeSet<>(); JsonObject actualOut = new JsonObject();
        for (Map.Entry<ResourceKey<T>, T> e : registry.entrySet()) if (e.getKey().identifier().getNamespace().equals("acintegration")) {
            String id = e.getKey().identifier().toString(); actual.add(id); require(enabled && expected.has(id), "Unexpected ACI registry row "+section+"/"+id);
            // The manifest row is parsed and re-encoded through the same codec before the
            // comparison, so defaults and field order are normalized on both sides. A row that
            // cannot be parsed or encoded throws from getOrThrow instead of reporting a mismatch.
            // The live encoding, not the manifest text, is what goes into the output.
            T parsed = codec.parse(a.ops, expected.get(id)).getOrThrow(); JsonElement round = codec.encodeStart(a.ops, parsed).getOrThrow(); JsonElement live = codec.encodeStart(a.ops, e.getValue()).getOrThrow(); require(PackRecipeAudit.canonical(round).equals(PackRecipeAudit.canonical(live)), "Actual native ACI codec row differs "+section+"/"+id); actualOut.add(id, live);
        }
        // This checks the id set the other way round: extra live rows already failed inside the
        // loop, and this catches manifest rows that are missing from the registry. When disabled,
        // the namespace must be empty. The row count is stored under acintegration_native_ plus
        // the section name.
        require(actual.equals(enabled ? expected.keySet() : Set.<String>of()), "Missing/extra actual ACI "+section+" domain "+actual); out.add(section,actualOut); a.registries.put("acintegration_native_"+section,actual.size());
    }
    static BooleanSupplier bind(PackRecipeAudit a) {
        // The metal list is copied so the returned supplier can detect a later change to
        // MoltenMetals.ALL. The materials are compared as a set, so their order does not matter,
        // but there must be exactly three.
        AbyssalCraftingEconomy.verifySources(); AbyssalFluidEconomy.verifyEngine(); boolean enabled=ACIntegration.ENABLED.get(); List<MoltenMetals.Metal> metals=List.copyOf(MoltenMetals.ALL); ResourceManager manager=a.server.getResourceManager(); Set<String> materials=Set.of("abyssalnite","refined_coralium","dreadium"); require(metals.size()==3 && metals.stream().map(MoltenMetals.Metal::material).collect(Collectors.toSet()).equals(materials),"Changed real ACI material family");
        // The manifest is read as UTF-8, and a read or parse failure is rethrown as
        // IllegalStateException with the cause attached.
        JsonObject manifest; try (InputStream in=ACIntegrationEconomy.class.getResourceAsStream("/lootbags/ac-aci-domain.json")) { require(in!=null,"Missing ACI source-domain manifest"); manifest=JsonParser.parseString(new String(in.readAllBytes(),StandardCharsets.UTF_8)).getAsJsonObject(); } catch(Exception e){throw new IllegalStateException("ACI source-domain manifest",e);}
        JsonObject out=new JsonObject(); out.addProperty("native_enabled",enabled); rows(a,manifest,out,"material",Material.REGISTRY,Material.CODEC,enabled); rows(a,manifest,out,"casting_recipe",CastingRecipe.REGISTRY,CastingRecipe.CODEC,enabled); rows(a,manifest,out,"melting_recipe",MeltingRecipe.REGISTRY,MeltingRecipe.CODEC,enabled); rows(a,manifest,out,"modifier_recipe",ModifierRecipe.REGISTRY,ModifierRecipe.CODEC,enabled);
        // Exact class checks reject subclasses, and the bucket, source and flowing fluid must all
        // point back at each other. Each of the 16 LEVEL values must yield this fluid, must be a
        // source only at level 0, and must not convert to a source at the overworld origin. Node
        // values use putIfAbsent, so values set earlier are kept.
        JsonArray fluids=new JsonArray(); for(MoltenMetals.Metal m:metals) { LiquidBlock block=(LiquidBlock)m.block().get(); ForgeFlowingFluid.Source source=(ForgeFlowingFluid.Source)m.source().get(); ForgeFlowingFluid.Flowing flowing=(ForgeFlowingFluid.Flowing)m.flowing().get(); BucketItem bucket=(BucketItem)m.bucket().get(); String blockId=BuiltInRegistries.BLOCK.getKey(block).toString(); String bucketId=PackRecipeAudit.id(bucket); String sourceNode="worldblock/"+blockId; String flowNode=sourceNode+"/flowing"; require(block.getClass()==LiquidBlock.class&&bucket.getClass()==BucketItem.class&&source.getClass()==ForgeFlowingFluid.Source.class&&flowing.getClass()==ForgeFlowingFluid.Flowing.class&&bucket.getFluid()==source&&source.getBucket()==bucket&&source.getFlowing()==flowing&&flowing.getSource()==source,"Changed ACI native fluid/bucket family "+m.material()); JsonArray states=new JsonArray(); for(int l:LiquidBlock.LEVEL.getPossibleValues()){FluidState s=block.defaultBlockState().setValue(LiquidBlock.LEVEL,l).getFluidState(); require(source.isSame(s.getType())&&s.isSource()==(l==0)&&!s.canConvertToSource(a.server.overworld(), BlockPos.ZERO),"Changed molten source/flow state "+m.material()+"/"+l); JsonObject st=new JsonObject(); st.addProperty("level",l); st.addProperty("is_source",s.isSource()); states.add(st);} require(states.size()==16,"ACI native liquid states"); a.addState(new ItemStack(bucket)); a.graph.values.putIfAbsent(sourceNode,1_000_000L); a.graph.values.putIfAbsent(flowNode,1_000_000L);
            // Bucket placement, source pickup and retained source-to-flow edges for each molten metal.
            a.graph.add("acintegration/bucket-place/"+m.material(),List.of(PackRecipeAudit.one(bucketId,1)),List.of(PackRecipeAudit.one("minecraft:bucket",1),PackRecipeAudit.one(sourceNode,1))); a.graph.add("acintegration/bucket-pickup-source/"+m.material(),List.of(PackRecipeAudit.one("minecraft:bucket",1),PackRecipeAudit.one(sourceNode,1)),List.of(PackRecipeAudit.one(bucketId,1))); a.graph.add("acintegration/retained-source-flow/"+m.material(),List.of(PackRecipeAudit.one(sourceNode,1)),List.of(PackRecipeAudit.one(sourceNode,1),PackRecipeAudit.one(flowNode,1))); JsonObject r=new JsonObject(); r.addProperty("material",m.material()); r.addProperty("fluid_node",PackRecipeAudit.fluid(BuiltInRegistries.FLUID.getKey(source).toString())); r.addProperty("source_world_node",sourceNode); r.addProperty("flow_world_node",flowNode); r.addProperty("bucket",bucketId); r.add("native16_states",states); fluids.add(r);}
        // The fingerprint covers everything in out, so a change in any row, flag or fluid state
        // changes it. The supplier compares the resource manager by identity, so a reload that
        // replaces it makes the check false. Any throwable also yields false.
        out.add("three_native_fluid_families",fluids); a.dataFingerprints.put("acintegration/native97_and_fluid_closure",PackRecipeAudit.jsonHash(out)); a.notes.add("ACI97 exact source rows normalized by actual native registry CODECs, compared to live registry values and bound to existing shared Forgeweave material/part/shard/melting/casting/meltback/modifier graph. Three real molten families retain nine bucket/source/flow edges. ENABLED config captured and guarded, never changed. Dynamic native container fill/drain belongs to shared Forgeweave adapter, not a new transfer implementation."); return ()-> { try { return enabled==ACIntegration.ENABLED.get() && metals.equals(MoltenMetals.ALL) && manager==a.server.getResourceManager(); } catch(Throwable t){return false;} };
    }
}
