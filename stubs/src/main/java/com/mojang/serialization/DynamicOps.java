// Stand-in for DataFixerUpper's DynamicOps: how one data format (JSON, NBT) builds and reads values.
// Maps are keyed by strings here, as both JSON objects and NBT compounds are.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default boolean compressMaps() { return false; }

    /** Rebuilds a value of this format in another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each format; here one default walks the value as map,
        // list, string, boolean, then number, so a JSON number is rebuilt as a number rather than
        // a boolean.
        if (input == null || input.equals(empty())) return out.empty();
        var map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new java.util.LinkedHashMap<>();
            map.getOrThrow().forEach((key, value) -> converted.put(key, convertTo(out, value)));
            return out.createMap(converted);
        }
        var list = getList(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().stream().map(value -> convertTo(out, value)).toList());
        var string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        var bool = getBooleanValue(input);
        if (bool.isSuccess() && !(getNumberValue(input).isSuccess())) return out.createBoolean(bool.getOrThrow());
        Number number = getNumberValue(input).getOrThrow();
        if (number instanceof Integer i) return out.createInt(i);
        if (number instanceof Long l) return out.createLong(l);
        if (number instanceof Float f) return out.createFloat(f);
        if (number instanceof Byte b) return out.createByte(b);
        if (number instanceof Short s) return out.createShort(s);
        return out.createDouble(number.doubleValue());
    }
}
