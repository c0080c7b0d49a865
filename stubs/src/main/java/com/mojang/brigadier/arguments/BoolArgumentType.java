// Stand-in for Brigadier's BoolArgumentType: a true/false argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {}

    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    @Override public Boolean parse(StringReader reader) throws CommandSyntaxException { return reader.readBoolean(); }
}
