// Stand-in for com.mojang.brigadier.ParseResults (Brigadier): what parsing reached: context, reader position and errors.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        // The given map is copied into an unmodifiable one, and null becomes an empty map;
        // Brigadier keeps the map it is given as it is.
        this.exceptions = exceptions == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(exceptions));
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The whole input; its cursor stands where parsing stopped. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
