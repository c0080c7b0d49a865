// Stand-in for Forge's CustomizeGuiOverlayEvent: lets mods change parts of the HUD as it is drawn.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class CustomizeGuiOverlayEvent extends MutableEvent {
    /** The F3 debug overlay's text: lines on the left and on the right. */
    public static final class DebugText extends CustomizeGuiOverlayEvent {
        public static final EventBus<DebugText> BUS = EventBus.create(DebugText.class);
        private final List<String> left = new ArrayList<>(), right = new ArrayList<>();

        public List<String> getLeft() { return left; }

        public List<String> getRight() { return right; }
    }
    /** One vanilla boss bar about to be drawn; listeners may change the spacing to the next, or cancel it. */
    public static final class BossEventProgress extends CustomizeGuiOverlayEvent {
        public static final net.minecraftforge.eventbus.api.bus.CancellableEventBus<BossEventProgress> BUS = net.minecraftforge.eventbus.api.bus.CancellableEventBus.create(BossEventProgress.class);
        private final net.minecraft.world.BossEvent bossEvent;
        private int increment;
        public BossEventProgress(net.minecraft.world.BossEvent bossEvent, int increment) { this.bossEvent = bossEvent; this.increment = increment; }
        public net.minecraft.world.BossEvent getBossEvent() { return bossEvent; }
        public int getIncrement() { return increment; }
        public void setIncrement(int increment) { this.increment = increment; }
    }
}
