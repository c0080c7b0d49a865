// Stand-in for Minecraft's DamageType: a data-driven kind of damage (message id, difficulty
// scaling, hunger cost, sound effects and death message kind).
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Locale;

public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects, DeathMessageType deathMessageType) {
    private static <E extends Enum<E>> Codec<E> lowerCase(Class<E> type) {
        // Accepts names in any letter case, because the name is upper-cased before the lookup.
        // Vanilla's enum codecs accept only the exact lower-case serialized names.
        return Codec.STRING.comapFlatMap(name -> {
            try { return DataResult.success(Enum.valueOf(type, name.toUpperCase(Locale.ROOT))); }
            catch (IllegalArgumentException e) { return DataResult.error(() -> "Unknown " + type.getSimpleName() + ": " + name); }
        }, value -> value.name().toLowerCase(Locale.ROOT));
    }

    /** The damage type file: message_id, scaling, exhaustion, and optionally effects and death_message_type. */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            lowerCase(DamageScaling.class).fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion),
            lowerCase(DamageEffects.class).optionalFieldOf("effects", DamageEffects.HURT).forGetter(DamageType::effects),
            lowerCase(DeathMessageType.class).optionalFieldOf("death_message_type", DeathMessageType.DEFAULT).forGetter(DamageType::deathMessageType)
    ).apply(i, DamageType::new));

    public DamageType(String msgId, float exhaustion) { this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT); }

    public DamageType(String msgId, DamageScaling scaling, float exhaustion) { this(msgId, scaling, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT); }
}
