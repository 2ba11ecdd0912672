// Stand-in for Tensura's client setup (Tensura): the "Status Menu" key (R) that opens MainScreen when no screen is open.
package io.github.manasmods.tensura.client;

import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class TensuraClient {
    private static KeyMapping statusKey;

    private TensuraClient() {}

    public static void init(IEventBus modBus) {
        statusKey = new KeyMapping("Status Menu", GLFW.GLFW_KEY_R, "Tensura");
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(statusKey));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> onClientTick());
    }

    private static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        while (statusKey.consumeClick()) {
            if (mc.screen == null && mc.player != null) mc.setScreen(new MainScreen());
        }
    }
}
