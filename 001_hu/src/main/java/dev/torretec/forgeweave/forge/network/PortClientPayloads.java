/*
 * Runs client-only setup on the main thread during client setup. It points PortInput's shift
 * check, the payload registrar's client player and RegistryContext's client registry source at the
 * running Minecraft client.
 */
package dev.torretec.forgeweave.forge.network;

import dev.torretec.forgeweave.forge.PortInput;
import dev.torretec.forgeweave.forge.RegistryContext;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class PortClientPayloads {
    @SubscribeEvent public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            PortInput.shift = () -> Minecraft.getInstance().hasShiftDown();
            // Skipped while REGISTRAR is still null, which leaves the registrar's throwing default
            // supplier in place.
            if (PortPayloads.REGISTRAR != null) PortPayloads.REGISTRAR.clientPlayer(() -> Minecraft.getInstance().player);
            // Falls back to the built-in registries when no level is loaded.
            RegistryContext.client(() -> Minecraft.getInstance().level != null ? Minecraft.getInstance().level.registryAccess() : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        });
    }
}
