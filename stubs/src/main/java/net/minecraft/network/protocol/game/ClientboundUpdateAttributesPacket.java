// Stand-in for Minecraft's ClientboundUpdateAttributesPacket: an entity's attribute bases and modifiers for the client.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeSnapshot> values) implements net.minecraft.network.protocol.Packet<Object> {
    public record AttributeSnapshot(Holder<Attribute> attribute, double base, Collection<AttributeModifier> modifiers) {}

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> instances) {
        this(entityId, instances.stream().map(instance -> new AttributeSnapshot(instance.getAttribute(), instance.getBaseValue(), instance.getModifiers())).toList());
    }

    public int getEntityId() { return entityId; }

    public List<AttributeSnapshot> getValues() { return values; }

    /** Entity id, then per attribute: its id, base value and modifiers (id, amount, operation). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundUpdateAttributesPacket> STREAM_CODEC = StreamCodec.of((buffer, packet) -> {
        buffer.writeVarInt(packet.entityId);
        buffer.writeVarInt(packet.values.size());
        for (AttributeSnapshot snapshot : packet.values) {
            // Attributes go by id string here, where Minecraft's packet writes the attribute's
            // numeric registry id.
            buffer.writeUtf(BuiltInRegistries.ATTRIBUTE.getKey(snapshot.attribute().value()).toString());
            buffer.writeDouble(snapshot.base());
            buffer.writeVarInt(snapshot.modifiers().size());
            for (AttributeModifier modifier : snapshot.modifiers()) {
                buffer.writeUtf(modifier.id().toString());
                buffer.writeDouble(modifier.amount());
                buffer.writeVarInt(modifier.operation().ordinal());
            }
        }
    }, buffer -> {
        int entity = buffer.readVarInt();
        List<AttributeSnapshot> snapshots = new ArrayList<>();
        for (int i = buffer.readVarInt(); i > 0; i--) {
            Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.get(net.minecraft.resources.Identifier.parse(buffer.readUtf())).orElseThrow();
            double base = buffer.readDouble();
            List<AttributeModifier> modifiers = new ArrayList<>();
            for (int m = buffer.readVarInt(); m > 0; m--) {
                modifiers.add(new AttributeModifier(net.minecraft.resources.Identifier.parse(buffer.readUtf()), buffer.readDouble(),
                        AttributeModifier.Operation.values()[buffer.readVarInt()]));
            }
            snapshots.add(new AttributeSnapshot(attribute, base, modifiers));
        }
        return new ClientboundUpdateAttributesPacket(entity, snapshots);
    });
}
