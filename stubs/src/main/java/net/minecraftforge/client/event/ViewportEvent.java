// Stand-in for Forge's ViewportEvent: client hooks to change the fog colour and fog distances of a frame.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

/**
 * This stub keeps no renderer, camera or partial tick, unlike Forge's ViewportEvent, which hands
 * all three to each of its subtypes.
 */
public abstract class ViewportEvent extends MutableEvent {
    public static final class ComputeFogColor extends ViewportEvent {
        public static final EventBus<ComputeFogColor> BUS = EventBus.create(ComputeFogColor.class);
        private float red, green, blue;

        public ComputeFogColor(float red, float green, float blue) { this.red = red; this.green = green; this.blue = blue; }

        public float getRed() { return red; }
        public float getGreen() { return green; }
        public float getBlue() { return blue; }
        public void setRed(float red) { this.red = red; }
        public void setGreen(float green) { this.green = green; }
        public void setBlue(float blue) { this.blue = blue; }
    }

    public static final class RenderFog extends ViewportEvent {
        public static final CancellableEventBus<RenderFog> BUS = CancellableEventBus.create(RenderFog.class);
        private final FogType type;
        private final FogData data;

        public RenderFog(FogType type, FogData data) { this.type = type; this.data = data; }

        public FogType getType() { return type; }
        public FogData getData() { return data; }
    }
}
