// Stand-in for Forge's InputEvent: raw keyboard input, posted by the host's client input.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class InputEvent extends MutableEvent {
    public static final class Key extends InputEvent {
        public static final EventBus<Key> BUS = EventBus.create(Key.class);
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
        public int getModifiers() { return modifiers; }
    }

    /** An attack, use or pick-block key press about to act; cancelling stops the vanilla action. */
    public abstract static class InteractionKeyMappingTriggered extends InputEvent {
        private final net.minecraft.world.InteractionHand hand;
        private boolean swingHand = true;

        protected InteractionKeyMappingTriggered(net.minecraft.world.InteractionHand hand) { this.hand = hand; }

        public net.minecraft.world.InteractionHand getHand() { return hand; }

        public void setSwingHand(boolean value) { swingHand = value; }

        public boolean shouldSwingHand() { return swingHand; }

        public static final class Attack extends InteractionKeyMappingTriggered {
            public static final net.minecraftforge.eventbus.api.bus.CancellableEventBus<Attack> BUS =
                    net.minecraftforge.eventbus.api.bus.CancellableEventBus.create(Attack.class);

            public Attack() { super(net.minecraft.world.InteractionHand.MAIN_HAND); }
        }
    }
}
