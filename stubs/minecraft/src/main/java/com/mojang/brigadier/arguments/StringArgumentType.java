// Stand-in for Mojang's brigadier (not served by any registry here): greedy string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import java.util.Map;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    /** Takes all the rest of the input. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    public Map.Entry<String, String> parse(String remaining) {
        return Map.entry(remaining, "");
    }
}
