// Stand-in for Forge's RenderHandEvent: the first-person hand is about to be drawn; cancel to hide it.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class RenderHandEvent {
    /** Listeners answer whether to hide the hand (the only way this event is listened to). */
    public static final Bus BUS = new Bus();
    private final InteractionHand hand;
    public RenderHandEvent(InteractionHand hand) { this.hand = hand; }
    public InteractionHand getHand() { return hand; }

    public static final class Bus {
        private final List<Predicate<RenderHandEvent>> listeners = new ArrayList<>();
        public void addListener(Predicate<RenderHandEvent> listener) { listeners.add(listener); }
        /** True when a listener cancelled the hand rendering. */
        public boolean post(RenderHandEvent event) { for (Predicate<RenderHandEvent> listener : listeners) if (listener.test(event)) return true; return false; }
    }
}
