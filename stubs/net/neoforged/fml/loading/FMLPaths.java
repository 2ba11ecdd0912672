// Stand-in for FMLPaths (FML): the config folder under a game folder the host sets (default ./run).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** For the host: sets the game folder that every path is under. */
    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path get() {
        Path p = gameDir.resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
