/*
 * Mod entry point that registers the network sync on both sides. Client config, screen, events and
 * the packet receiver are added only on the physical client.
 */
package hu.belnevik.appleskin;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(AppleSkin.ID)
public final class AppleSkin {
    public static final String ID = "appleskin";

    public AppleSkin(FMLJavaModLoadingContext context) {
        AppleSync.register();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            AppleSkinClient.register(context);
        }
    }
}
