/*
 * Registers the client renderers for the Luxon stickler's flying shot and stuck entities by adding
 * a listener to the renderer-registration event bus. Both use the shared particle renderer with
 * the LUXON kind and differ only in the stuck flag.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class OriginalLuxonSticklerClient {
    private static boolean registered;
    /**
     * The synchronized check on registered turns repeat calls into no-ops, so the listener is
     * added only once.
     */
    public static synchronized void register() { if (registered) return; registered = true; EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
        event.registerEntityRenderer((EntityType) OriginalLuxonSticklerEntities.SHOT.get(), context -> new OriginalSticklerClient.ParticleRenderer<>(context, OriginalSticklerKind.LUXON, false));
        event.registerEntityRenderer((EntityType) OriginalLuxonSticklerEntities.STUCK.get(), context -> new OriginalSticklerClient.ParticleRenderer<>(context, OriginalSticklerKind.LUXON, true));
    }); }
    private OriginalLuxonSticklerClient() {}
}
