// Stand-in for ObservationManager (Jeremis Tensura): whether a sponsor is observing an incarnation, and returning from it.
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.data.JeremisData.PlayerState;

import net.minecraft.server.level.ServerPlayer;

public final class ObservationManager {
    private ObservationManager() {}

    public static boolean isActive(ServerPlayer player) {
        return JeremisData.of(player).observing != null;
    }

    public static void returnNow(ServerPlayer player) {
        PlayerState state = JeremisData.of(player);
        if (state.observing == null) {
            JeremisData.tell(player, "§cYou are not observing anyone.");
            return;
        }
        String name = JeremisData.nameOf(player, state.observing);
        state.observing = null;
        JeremisData.tell(player, JeremisData.PREFIX + "You stop observing " + name + " and return.");
    }
}
