/*
 * Client-only hooks that register the three shield model layers and add the tower renderer's codec
 * to the special-renderer type map. They also turn an attack keypress into a bash request while a
 * mod shield is raised. The attack listener is attached only during client setup. It sends a
 * request only when the player is blocking with a NativeShield that is off cooldown and no screen
 * is open. In that case it sends a BashInput to the server and suppresses the normal attack.
 */
package hu.belnevik.spartanshields.client;

import hu.belnevik.spartanshields.BashInput;
import hu.belnevik.spartanshields.NativeShield;
import hu.belnevik.spartanshields.SpartanShields;
import hu.belnevik.spartanshields.client.model.KiteShieldModel;
import hu.belnevik.spartanshields.client.model.ShieldBaseModel;
import hu.belnevik.spartanshields.client.model.TowerShieldModel;
import hu.belnevik.spartanshields.mixin.SpecialRendererAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = SpartanShields.ID, value = Dist.CLIENT)
public final class ShieldClient {
  private ShieldClient() {}

  @SubscribeEvent
  public static void layers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
    event.registerLayerDefinition(TowerRenderer.BASE, ShieldBaseModel::createLayer);
    event.registerLayerDefinition(TowerRenderer.KITE, KiteShieldModel::createLayer);
    event.registerLayerDefinition(TowerRenderer.TOWER, TowerShieldModel::createLayer);
  }

  /**
   * Puts the codec under the mod's "tower" id, so renderer definitions of that type decode into
   * TowerRenderer.Unbaked.
   */
  @SubscribeEvent
  public static void codecs(final RegisterClientReloadListenersEvent event) { SpecialRendererAccess.hexxitCombat$types()
      .put(SpartanShields.id("tower"), TowerRenderer.Unbaked.CODEC); }

  @SubscribeEvent
  public static void setup(final FMLClientSetupEvent event) {
    InputEvent.InteractionKeyMappingTriggered.Attack.BUS.addListener(ShieldClient::bash);
  }

  /**
   * Returns true only when a bash request was sent. Returning false lets the attack key act as
   * usual.
   */
  private static boolean bash(final InputEvent.InteractionKeyMappingTriggered.Attack event) {
    var client = Minecraft.getInstance();
    var player = client.player;
    if (player != null && client.gui.screen() == null && player.isBlocking()
      && player.getUseItem().getItem() instanceof NativeShield
      && !player.getCooldowns().isOnCooldown(player.getUseItem())) {
      // The entity network id of the crosshair target, or -1 when the crosshair is not on an
      // entity.
      final var target = client.hitResult instanceof EntityHitResult hit ? hit.getEntity().getId() : -1;
      // The hand is encoded as 0 for the main hand and 1 for the off hand, followed by the target
      // id.
      SpartanShields.channel.send(new BashInput(
        player.getUsedItemHand() == InteractionHand.MAIN_HAND ? 0 : 1, target),
        PacketDistributor.SERVER.noArg());
      // The hand is not swung when the keypress becomes a bash.
      event.setSwingHand(false);
      return true;
    } else
      return false;
  }
}
