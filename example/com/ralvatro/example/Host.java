/*
 * Boots the mods once per JVM, starts a server on a run folder, logs in a player and then drives
 * client and server from text lines read on standard input. The constructor sets up one session;
 * run turns each line into client input, a server-side change or a number of ticks. tick always
 * advances the server before the client, and main feeds run line by line until quit or end of
 * input, then stops the session.
 */
package com.ralvatro.example;

import com.ralvatro.RalvaTro;
import com.ralvatro.config.ModConfigs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The start: does the loader's and the player's part around the stand-in game, and no more.
 * Loads the mod as NeoForge does (singleplayer, so client and server share this JVM), starts the
 * server on a run folder, logs in an operator and then reads line commands (see README).
 */
public final class Host {

    /** The loader builds the mods once per JVM; each Host after that is a new game session. */
    private static boolean loaded;

    /**
     * The run folder; the game directory, the world folder and screenshot paths all resolve
     * against it.
     */
    public final Path runDir;
    public final MinecraftServer server;
    public final Minecraft mc = Minecraft.getInstance();
    /** The player whose client this is. */
    public ServerPlayer player;

    /**
     * The game directory is set before mods load or configs reload, so both read from this run
     * folder.
     */
    public Host(Path runDir) {
        this.runDir = runDir;
        FMLPaths.setGameDir(runDir);
        if (!loaded) {
            loaded = true;
            loadMods();
        } else {
            // A new run folder in the same JVM: the configs come from its config folder.
            ModConfigs.reloadAll();
        }
        // The server only starts after the mods are loaded, so their registrations and event
        // listeners exist when the world loads.
        server = new MinecraftServer(runDir.resolve("world"));
        server.start();
        // The callback makes the player just logged in the client's local player; "as" passes the
        // same callback for players it adds.
        player = server.login("Dev", 4, mc::setLocalPlayer);
    }

    private static void loadMods() {
        // Set before any mod constructor runs, so code that checks the environment during
        // construction sees the client side.
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        Object[] mods = {
                new io.github.manasmods.manascore.ManasCore(modBus),
                new dev.architectury.ArchitecturyMod(modBus),
                new io.github.manasmods.tensura.Tensura(modBus),
                new com.github.wal_bos.moreutils.MoreUtils(modBus),
                new com.jz.jeremistensura.JeremisTensura(modBus),
                new com.trrebirth.TRRebirth(modBus),
                new RalvaTro(modBus, new ModContainer(RalvaTro.MODID))};
        // Each mod class needs a @Mod annotation: getAnnotation returns null otherwise, and
        // reading its id throws.
        for (Object mod : mods) ModList.get().setLoaded(mod.getClass().getAnnotation(Mod.class).value(), true);
        // The order matters: payload handlers first, then common setup, whose queued work only
        // runs after every listener has seen the event, then key mappings.
        modBus.post(new RegisterPayloadHandlersEvent());
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /** Runs one input line; returns false after quit. */
    public boolean run(String line) {
        line = line.strip();
        // Blank lines and lines starting with # do nothing and keep the loop going.
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            // The slash is dropped before sending, so "/time set day" sends "time set day".
            mc.player.connection.sendCommand(line.substring(1));
            return true;
        }
        // Splits on single spaces; rest is everything after the first word, so "chat hello world"
        // gives rest "hello world".
        String[] a = line.split(" ");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "chat" -> {
                mc.setScreen(new net.minecraft.client.gui.screens.ChatScreen(rest));
                mc.tick();
            }
            case "key" -> {
                mc.keyPress(keyCode(rest));
                mc.tick();
            }
            // "click 120 40 right" presses button 1, and any other fourth word or none presses 0.
            // Missing coordinates throw, and main prints the error.
            case "click" -> mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                    a.length > 3 && a[3].equals("right") ? 1 : 0);
            case "type" -> mc.type(rest);
            case "scroll" -> mc.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "shot" -> {
                Path file = runDir.resolve(rest);
                mc.screenshot(file);
                System.out.println("[shot] " + file + ": " + (mc.screen == null ? "no screen" : mc.screen.getClass().getSimpleName()));
            }
            case "as" -> {
                ServerPlayer other = server.getPlayerList().getPlayerByName(rest);
                // An unknown name logs in a new player with 0 in place of the 4 used for the first
                // player.
                if (other == null) other = server.login(rest, 0, mc::setLocalPlayer);
                else mc.setLocalPlayer(other);
                player = other;
            }
            // Logging out a name that is not online throws with this message instead of passing
            // null on.
            case "logout" -> server.logout(java.util.Objects.requireNonNull(
                    server.getPlayerList().getPlayerByName(rest), "No player online named " + rest));
            case "give" -> {
                ResourceLocation id = ResourceLocation.parse(a[1]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
                // Replaces whatever is in slot 0; "give minecraft:stone 5" puts 5 stone there, and
                // without a count the stack holds 1.
                player.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.get(id), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            }
            case "kill" -> {
                // The text is first tried as an online player's name and only then as an entity
                // type id; a new entity of that type is created in the current player's level just
                // to die.
                LivingEntity victim = server.getPlayerList().getPlayerByName(rest);
                if (victim == null) {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(rest));
                    if (type == null) throw new IllegalArgumentException("Unknown entity " + rest);
                    victim = type.create(player.level());
                }
                victim.die(new DamageSource(player));
            }
            case "biome" -> player.moveToBiome(ResourceLocation.parse(rest));
            // A bare "tick" advances one step.
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "quit" -> {
                stop();
                return false;
            }
            default -> System.out.println("[host] unknown input: " + line);
        }
        return true;
    }

    public void tick(int n) {
        // Each step ticks the server and then the client; n of zero or less does nothing.
        for (int i = 0; i < n; i++) {
            server.tick();
            mc.tick();
        }
    }

    public void stop() {
        // The screen is closed before the server stops.
        mc.setScreen(null);
        server.stop();
    }

    /** A key name as GLFW spells it: a letter or digit, SPACE, ESCAPE, ENTER, BACKSPACE, LEFT... */
    static int keyCode(String name) {
        String key = name.toUpperCase();
        // A single letter or digit returns its upper-case character code, which is also its GLFW
        // key code, so "a" gives 65.
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) return key.charAt(0);
        return switch (key) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "UP" -> GLFW.GLFW_KEY_UP;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    public static void main(String[] args) throws Exception {
        // Without an argument the session runs in "run" under the working directory.
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                // A failing line only prints its exception, and the loop goes on reading; quit has
                // already stopped the host, so return skips the stop below.
                if (!host.run(line)) return;
            } catch (RuntimeException e) {
                System.out.println("[host] " + line + ": " + e);
            }
        }
        // Reached at end of input without a quit, so the session is still stopped.
        host.stop();
    }
}
