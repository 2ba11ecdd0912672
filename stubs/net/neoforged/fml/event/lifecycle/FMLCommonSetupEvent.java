// Stand-in for FMLCommonSetupEvent (FML): the common setup event; queued work runs when the host calls runEnqueuedWork().
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public FMLCommonSetupEvent() {}

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queued.add(work);
        futures.add(future);
        return future;
    }

    /** For the host: runs the queued work in order, as the loader does after the parallel phase. */
    public void runEnqueuedWork() {
        while (!queued.isEmpty()) {
            Runnable work = queued.remove(0);
            CompletableFuture<Void> future = futures.remove(0);
            try {
                work.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        }
    }
}
