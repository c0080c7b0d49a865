// Stand-in for Brigadier's CommandContext: the source, input and parsed arguments of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S> {
    /**
     * Brigadier's table also boxes byte, short and char; here those primitive classes map to
     * themselves, so getArgument always throws for them.
     */
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(int.class, Integer.class, long.class, Long.class,
            boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class);

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
    }

    public S getSource() { return source; }

    public String getInput() { return input; }

    public Command<S> getCommand() { return command; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Class<?> boxed = BOXES.getOrDefault(type, type);
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        }
        return (V) value;
    }
}
