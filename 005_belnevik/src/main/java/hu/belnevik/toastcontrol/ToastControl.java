/*
 * Mod entry point that registers the toast control only on the physical client.
 */
package hu.belnevik.toastcontrol;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(ToastControl.MODID)
public final class ToastControl {
    public static final String MODID = "toastcontrol";

    public ToastControl(FMLJavaModLoadingContext context) {
        if (FMLEnvironment.dist == Dist.CLIENT) ToastClient.register(context);
    }
}
