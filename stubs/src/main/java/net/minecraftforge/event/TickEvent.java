// Stand-in for Forge's TickEvent: record events posted before and after each server, level, player and
// client tick.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.RecordEvent;

public interface TickEvent {
    interface ServerTickEvent extends TickEvent {
        MinecraftServer server();

        record Pre(BooleanSupplier haveTime, MinecraftServer server) implements ServerTickEvent, RecordEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post(BooleanSupplier haveTime, MinecraftServer server) implements ServerTickEvent, RecordEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface LevelTickEvent extends TickEvent {
        Level level();

        record Pre(BooleanSupplier haveTime, Level level) implements LevelTickEvent, RecordEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post(BooleanSupplier haveTime, Level level) implements LevelTickEvent, RecordEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface PlayerTickEvent extends TickEvent {
        Player player();

        record Pre(Player player) implements PlayerTickEvent, RecordEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post(Player player) implements PlayerTickEvent, RecordEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    /** Client: before and after a frame is rendered. */
    interface RenderTickEvent extends TickEvent {
        /**
         * Forge's render tick events carry the frame's timer; these records carry nothing.
         */
        record Pre() implements RenderTickEvent, RecordEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post() implements RenderTickEvent, RecordEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface ClientTickEvent extends TickEvent {
        record Pre() implements ClientTickEvent, RecordEvent {
            public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        }

        record Post() implements ClientTickEvent, RecordEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
