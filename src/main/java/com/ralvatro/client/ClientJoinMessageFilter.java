/*
 * Cancels both system and player chat on the client for a configured number of seconds after
 * logging in, timed from the LoggingIn event.
 */
package com.ralvatro.client;

import com.ralvatro.config.ModConfigs;

import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Suppresses incoming chat on the client for a configurable time after joining. */
public class ClientJoinMessageFilter {
    private static long joinTime = 0;

    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        joinTime = System.currentTimeMillis();
    }

    public static void onSystemChat(ClientChatReceivedEvent.System event) {
        if (shouldSuppress()) {
            event.setCanceled(true);
        }
    }

    public static void onPlayerChat(ClientChatReceivedEvent.Player event) {
        if (shouldSuppress()) {
            event.setCanceled(true);
        }
    }

    private static boolean shouldSuppress() {
        ModConfigs.WelcomeConfig config = ModConfigs.welcome();
        // joinTime stays 0 until the first login, so nothing is suppressed before then; the config
        // is read on every message.
        if (!config.suppressJoinMessages || joinTime == 0) return false;
        // e.g. suppressSeconds of 5 cancels messages arriving under 5000 ms after login;
        // multiplying by 1000L does the math in long.
        return System.currentTimeMillis() - joinTime < config.suppressSeconds * 1000L;
    }
}
