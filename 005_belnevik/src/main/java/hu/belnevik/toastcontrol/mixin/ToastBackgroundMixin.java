/*
 * Intercepts both blitSprite overloads on GuiGraphicsExtractor. Each handler asks
 * ToastBackground.color for a target colour based on the sprite's namespace and path, the current
 * ToastClient.settings and the requested colour. If the colour is unchanged, the original draw
 * goes ahead; otherwise the original is cancelled and the sprite is drawn again with the target
 * colour, or skipped when the top byte of that colour is zero.
 */
package hu.belnevik.toastcontrol.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import hu.belnevik.toastcontrol.ToastBackground;
import hu.belnevik.toastcontrol.ToastClient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public abstract class ToastBackgroundMixin {
	// Set while redrawing with the adjusted colour so the redraw is not intercepted again
	@Unique
	private boolean toastcontrol$routing;

	@Inject(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V", at = @At("HEAD"), cancellable = true, require = 1)
	private void toastcontrol$background(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color, CallbackInfo callback) {
		if (toastcontrol$routing) return;
		int target = ToastBackground.color(sprite.getNamespace(), sprite.getPath(), ToastClient.settings,
				color);
		// Returning without cancelling lets the draw proceed with its original arguments.
		if (target == color) return;

		callback.cancel();
		// Fully transparent: skip drawing entirely
		if (target >>> 24 == 0) return;

		// The flag makes the nested blitSprite call return at the first check; finally clears it
		// even if drawing throws, so later draws are still intercepted.
		toastcontrol$routing = true;
		try {
			((GuiGraphicsExtractor) (Object) this).blitSprite(pipeline, sprite, x, y, width, height, target);
		} finally {
			toastcontrol$routing = false;
		}
	}

	@Inject(method = "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIIII)V", at = @At("HEAD"), cancellable = true, require = 1)
	private void toastcontrol$croppedBackground(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int u, int v, int uWidth, int vHeight, int color, CallbackInfo callback) {
		if (toastcontrol$routing) return;
		int target = ToastBackground.color(sprite.getNamespace(), sprite.getPath(), ToastClient.settings,
				color);
		if (target == color) return;

		callback.cancel();
		// As in the uncropped overload, a zero top byte means the cancelled draw is not replaced.
		if (target >>> 24 == 0) return;

		toastcontrol$routing = true;
		try {
			((GuiGraphicsExtractor) (Object) this).blitSprite(pipeline, sprite, x, y, width, height, u, v, uWidth,
					vHeight, target);
		} finally {
			toastcontrol$routing = false;
		}
	}
}
