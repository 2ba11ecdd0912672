// Stand-in for com.mojang.brigadier.suggestion.Suggestion (Brigadier): one completion text and where it starts in the input.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Suggestion{" + start + ", '" + text + "'}";
    }
}
