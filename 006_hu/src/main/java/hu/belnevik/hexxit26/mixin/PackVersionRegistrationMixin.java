/*
 * Registers the pack-version networking when the Hexxit26 mod object is built, by injecting at the
 * return of its constructor so it runs after the constructor body.
 */
package hu.belnevik.hexxit26.mixin;

import hu.belnevik.hexxit26.Hexxit26;
import hu.belnevik.hexxit26.network.PackVersionNetwork;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Hexxit26.class, remap = false)
public abstract class PackVersionRegistrationMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void hexxit26$packRelease(FMLJavaModLoadingContext context, CallbackInfo info) {
        PackVersionNetwork.register();
    }
}
