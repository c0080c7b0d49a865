/*
 * Client-only hook that draws the gold nugget projectile with ThrownItemRenderer, so each pellet
 * shows up as its gold nugget item.
 */
package hu.belnevik.dungeontactics;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = DungeonTacticsWeapons.ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DungeonTacticsClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DungeonTacticsWeapons.GOLD.get(), ThrownItemRenderer::new);
    }
}
