// Stand-in for Brigadier's CommandDispatcher: the command tree; parses a line against it (literals
// before arguments, only nodes the source may use) and runs the command at the end of the match.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType INCOMPLETE_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }

    /** Matches the whole line to a path of nodes ending in a command. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        // Unlike Brigadier, whose parse returns ParseResults and leaves errors to execute, this
        // throws the last syntax error straight away.
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = {null};
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> end = match(root, reader, source, arguments, error);
        if (end == null) throw error[0];
        return new CommandContext<>(source, input, arguments, end.getCommand());
    }

    private CommandNode<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                 CommandSyntaxException[] error) {
        int start = reader.getCursor();
        // A literal matching the next word shadows the argument nodes next to it.
        CommandNode<S> literal = node.getChild(reader.getRemaining().split(" ", 2)[0]);
        List<CommandNode<S>> candidates = literal instanceof LiteralCommandNode ? List.of(literal)
                : node.getChildren().stream().filter(child -> !(child instanceof LiteralCommandNode)).toList();
        // Candidates are tried in order and the first full match wins; Brigadier instead parses
        // every candidate and keeps the best-ranked result.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (!(child instanceof LiteralCommandNode)) parsed.put(child.getName(), value);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                error[0] = e;
                continue;
            }
            if (!reader.canRead()) {
                // At the end of input, a redirecting node without its own command runs its
                // target's command here; Brigadier runs only the node's own command.
                CommandNode<S> runnable = child.getCommand() == null && child.getRedirect() != null ? child.getRedirect() : child;
                if (runnable.getCommand() != null) {
                    arguments.putAll(parsed);
                    return runnable;
                }
                error[0] = INCOMPLETE_COMMAND.createWithContext(reader);
                continue;
            }
            reader.skip();
            CommandNode<S> end = match(child.getRedirect() != null ? child.getRedirect() : child, reader, source, parsed, error);
            if (end != null) {
                arguments.putAll(parsed);
                return end;
            }
        }
        reader.setCursor(start);
        if (error[0] == null) error[0] = (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        return null;
    }
}
