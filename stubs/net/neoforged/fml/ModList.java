// Stand-in for ModList (FML): the set of mod ids counted as loaded; tests may add or remove ids.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>(Set.of(
            "minecraft", "neoforge", "tensurarestricted", "tensura", "manascore", "architectury",
            "tensuramoreutils", "jeremis_tensura", "trrebirth"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return modId != null && loaded.contains(modId); }

    /** For the host and tests: marks a mod id as present or absent. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
