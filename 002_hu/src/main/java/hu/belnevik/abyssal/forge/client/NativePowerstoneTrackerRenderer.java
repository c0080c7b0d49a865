/*
 * Renders the powerstone tracker entity as a thrown item at normal scale; the client renderer
 * event registers it.
 */
package hu.belnevik.abyssal.forge.client;

import hu.belnevik.abyssal.forge.NativePowerstoneTracker;
import hu.belnevik.abyssal.forge.NativePowerstoneTrackerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativePowerstoneTrackerRenderer extends ThrownItemRenderer<NativePowerstoneTrackerEntity> {
    /**
     * The true flag asks the base thrown-item renderer for full-bright drawing.
     */
    public NativePowerstoneTrackerRenderer(EntityRendererProvider.Context context) { super(context, 1.0F, true); }

    /**
     * Always reports the maximum sky light, so the tracker never dims where the sky is hidden.
     */
    @Override protected int getSkyLightLevel(NativePowerstoneTrackerEntity entity, BlockPos pos) { return 15; }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers renderers) {
        renderers.registerEntityRenderer(NativePowerstoneTracker.TYPE.get(), NativePowerstoneTrackerRenderer::new);
    }
}
