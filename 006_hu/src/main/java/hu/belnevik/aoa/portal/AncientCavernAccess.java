/*
 * Counts kills of construct mobs in the crystevia dimension against the first blank realmstone a
 * player carries, and turns one blank into an ancient cavern realmstone once five different
 * construct kinds fall within a sliding 600-tick window. afterKill classifies the victim with
 * sourceClass, finds the stack with firstBlank, then updates the per-stack kill times held in
 * TASKS.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class AncientCavernAccess {
    /**
     * Maps aoa3 entity registry paths to labels; the label, not the entity, decides whether a kill
     * counts as a new kind.
     */
    public static final Map<String,String> SOURCE_CLASSES = Map.ofEntries(
            Map.entry("construct_flight","EntityConstructFlight"), Map.entry("construct_mind","EntityConstructMind"),
            Map.entry("construct_range","EntityConstructRange"), Map.entry("construct_resistance","EntityConstructResistance"),
            Map.entry("construct_speed","EntityConstructSpeed"), Map.entry("construct_strength","EntityConstructStrength"),
            Map.entry("construct_terror","EntityConstructTerror"), Map.entry("case_construct","EntityCaseConstruct"),
            Map.entry("construct_of_servility","EntityConstructOfServility"));
/**
 * Per blank stack, the game time of the latest kill of each kind; weak keys let entries go when a
 * stack is no longer referenced.
 */
private static final Map<ItemStack,Map<String,Long>> TASKS=new WeakHashMap<>();

    public static String sourceClass(LivingEntity e) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            // An aoa3 entity missing from the table yields null and is ignored; entities from
            // other namespaces count only if their class name contains "Construct", keyed by the
            // full class name.
            return id.getNamespace().equals("aoa3") ? SOURCE_CLASSES.get(id.getPath())
                    : e.getClass().toString().contains("Construct") ? e.getClass().getName() : null;
    }
	/**
	 * Searches the main inventory first, then armor from feet to head, then the offhand; returns
	 * EMPTY when none is held.
	 */
	private static ItemStack firstBlank(ServerPlayer p){for(ItemStack s:p.getInventory().getNonEquipmentItems())if(s.is(AoaLegacy.item("blank_realmstone")))return s;for(EquipmentSlot s:List.of(EquipmentSlot.FEET,EquipmentSlot.LEGS,EquipmentSlot.CHEST,EquipmentSlot.HEAD,EquipmentSlot.OFFHAND)){ItemStack x=p.getItemBySlot(s);if(x.is(AoaLegacy.item("blank_realmstone")))return x;}return ItemStack.EMPTY;}
    /**
     * Kinds older than 600 ticks are dropped before the new kill is stored, e.g. at now=1000 a
     * kill at 399 goes and one at 400 stays; a repeat kind only refreshes its time, so five
     * distinct kinds are needed to consume one blank.
     */
    public static void afterKill(ServerLevel world,LivingEntity entity,ServerPlayer player){if(!world.dimension().identifier().equals(AoaLegacy.id("crystevia")))return;String cls=sourceClass(entity);if(cls==null)return;ItemStack s=firstBlank(player);if(s.isEmpty())return;long now=entity.level().getGameTime();Map<String,Long>m=TASKS.computeIfAbsent(s,x->new HashMap<>(5));m.entrySet().removeIf(e->e.getValue()<now-600);m.put(cls,now);if(m.size()>=5){s.shrink(1);TASKS.remove(s);AoAUtilityBlocks.give(player,new ItemStack(AoaLegacy.item("ancient_cavern_realmstone")));}}
public static void clear(){TASKS.clear();}private AncientCavernAccess(){}
}
