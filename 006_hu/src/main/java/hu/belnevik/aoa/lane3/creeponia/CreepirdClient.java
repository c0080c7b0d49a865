/*
 * Registers the client renderer for the Creepird type, pairing CreepirdModel and its texture
 * through NativeMinionRenderer.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.NativeMinionRenderer;

import net.minecraftforge.client.event.EntityRenderersEvent;

public final class CreepirdClient {
    private CreepirdClient() {
    }

    public static void register() {
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> event.registerEntityRenderer(CreepirdSource.type(),
                context -> new NativeMinionRenderer<>(context, CreepirdModel::new,
                        "textures/entities/mobs/creeponia/creepird.png", 1.0F / 6.0F, false)));
    }
}
