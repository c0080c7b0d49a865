// Stand-in for Brigadier's ArgumentCommandNode: a named, typed argument in a command.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() { return type; }

    @Override public String getName() { return name; }

    /**
     * Brigadier stores the parsed value in a context builder; this stub returns it instead.
     */
    @Override public Object parse(StringReader reader) throws CommandSyntaxException {
        return type.parse(reader);
    }
}
