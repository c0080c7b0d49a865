// Stand-in for Forge EventBus 7's monitor listener shape: the event and whether it was cancelled.
package net.minecraftforge.eventbus.api.listener;

@FunctionalInterface
public interface ObjBooleanBiConsumer<T> {
    void accept(T event, boolean cancelled);
}
