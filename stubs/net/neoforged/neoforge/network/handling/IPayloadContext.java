// Stand-in for IPayloadContext (NeoForge): what a payload handler knows about the delivery (the player on the other end).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server side, or the local player on the client side. */
    Player player();

    /** Everything runs on one thread here, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
