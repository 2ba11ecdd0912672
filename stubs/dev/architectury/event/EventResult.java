// Stand-in for EventResult (Architectury): the value an event listener returns; only "pass" is needed here.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {}

    /** The listener lets the event go on unchanged. */
    public static EventResult pass() { return PASS; }

    @Override
    public String toString() { return "EventResult[pass]"; }
}
