// Stand-in for Event (Architectury): holds listeners of type T; invoker() calls them all in registration order.
package dev.architectury.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** combiner turns the (live, read-only) listener list into one T that calls each listener. */
    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(Collections.unmodifiableList(listeners));
    }

    public void register(T listener) {
        if (listener != null) listeners.add(listener);
    }

    /** A T that calls every registered listener. */
    public T invoker() { return invoker; }
}
