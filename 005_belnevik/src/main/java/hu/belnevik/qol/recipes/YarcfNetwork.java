/*
 * Registers a Forge network channel for recipe cycling and answers each request on the server's
 * main thread. A client sends Request to get a catalogue of recipe choices for a menu, or
 * Selection to pick one, and the server answers either with a Catalogue. Diagnostic text goes to
 * the server as DiagnosticRequest and comes back as DiagnosticReply chunks. register() must run
 * before any send, because it adds message ids 0 to 4 and then builds the channel. Each encoder
 * writes fields in exactly the order its decoder reads them.
 */
package hu.belnevik.qol.recipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class YarcfNetwork {

    public record Request(int menu) {
    }

    /**
     * Menu id, revision and result slot are copied from the catalogue the client holds, and index
     * carries the choice index passed to select().
     */
    public record Selection(int menu, int revision, int result, int index, ItemStack output, boolean shift) {
    }

    public record DiagnosticRequest(String arguments, boolean furnaceTracking) {
        /**
         * Defaults furnace tracking to true, while diagnosticRequest() always passes the client's
         * setting explicitly.
         */
        public DiagnosticRequest(String arguments) {
            this(arguments, true);
        }
    }

    public record DiagnosticReply(List<Component> lines) {
        public DiagnosticReply {
            // The copy detaches the reply from the subList view it is built from, so later changes
            // to the full line list cannot reach a queued packet, and it makes the lines
            // immutable.
            lines = List.copyOf(lines);
        }
    }

    /**
     * The channel is optional, so either side can connect without it, which is why reply() checks
     * that the remote side has the channel.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder.named("recipemod:key")
            .networkProtocolVersion(2).optional().simpleChannel();

    public static void register() {
        // Message ids are positional in the protocol, so both sides must register the same type
        // under each id.
        CHANNEL.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buf) -> buf.writeVarInt(packet.menu))
                .decoder(buf -> new Request(buf.readVarInt()))
                .consumerMainThread((packet, ctx) -> {
                    ServerPlayer sender = ctx.getSender();
                    if (sender != null) {
                        // A null catalogue from RecipeChoices is dropped in reply(), so no answer
                        // is sent.
                        reply(sender, RecipeChoices.catalogue(sender, packet.menu));
                    }
                })
                .add();

        CHANNEL.messageBuilder(Selection.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buf) -> {
                    buf.writeVarInt(packet.menu);
                    buf.writeVarInt(packet.revision);
                    buf.writeVarInt(packet.result);
                    buf.writeVarInt(packet.index);
                    // The optional codec also accepts an empty stack.
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.output);
                    buf.writeBoolean(packet.shift);
                })
                .decoder(buf -> new Selection(
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                        buf.readBoolean()))
                .consumerMainThread((packet, ctx) -> {
                    ServerPlayer sender = ctx.getSender();
                    if (sender != null) {
                        reply(sender, RecipeChoices.select(sender, packet.menu, packet.revision,
                                packet.result, packet.index, packet.output, packet.shift));
                    }
                })
                .add();

        CHANNEL.messageBuilder(RecipeChoices.Catalogue.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(YarcfNetwork::encode)
                .decoder(YarcfNetwork::decode)
                .consumerMainThread((packet, ctx) -> YarcfClient.accept(packet))
                .add();

        CHANNEL.messageBuilder(DiagnosticRequest.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buf) -> {
                    buf.writeUtf(packet.arguments);
                    buf.writeBoolean(packet.furnaceTracking);
                })
                .decoder(buf -> new DiagnosticRequest(buf.readUtf(), buf.readBoolean()))
                .consumerMainThread((packet, ctx) -> {
                    ServerPlayer sender = ctx.getSender();
                    if (sender != null) {
                        YarcfCommands.clientRequest(sender, packet.arguments, packet.furnaceTracking, lines -> {
                            // Diagnostic output is sent back in chunks of at most 32 lines
                            for (int i = 0; i < lines.size(); i += 32) {
                                CHANNEL.send(new DiagnosticReply(lines.subList(i, Math.min(i + 32, lines.size()))),
                                        PacketDistributor.PLAYER.with(sender));
                            }
                        });
                    }
                })
                .add();

        CHANNEL.messageBuilder(DiagnosticReply.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet, buf) -> {
                    buf.writeVarInt(packet.lines.size());
                    for (Component line : packet.lines) {
                        ComponentSerialization.STREAM_CODEC.encode(buf, line);
                    }
                })
                .decoder(buf -> {
                    int count = buf.readVarInt();
                    // Mirrors the 32-line chunk size used on the sending side, so a larger or
                    // negative count aborts decoding before any list is allocated.
                    if (count < 0 || count > 32) {
                        throw new IllegalArgumentException("Invalid diagnostic chunk");
                    }
                    ArrayList<Component> lines = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        lines.add(ComponentSerialization.STREAM_CODEC.decode(buf));
                    }
                    return new DiagnosticReply(lines);
                })
                .consumerMainThread((packet, ctx) -> YarcfClient.diagnostics(packet.lines))
                .add();

        // Called only after all five messages are added, because building fixes the channel's
        // message set.
        CHANNEL.build();
    }

    private static void reply(ServerPlayer player, RecipeChoices.Catalogue catalogue) {
        // Sending is skipped when there is nothing to send or when the player's client lacks this
        // optional channel.
        if (catalogue != null && CHANNEL.isRemotePresent(player.connection.getConnection())) {
            CHANNEL.send(catalogue, PacketDistributor.PLAYER.with(player));
        }
    }

    public static void request(int menu) {
        CHANNEL.send(new Request(menu), PacketDistributor.SERVER.noArg());
    }

    public static void diagnosticRequest(String arguments) {
        // The furnace tracking flag comes from the client's own settings rather than the record's
        // default.
        CHANNEL.send(new DiagnosticRequest(arguments, RecipeChoices.settings.furnaceTracking()), PacketDistributor.SERVER.noArg());
    }

    public static void select(RecipeChoices.Catalogue catalogue, int index, boolean shift) {
        // With no choices there is no slot to pick from, so nothing is sent.
        if (catalogue.choices().isEmpty()) {
            return;
        }
        // RecipeCycleMath.slot picks the target choice from the index and the number of
        // choices. A choice whose output is empty is not sent.
        ItemStack output = catalogue.choices().get(RecipeCycleMath.slot(index, catalogue.choices().size())).output();
        if (!output.isEmpty()) {
            CHANNEL.send(new Selection(catalogue.menuId(), catalogue.revision(), catalogue.resultSlot(),
                    index, output, shift), PacketDistributor.SERVER.noArg());
        }
    }

    /**
     * The order here must match decode() exactly. Recipe ids travel as identifier strings and
     * outputs use the optional item codec.
     */
    private static void encode(RecipeChoices.Catalogue catalogue, RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(catalogue.menuId());
        buf.writeVarInt(catalogue.revision());
        buf.writeVarInt(catalogue.resultSlot());
        buf.writeVarInt(catalogue.selected());
        buf.writeVarInt(catalogue.width());
        buf.writeVarInt(catalogue.height());
        buf.writeBoolean(catalogue.acknowledged());
        buf.writeBoolean(catalogue.shift());
        buf.writeVarInt(catalogue.choices().size());
        for (RecipeChoices.Choice choice : catalogue.choices()) {
            buf.writeUtf(choice.id().identifier().toString());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, choice.output());
        }
    }

    private static RecipeChoices.Catalogue decode(RegistryFriendlyByteBuf buf) {
        int menuId = buf.readVarInt();
        int revision = buf.readVarInt();
        int resultSlot = buf.readVarInt();
        int selected = buf.readVarInt();
        int width = buf.readVarInt();
        int height = buf.readVarInt();
        boolean acknowledged = buf.readBoolean();
        boolean shift = buf.readBoolean();
        int count = buf.readVarInt();
        // Bounds the preallocated list, so a negative count or one above 65536 fails before
        // allocation.
        if (count < 0 || count > 65536) {
            throw new IllegalArgumentException("Invalid recipe catalogue count");
        }
        ArrayList<RecipeChoices.Choice> choices = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            choices.add(new RecipeChoices.Choice(
                    ResourceKey.create(Registries.RECIPE, Identifier.parse(buf.readUtf())),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
        }
        // The constructor takes acknowledged and shift after choices, which differs from the wire
        // order, so they are read into locals first.
        return new RecipeChoices.Catalogue(menuId, revision, resultSlot, selected, width, height,
                choices, acknowledged, shift);
    }

    private YarcfNetwork() {
    }
}
