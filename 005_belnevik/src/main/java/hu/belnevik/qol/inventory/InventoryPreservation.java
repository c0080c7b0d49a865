/*
 * Runs as the mod entry point and sets up the client side only on a client install, so dedicated
 * servers never touch client classes.
 */
package hu.belnevik.qol.inventory;

import hu.belnevik.qol.inventory.client.LegacyClient;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("qol_inventory_preservation")
public final class InventoryPreservation {
  public InventoryPreservation() {
    if (FMLEnvironment.dist.isClient()) ClientOnly.init();
  }
  
  /**
   * Kept in a nested class so the client classes load only when init is called on the client.
   */
  private static final class ClientOnly {
    static void init() {
      LegacyClient.register();
    }
  }
}
