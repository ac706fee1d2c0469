package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's parse or execution failure, carrying its message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
