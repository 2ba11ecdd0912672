// Stand-in for ModList (FML): the set of mod ids counted as loaded, filled by the host as it loads each mod; tests may remove ids.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** The game and the loader; the host adds each mod it loads. */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return modId != null && loaded.contains(modId); }

    /** For the host and tests: marks a mod id as present or absent. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
