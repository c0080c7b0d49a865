// Stand-in for Forge EventBus 7's RecordEvent: marker of immutable record events.
package net.minecraftforge.eventbus.api.event;

public interface RecordEvent {}
