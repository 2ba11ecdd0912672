// Stand-in for com.mojang.brigadier.CommandDispatcher (Brigadier): holds the command tree, parses input along it (longest path) and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command; one with the same name is merged into the existing one. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> built = command.build();
        root.addChild(built);
        // This returns the child the root holds under that name, while Brigadier returns the newly
        // built node.
        return root.getChild(built.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        return parseNodes(root, new StringReader(command), context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        S source = soFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getChildrenForParsing()) {
            if (!child.canUse(source)) continue; // invisible to this source
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                if (!child.parse(reader, context)) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            } catch (RuntimeException e) {
                errors.put(child, new CommandSyntaxException(String.valueOf(e.getMessage())));
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2) && !child.getChildren().isEmpty()) {
                reader.skip(); // the single space between two parts
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            best = better(best, result);
        }
        if (best == null) return new ParseResults<>(soFar, original, errors);
        return best;
    }

    /**
     * Brigadier sorts candidates only by whether input is left, then puts those without errors
     * first. This also prefers one that reached a command, then the further cursor, and on a
     * cursor tie it keeps the one with errors.
     */
    private ParseResults<S> better(ParseResults<S> a, ParseResults<S> b) {
        if (a == null) return b;
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) return aDone ? a : b;
        if (aDone) {
            boolean aCmd = a.getContext().getCommand() != null;
            boolean bCmd = b.getContext().getCommand() != null;
            if (aCmd != bCmd) return aCmd ? a : b;
            return a;
        }
        int ac = a.getReader().getCursor();
        int bc = b.getReader().getCursor();
        if (ac != bc) return ac > bc ? a : b;
        if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return b;
        return a;
    }

    /** Runs the command that parse reached; throws a CommandSyntaxException when there is none or input is left over. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            // The first stored error is thrown whenever any exist, while Brigadier throws a stored
            // error only when there is exactly one.
            if (!parse.getExceptions().isEmpty()) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getNodes().isEmpty()) throw new CommandSyntaxException(UNKNOWN_COMMAND);
            throw new CommandSyntaxException(INCORRECT_ARGUMENT);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw new CommandSyntaxException(UNKNOWN_COMMAND);
        return command.run(parse.getContext().build());
    }
}
