// Stand-in for Forge's RegisterClientCommandsEvent: mods add commands run on the client.
package net.minecraftforge.client.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class RegisterClientCommandsEvent extends MutableEvent {
    public static final EventBus<RegisterClientCommandsEvent> BUS = EventBus.create(RegisterClientCommandsEvent.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    /**
     * Only the dispatcher is passed in and kept, unlike Forge's event, which also carries the
     * CommandBuildContext that commands use to resolve registry-backed arguments.
     */
    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }
}
