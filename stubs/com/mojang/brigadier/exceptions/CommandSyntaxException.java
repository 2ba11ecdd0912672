// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Brigadier): a checked command error whose message is shown to the sender.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
