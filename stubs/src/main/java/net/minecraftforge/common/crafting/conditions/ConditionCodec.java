// Stand-in for Forge's ConditionCodec: data guarded by a "forge:condition"; a failing condition skips the body.
package net.minecraftforge.common.crafting.conditions;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.fml.ModList;

public final class ConditionCodec {
    public static final String CONDITION_KEY = "forge:condition";

    /** Decodes to empty when the condition fails, else to the body (without the condition). */
    public static <T> Codec<Optional<T>> wrap(Codec<T> codec) {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encode(Optional<T> input, DynamicOps<O> ops, O prefix) {
                return input.map(value -> codec.encode(value, ops, prefix)).orElseGet(() -> DataResult.success(ops.createMap(Map.of())));
            }

            @Override
            public <O> DataResult<Pair<Optional<T>, O>> decode(DynamicOps<O> ops, O input) {
                Map<String, O> map = ops.getMap(input).result().orElse(null);
                if (map != null && map.containsKey(CONDITION_KEY)) {
                    if (!test(ops, map.get(CONDITION_KEY))) return DataResult.success(Pair.of(Optional.empty(), input));
                    Map<String, O> body = new LinkedHashMap<>(map);
                    body.remove(CONDITION_KEY);
                    input = ops.createMap(body);
                }
                O rest = input;
                return codec.parse(ops, rest).map(value -> Pair.of(Optional.of(value), rest));
            }
        };
    }

    /** The conditions Forge data uses here: mod_loaded, not, true, false. */
    private static <O> boolean test(DynamicOps<O> ops, O condition) {
        Map<String, O> map = ops.getMap(condition).result().orElse(Map.of());
        String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
        return switch (type) {
            case "forge:mod_loaded" -> ModList.isLoaded(ops.getStringValue(map.get("modid")).result().orElse(""));
            case "forge:not" -> !test(ops, map.get("value"));
            case "forge:true" -> true;
            // A type that is neither handled above nor registered counts as a failed condition, so
            // the body is skipped; Forge itself reports an unknown condition type as an error.
            default -> registered(ops, condition, type);
        };
    }

    /** A condition a mod registered under ForgeRegistries.Keys.CONDITION_SERIALIZERS, decoded with its codec and tested. */
    private static <O> boolean registered(DynamicOps<O> ops, O condition, String type) {
        var codecs = net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraftforge.registries.ForgeRegistries.Keys.CONDITION_SERIALIZERS);
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(type);
        if (id == null || !codecs.containsKey(id)) return false;
        return codecs.getValue(id).codec().parse(ops, condition).result().map(c -> c.test(ICondition.IContext.EMPTY, ops)).orElse(false);
    }

    private ConditionCodec() {}
}
