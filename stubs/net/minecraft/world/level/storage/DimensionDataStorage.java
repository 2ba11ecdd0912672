// Stand-in for DimensionDataStorage (Minecraft): loads SavedData from <data>/<name>.dat (SNBT text) and writes the dirty ones back.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The cached data, else the stored file read by the factory's deserializer, else a fresh one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = read(factory, name);
        if (data == null) data = factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    public Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = getDataFile(name);
        if (!Files.isRegularFile(file)) return null;
        try {
            // The file is read as SNBT text, while Minecraft's data files are gzip-compressed
            // binary NBT that Minecraft also upgrades with its data fixer, a step this stub skips.
            CompoundTag root = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
            CompoundTag data = root.contains("data") ? root.getCompound("data") : root;
            return factory.deserializer().apply(data, registries);
        } catch (Exception e) {
            LOGGER.error("Could not load saved data {}", file, e);
            return null;
        }
    }

    /** Writes each cached SavedData that is dirty as {DataVersion, data:{...}} and clears its dirty mark. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            Path file = getDataFile(e.getKey());
            try {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries));
                // A fixed DataVersion, where Minecraft writes the running game's version.
                root.putInt("DataVersion", 3955);
                Files.createDirectories(file.getParent());
                Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
                data.setDirty(false);
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Could not save data {}", file, ex);
            }
        }
    }
}
