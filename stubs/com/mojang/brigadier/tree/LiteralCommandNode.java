// Stand-in for com.mojang.brigadier.tree.LiteralCommandNode (Brigadier): a node matched by one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, CommandContextBuilder<S> context) {
        String rest = reader.getRemaining();
        // A mismatch returns false here, while Brigadier's literal node throws a syntax error.
        if (!rest.startsWith(literal)) return false;
        if (rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') return false;
        int start = reader.getCursor();
        reader.setCursor(start + literal.length());
        context.withNode(this);
        return true;
    }
}
