/*
 * Checks two added rituals, a gateway key craft and a boss summon, against their registered native
 * definitions, and adds their start and success edges to the audit graph. candidates builds one
 * deduplicated list of probe stacks. domain compares each offering requirement with an exact-item
 * requirement over every probe. bind pins each ritual's spec, runs the matcher against every
 * transmutation gem variant, and writes one JSON record per ritual into seal. It finishes with an
 * edge for the boss's default death drops.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import hu.belnevik.abyssal.forge.NativeRitualDefinition;
import hu.belnevik.abyssal.forge.NativeRitualIngredients;
import hu.belnevik.abyssal.forge.NativeRitualRegistry;
import hu.belnevik.abyssal.forge.NativeRitualSpec;
import hu.belnevik.abyssal.forge.NativeWasteland;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

final class AbyssalAddedRituals {
    /**
     * ENTITY is a graph node name rather than a registry id; it is the output of the summon
     * success edge and the input of the death edge.
     */
    static final String KEY = "abyssalcraft:asorah_gateway_key", SUMMON = "abyssalcraft:summon_asorah", ENTITY = "entity/abyssalcraft:dragonboss/ritual-native-default";
    static final Set<String> IDS = Set.of(KEY, SUMMON);
    static void require(boolean c, String m) { AbyssalCraftingEconomy.require(c, m); }
    static ItemStack item(String id) { return AbyssalCraftingEconomy.item(id); }
    /**
     * Empty stacks encode as JSON null, so a missing remainder still appears in the witnesses.
     */
    static JsonElement encode(PackRecipeAudit a, ItemStack e) { return e.isEmpty() ? JsonNull.INSTANCE : AbyssalCraftingEconomy.encode(a,e); }
    /**
     * The probes are every item as a plain stack, the stack returned by foreign, and damageable
     * items at damage 1, max minus 1 and max, plus the audit's component states and gems. Keys are
     * canonical encodings, so identical probes collapse and the order is fixed. For example, with
     * max damage 1 the values 1, 0 and 1 leave two entries.
     */
    static List<ItemStack> candidates(PackRecipeAudit a) { TreeMap<String,ItemStack> found=new TreeMap<>(); for(Item item:BuiltInRegistries.ITEM){ItemStack s=new ItemStack(item); if(s.isEmpty()) continue; add(a,found,s); add(a,found,AbyssalCraftingEconomy.foreign(s)); if(s.isDamageableItem()) for(int d:new int[]{1,Math.max(0,s.getMaxDamage()-1),s.getMaxDamage()}){ItemStack c=s.copy(); c.setDamageValue(d); add(a,found,c);}} for(ItemStack s:List.copyOf(a.componentStates)) add(a,found,s); for(ItemStack s:AbyssalCraftingEconomy.gems(a)) add(a,found,s); return List.copyOf(found.values()); }
    /**
     * The count is forced to 1 before encoding, so stacks that differ only in size share a key,
     * and the later one replaces the earlier.
     */
    static void add(PackRecipeAudit a, Map<String,ItemStack> out, ItemStack s){ if(!s.isEmpty()){ItemStack one=s.copyWithCount(1); out.put(PackRecipeAudit.canonical(encode(a,one)).toString(),one);}}
    private record Domain(EconomyGraph.Term input, EconomyGraph.Term remainder, JsonArray witnesses){}
    /**
     * A null remainder template means there is no remainder; otherwise a single item is returned.
     */
    static ItemStack remainder(ItemStack s){ItemStackTemplate r=s.getCraftingRemainder(); return r==null?ItemStack.EMPTY:r.create().copyWithCount(1);}
    /**
     * On every probe, the live requirement must agree with the exact-item requirement, and the
     * matcher must leave the probe unchanged. The matching probes form one input term of
     * alternatives and their remainders form another, which is null when no probe leaves a
     * remainder. At least one probe must match.
     */
    static Domain domain(PackRecipeAudit a, NativeRitualIngredients.Requirement actual, String id, boolean nbt, boolean wildcard, List<ItemStack> probes){ NativeRitualIngredients.Requirement expected=NativeRitualIngredients.exact(item(id),wildcard); TreeSet<String> in=new TreeSet<>(), rem=new TreeSet<>(); JsonArray witnesses=new JsonArray(); for(ItemStack e:probes){ItemStack before=e.copy(); boolean got=actual.matches(e,nbt); require(got==expected.matches(e,nbt)&&ItemStack.matches(e,before),"Unreviewed new ritual requirement domain "+id); if(!got) continue; a.addState(e); in.add(a.node(e)); ItemStack r=remainder(e); JsonObject w=new JsonObject(); w.add("input",encode(a,e)); w.add("native_pedestal_remainder",encode(a,r)); if(!r.isEmpty()){a.addState(r); rem.add(a.node(r));} witnesses.add(w);} require(!in.isEmpty(),"Missing new ritual input domain "+id); return new Domain(new EconomyGraph.Term(List.copyOf(in),1),rem.isEmpty()?null:new EconomyGraph.Term(List.copyOf(rem),1),witnesses);}
    static void bind(PackRecipeAudit a, List<NativeRitualDefinition> actual, JsonArray seal){
        // The probes are built once and shared by both rituals.
        AbyssalCraftingEconomy.verifySources(); List<ItemStack> probes=candidates(a); int branches=0;
        // Sorted order runs the gateway key before the summon. The key needs energy 10000 and a
        // central sacrifice. The summon needs energy 1000 and NBT-sensitive offerings. The gem
        // slot is index 0 for the key and index 4 for the summon, and it is the only wildcard
        // requirement. It is left out of startIn because each gem variant is added separately
        // below.
        for(String id:new TreeSet<>(IDS)){boolean summon=id.equals(SUMMON); NativeRitualDefinition ritual=NativeRitualRegistry.get(Identifier.parse(id)); require(ritual!=null&&actual.contains(ritual),"Missing actual new ritual "+id); NativeRitualSpec s=ritual.spec(); require(s.bookType()==1&&s.dimension().equals(Optional.of(NativeWasteland.DIMENSION))&&s.energy()==(summon?1000f:10_000f)&&!s.requiresAnyAltarItem()&&s.nbtSensitive()==summon&&!s.sacrificeNbtSensitive(),"Changed new ritual native spec "+id); require(ritual.unlocked().test(null)&&ritual.inheritedTags().isEmpty()&&ritual.completionLightning()==!summon,"Changed new ritual completion "+id); require(summon? ritual.result().isEmpty()&&ritual.summon().map(Object::toString).equals(Optional.of("abyssalcraft:dragonboss")): ritual.summon().isEmpty()&&ItemStack.matches(ritual.result(),item("abyssalcraft:gatewaykeydl")),"Changed native item/entity result "+id); List<String> ids=summon?List.of("minecraft:gold_ingot","minecraft:gold_ingot","minecraft:gold_ingot","minecraft:gold_ingot","abyssalcraft:transmutationgem","abyssalcraft:coralium_bucket","minecraft:enchanting_table"):List.of("abyssalcraft:transmutationgem","abyssalcraft:psdl","abyssalcraft:eoa"); require(s.offerings().size()==ids.size()&&s.sacrifice().isPresent()==!summon,"Changed offering/central counts "+id); ArrayList<EconomyGraph.Term> startIn=new ArrayList<>(),startOut=new ArrayList<>(); JsonObject obj=new JsonObject(); JsonArray domains=new JsonArray(); int gemIndex=summon?4:0; for(int i=0;i<ids.size();i++){Domain d=domain(a,s.offerings().get(i),ids.get(i),summon,i==gemIndex,probes); domains.add(d.witnesses); if(i!=gemIndex){startIn.add(d.input); if(d.remainder!=null) startOut.add(d.remainder);}} Domain key=null; if(!summon){key=domain(a,s.sacrifice().orElseThrow(),"abyssalcraft:gatewaykey",false,false,probes); obj.add("central_domain",key.witnesses);} obj.addProperty("id",id); obj.addProperty("energy",s.energy()); obj.addProperty("book_type",s.bookType()); obj.addProperty("dimension",NativeWasteland.DIMENSION.identifier().toString()); obj.addProperty("offering_nbt_sensitive",s.nbtSensitive()); obj.addProperty("central_consumed_only_on_success",!summon); obj.add("offering_domains",domains);
            // A gem below its max damage must leave one gem a point more damaged: damage 3 of 10
            // gives damage 4, while damage 10 gives nothing. match must succeed for book values 1
            // to 4 and fail for 0, must fail outside the wasteland or with a wrong central item,
            // and must not change the stacks. Each distinct edge signature adds a start edge and a
            // success edge. Exactly two signatures per ritual are required, terminal and
            // remainder, so two rituals give the eight edges checked after the loop.
            JsonArray gemWitnesses=new JsonArray(); HashSet<String> gemBranches=new HashSet<>(); for(ItemStack gem:probes){if(!PackRecipeAudit.id(gem.getItem()).equals("abyssalcraft:transmutationgem")) continue; require(s.offerings().get(gemIndex).matches(gem,summon),"Wildcard native gem rejected"); ItemStack before=gem.copy(); ItemStack r=remainder(gem); ItemStack expectedRemainder=ItemStack.EMPTY; if(gem.getDamageValue()<gem.getMaxDamage()){expectedRemainder=gem.copyWithCount(1); expectedRemainder.setDamageValue(gem.getDamageValue()+1);} require(ItemStack.matches(r,expectedRemainder)&&ItemStack.matches(gem,before),"Actual ritual gem clamp/remainder differs"); ItemStack[] stacks=ids.stream().map(AbyssalAddedRituals::item).toArray(ItemStack[]::new); stacks[gemIndex]=gem.copy(); ItemStack central=summon?ItemStack.EMPTY:item("abyssalcraft:gatewaykey"); List<ItemStack> copies=Arrays.stream(stacks).map(ItemStack::copy).toList(); for(int book=0;book<=4;book++) require(s.match(NativeWasteland.DIMENSION,book,stacks,central).isPresent()==(book>=1),"Native ritual book range changed"); require(s.match(Level.OVERWORLD,1,stacks,central).isEmpty(),"Wrong native ritual dimension admitted"); require(s.match(NativeWasteland.DIMENSION,1,stacks,summon?item("minecraft:stone"):ItemStack.EMPTY).isEmpty(),"Wrong ritual central admitted"); for(int i=0;i<stacks.length;i++) require(ItemStack.matches(stacks[i],copies.get(i)),"Native ritual matcher mutated input"); if(!summon) for(ItemStack k:probes) if(s.sacrifice().orElseThrow().matches(k,false)) require(ItemStack.matches(ritual.createResult(k),item("abyssalcraft:gatewaykeydl")),"New key unexpectedly inherits foreign components"); a.addState(gem); ArrayList<EconomyGraph.Term> terminalIn=new ArrayList<>(startIn); terminalIn.add(PackRecipeAudit.one(a.node(gem),1)); ArrayList<EconomyGraph.Term> terminalOut=new ArrayList<>(startOut); if(!r.isEmpty()){a.addState(r); terminalOut.add(PackRecipeAudit.one(a.node(r),1));} String signature=terminalIn+"->"+terminalOut; if(gemBranches.add(signature)){String gemPhase=r.isEmpty()?"/gem-terminal":"/gem-remainder"; a.graph.add(id+gemPhase+"/native_start",terminalIn,terminalOut); ArrayList<EconomyGraph.Term> terminalSucceededIn=new ArrayList<>(terminalIn); if(key!=null) terminalSucceededIn.add(key.input); ArrayList<EconomyGraph.Term> terminalSucceededOut=new ArrayList<>(terminalOut); terminalSucceededOut.add(PackRecipeAudit.one(summon?ENTITY:"abyssalcraft:gatewaykeydl",1)); a.graph.add(id+gemPhase+"/native_success",terminalSucceededIn,terminalSucceededOut); branches+=2;} JsonObject w=new JsonObject(); w.add("gem",encode(a,gem)); w.add("actual_native_remainder",encode(a,r)); w.addProperty("max_damage",gem.getMaxDamage()); w.addProperty("damage",gem.getDamageValue()); gemWitnesses.add(w); } require(gemBranches.size()==2,"Expected terminal and eligible projected gem branches "+id); obj.add("actual_gem_and_native_match_witnesses",gemWitnesses); seal.add(obj); }
        // The summoned boss is a single entity node whose default death yields its item drops.
        require(branches==8,"New ritual start/success edge union"); a.graph.values.putIfAbsent(ENTITY,1_000_000L); a.graph.add("abyssalcraft:dragonboss/native-default-death",List.of(PackRecipeAudit.one(ENTITY,1)),List.of(PackRecipeAudit.one("abyssalcraft:cchunk",8),PackRecipeAudit.one("abyssalcraft:cingot",8),PackRecipeAudit.one("abyssalcraft:corflesh",8),PackRecipeAudit.one("abyssalcraft:eoa",1))); a.registries.put("abyssal_new_ritual_start_success_branches",branches); a.notes.add("Actual seven rituals plus two source-pinned additions: nine total, retaining oblivion_catalyst/gatewayFrames. New native gem remainder uses per-stack MAX_DAMAGE, pedestal count1; item/entity results distinct. Summoned default Asorah item death bound8 each cchunk/cingot/corflesh plus eoa1; XP is not item credit. No entity spawned, no world mutation in this audit.");
    }
}
