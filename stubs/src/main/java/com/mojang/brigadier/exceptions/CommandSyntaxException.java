// Stand-in for Brigadier's CommandSyntaxException: the input does not form a known command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
