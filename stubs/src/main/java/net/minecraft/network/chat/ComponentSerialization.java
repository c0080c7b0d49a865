// Stand-in for Minecraft's ComponentSerialization: sends chat text over the wire (a literal as its
// text; a translatable as key, arguments as text, and anything appended as text).
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /** A translatable's argument: a whole number as a number, anything else as its text. */
    private static final com.mojang.serialization.Codec<Object> ARG = com.mojang.serialization.Codec.either(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.INT)
            .xmap(either -> either.map(text -> text, number -> number), arg -> arg instanceof Integer number ? com.mojang.datafixers.util.Either.right(number) : com.mojang.datafixers.util.Either.left(String.valueOf(arg)));
    private static final com.mojang.serialization.Codec<MutableComponent> TRANSLATABLE = com.mojang.serialization.codecs.RecordCodecBuilder.create(c -> c.group(
            com.mojang.serialization.Codec.STRING.fieldOf("translate").forGetter(MutableComponent::getKey),
            ARG.listOf().optionalFieldOf("with", java.util.List.of()).forGetter(component -> java.util.List.of(component.getArgs()))
    ).apply(c, (key, args) -> Component.translatable(key, args.toArray())));

    /** A plain translatable (no style, nothing appended) saved as its key and arguments; any other component as its text (styles are not kept). */
    public static final com.mojang.serialization.Codec<Component> CODEC = com.mojang.serialization.Codec.either(com.mojang.serialization.Codec.STRING, TRANSLATABLE).xmap(
            either -> either.map(Component::literal, translatable -> translatable),
            component -> component instanceof MutableComponent mutable && mutable.getKey() != null && mutable.getSiblings().isEmpty() && mutable.getStyle().isEmpty()
                    ? com.mojang.datafixers.util.Either.right(mutable) : com.mojang.datafixers.util.Either.left(component.getString()));

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of((buf, component) -> {
        if (component instanceof MutableComponent mutable && mutable.getKey() != null) {
            MutableComponent base = Component.translatable(mutable.getKey(), mutable.getArgs());
            buf.writeBoolean(true);
            buf.writeUtf(mutable.getKey());
            buf.writeVarInt(mutable.getArgs().length);
            for (Object arg : mutable.getArgs()) buf.writeUtf(String.valueOf(arg));
            buf.writeUtf(component.getString().substring(base.getString().length()));
        } else {
            buf.writeBoolean(false);
            buf.writeUtf(component.getString());
        }
    }, buf -> {
        if (!buf.readBoolean()) return Component.literal(buf.readUtf());
        String key = buf.readUtf();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) args[i] = buf.readUtf();
        String rest = buf.readUtf();
        MutableComponent result = Component.translatable(key, args);
        return rest.isEmpty() ? result : result.append(rest);
    });

    private ComponentSerialization() {}
}
