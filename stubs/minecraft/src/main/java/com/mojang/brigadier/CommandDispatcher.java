// Stand-in for Mojang's brigadier (not served by any registry here): runs and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /** A later register of the same literal replaces the earlier one. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Brigadier instead merges a repeated literal into the existing node, adding its children
        // and taking its command; here the earlier node and all its children are dropped.
        roots.removeIf(root -> root.getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    /** Runs input (without leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = find(roots, input, args);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, args));
    }

    /** Suggestions for the last word of input. */
    public CompletableFuture<Suggestions> suggest(String input, S source) {
        SuggestionsBuilder out = new SuggestionsBuilder(input);
        collect(roots, input, source, Map.of(), out);
        return out.buildFuture();
    }

    /**
     * The first child that matches, in registration order, is followed with no backtracking, so a
     * failing path below it gives null even if a sibling would match; brigadier tries every
     * candidate node and keeps the best parse.
     */
    private Command<S> find(List<? extends ArgumentBuilder<S, ?>> children, String rest, Map<String, Object> args) {
        for (ArgumentBuilder<S, ?> child : children) {
            String after = match(child, rest, args);
            if (after != null) {
                return after.isEmpty() ? child.getCommand() : find(child.getArguments(), after.substring(1), args);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked") // the tree has one source type S
    private void collect(List<? extends ArgumentBuilder<S, ?>> children, String rest, S source,
            Map<String, Object> args, SuggestionsBuilder out) {
        for (ArgumentBuilder<S, ?> child : children) {
            Map<String, Object> childArgs = new HashMap<>(args);
            String after = match(child, rest, childArgs);
            if (after != null && !after.isEmpty()) {
                collect(child.getArguments(), after.substring(1), source, childArgs, out);
            } else if (child instanceof LiteralArgumentBuilder<?> literal) {
                String name = literal.getLiteral();
                if (rest.indexOf(' ') < 0 && name.toLowerCase(Locale.ROOT).startsWith(rest.toLowerCase(Locale.ROOT))) {
                    out.suggest(name);
                }
            } else if (((RequiredArgumentBuilder<?, ?>) child).getSuggestionsProvider() instanceof SuggestionProvider<?> p) {
                try {
                    ((SuggestionProvider<S>) p).getSuggestions(new CommandContext<>(source, args), new SuggestionsBuilder(rest))
                            .join().getList().forEach(s -> out.suggest(s.getText()));
                } catch (CommandSyntaxException e) {
                    // no suggestions
                }
            }
        }
    }

    /** Matches child at the start of rest: the input after it ("" or starting with a space), or null. */
    private String match(ArgumentBuilder<S, ?> child, String rest, Map<String, Object> args) {
        if (rest.isEmpty()) {
            return null;
        }
        if (child instanceof LiteralArgumentBuilder<?> literal) {
            String word = literal.getLiteral();
            return rest.equals(word) || rest.startsWith(word + " ") ? rest.substring(word.length()) : null;
        }
        RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) child;
        try {
            Map.Entry<?, String> parsed = argument.getType().parse(rest);
            if (parsed.getValue().isEmpty() || parsed.getValue().startsWith(" ")) {
                args.put(argument.getName(), parsed.getKey());
                return parsed.getValue();
            }
        } catch (CommandSyntaxException e) {
            // not this argument
        }
        return null;
    }
}
