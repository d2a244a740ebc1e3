// Stand-in for Mojang's brigadier (not served by any registry here): argument parser.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

public interface ArgumentType<T> {
    /** Parses the start of remaining: the value and the unconsumed rest of the input. */
    Map.Entry<T, String> parse(String remaining) throws CommandSyntaxException;
}
