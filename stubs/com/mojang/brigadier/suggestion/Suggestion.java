// Stand-in for com.mojang.brigadier.suggestion.Suggestion (Brigadier): one completion text and where it starts in the input.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion put in place of everything from its start. */
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + text;
    }

    @Override
    public String toString() {
        return "Suggestion{" + start + ", '" + text + "'}";
    }
}
