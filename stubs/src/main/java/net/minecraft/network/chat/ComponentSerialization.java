// Stand-in for Minecraft's ComponentSerialization: sends chat text over the wire (a literal as its
// text; a translatable as key, arguments as text, and anything appended as text).
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /** A component saved as its text (styles and translations are not kept by this form). */
    public static final com.mojang.serialization.Codec<Component> CODEC = com.mojang.serialization.Codec.STRING.xmap(Component::literal, Component::getString);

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
