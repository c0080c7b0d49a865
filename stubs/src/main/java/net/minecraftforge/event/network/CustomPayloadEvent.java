// Stand-in for Forge's CustomPayloadEvent: its Context tells a handler who sent the message.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    public static final class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The connection the message came over: the sender's on the server, the client's own otherwise. */
        public net.minecraft.network.Connection getConnection() {
            if (sender != null) return sender.connection.getConnection();
            var client = net.minecraft.client.Minecraft.getInstance().getConnection();
            return client == null ? null : client.getConnection();
        }

        /** The sending player for messages to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        /** True for a message the server received. */
        public boolean isServerSide() { return sender != null; }

        public void setPacketHandled(boolean handled) { this.handled = handled; }

        public boolean isPacketHandled() { return handled; }
    }

    private CustomPayloadEvent() {}
}
