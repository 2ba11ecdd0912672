// Stand-in for com.mojang.brigadier.ImmutableStringReader (Brigadier): read-only view of a command string and a cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();
}
