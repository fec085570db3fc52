// Stand-in for Brigadier's CommandDispatcher: keeps the registered literal trees, parses an input word by word
// and runs the command of the node it ends on.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second tree with the same literal replaces the first here, while Brigadier merges
        // their children.
        roots.put(command.getLiteral(), command);
    }

    public boolean knows(String input) {
        return roots.containsKey(input.trim().split("\\s+")[0]);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null) {
            throw new CommandSyntaxException("Unknown command: " + words[0]);
        }
        for (int i = 1; i < words.length; i++) {
            node = child(node.getArguments(), words[i]);
            if (node == null) {
                throw new CommandSyntaxException("Incorrect argument for command: " + words[i]);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word) {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return child;
            }
        }
        return null;
    }
}
