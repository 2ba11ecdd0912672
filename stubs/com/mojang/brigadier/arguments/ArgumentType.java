// Stand-in for com.mojang.brigadier.arguments.ArgumentType (Brigadier): reads one typed value from the command text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads the value at the cursor, leaving the cursor just after it; throws when malformed. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
