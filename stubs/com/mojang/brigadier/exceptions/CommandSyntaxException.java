// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Brigadier): a checked command error whose message is shown to the sender.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message);
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(String message, ImmutableStringReader reader) {
        super(message);
        this.input = reader == null ? null : reader.getString();
        this.cursor = reader == null ? -1 : reader.getCursor();
    }

    public static CommandSyntaxException create(String message) {
        return new CommandSyntaxException(message);
    }

    /** The command text the error was found in, or null. */
    public String getInput() {
        return input;
    }

    /** Where in the input the error was found, or -1. */
    public int getCursor() {
        return cursor;
    }
}
