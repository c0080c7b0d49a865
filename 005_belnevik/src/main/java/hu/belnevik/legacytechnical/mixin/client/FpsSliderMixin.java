/*
 * Replaces the game's framerate-limit option when the technical policy enables one-FPS steps, so
 * the slider accepts every integer from 10 to 260 and shows 260 as the maximum setting. The
 * replacement happens at the end of the Options constructor and keeps the value the old option
 * held at that point. Each change made on the new slider is sent to the client's framerate limit
 * tracker.
 */
package hu.belnevik.legacytechnical.mixin.client;

import com.mojang.serialization.Codec;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds one-FPS notches without sacrificing the vanilla "Max" position. */
@Mixin(Options.class)
public abstract class FpsSliderMixin {
    /**
     * Mutable allows the constructor-tail injection to assign the rebuilt option to this otherwise
     * final field.
     */
    @Shadow @Final @Mutable private OptionInstance<Integer> framerateLimit;

    /**
     * Runs at TAIL so the constructor has already created the vanilla option and its value can be
     * carried over; require = 1 makes mixin application fail if the anchor is missing.
     */
    @Inject(method = "<init>", at = @At("TAIL"), require = 1)
    private void legacy$oneFpsStep(Minecraft minecraft, File optionsFile, CallbackInfo callback) {
        if (!TechnicalPolicy.get().oneFpsSliderStep()) {
            return;
        }
        // Read before the field is reassigned, because after the assignment only the new instance
        // would be reachable.
        int previous = framerateLimit.get();
        framerateLimit = new OptionInstance<>(
                "options.framerateLimit",
                OptionInstance.noTooltip(),
                (label, value) -> Component.translatable("options.generic_value", label,
                        value == 260
                                ? Component.translatable("options.framerateLimit.max")
                                : Component.translatable("options.framerate", value)),
                new OptionInstance.IntRange(10, 260),
                Codec.intRange(10, 260),
                previous,
                value -> Minecraft.getInstance().getFramerateLimitTracker().setFramerateLimit(value));
    }
}
