/*
 * Registers the vanilla ThrownItemRenderer for the trident projectile entity type, so the
 * projectile draws as a flat billboard of its item. FutureTridentClientChecks reads this
 * registration back and fails when another renderer is bound.
 */
package hu.belnevik.futurepreservation.client;

import hu.belnevik.futurepreservation.trident.FutureTridentNative;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "futureminecraf", value = Dist.CLIENT)
public final class LegacyTridentRenderer {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers renderers) {
        renderers.registerEntityRenderer(FutureTridentNative.PROJECTILE.get(), ThrownItemRenderer::new);
    }
}
