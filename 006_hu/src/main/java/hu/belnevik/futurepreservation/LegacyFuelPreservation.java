/*
 * Gives the listed legacy items a furnace burn time through an item component at registration, and
 * adds a Forge event listener for the vanilla dried kelp block.
 */
package hu.belnevik.futurepreservation;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.storage.loot.providers.number.floats.ResolvableFloat;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;

public final class LegacyFuelPreservation {
  /**
   * Burn times in ticks, keyed by item id; a vanilla furnace spends 200 ticks per smelt, so 4000
   * covers 20 items.
   */
  public static final Map<String, Integer> ORIGINAL = Map.ofEntries(
      Map.entry("bambooitem",50), Map.entry("kelpitem",100), Map.entry("driedkelpblock",4000), Map.entry("scaffolding",400),
      Map.entry("barrel",300), Map.entry("cartographytable",300), Map.entry("composter",300), Map.entry("lectern",300),
      Map.entry("loom",300), Map.entry("oldcartographytable",300), Map.entry("oldsmithingtable",300), Map.entry("smithingtable",300));
  private LegacyFuelPreservation(){}
  public static void install(){
    // Sets the vanilla dried kelp block to 4000, matching the driedkelpblock entry in the map.
    FurnaceFuelBurnTimeEvent.BUS.addListener(event -> { if(event.getItemStack().is(Items.DRIED_KELP_BLOCK)) event.setBurnTime(4000); });
  }
  public static Item.Properties properties(final String id, final Item.Properties properties){
    // Ids outside the map leave the properties untouched; the same object is returned either way.
    Integer burn=ORIGINAL.get(id); if(burn!=null) properties.component(DataComponents.COOKING_FUEL, new CookingFuel(new ResolvableInt.Constant(burn), new ResolvableFloat.Constant(1.0F))); return properties;
  }
}
