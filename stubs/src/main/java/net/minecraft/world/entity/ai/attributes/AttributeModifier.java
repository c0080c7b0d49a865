// Stand-in for Minecraft's AttributeModifier: a change to an attribute
package net.minecraft.world.entity.ai.attributes;

public record AttributeModifier(net.minecraft.resources.Identifier id, double amount, Operation operation) { public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }
    /** The saved form: id, amount and operation (by name). */
    public static final com.mojang.serialization.Codec<AttributeModifier> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            net.minecraft.resources.Identifier.CODEC.fieldOf("id").forGetter(AttributeModifier::id),
            com.mojang.serialization.Codec.DOUBLE.fieldOf("amount").forGetter(AttributeModifier::amount),
            com.mojang.serialization.Codec.STRING.xmap(Operation::valueOf, Operation::name).fieldOf("operation").forGetter(AttributeModifier::operation)).apply(i, AttributeModifier::new));
}
