// Stand-in for a ManasCore registry (ManasCore): an ordered id -> value map with entrySet() and get(id), as the skill and race APIs hand out.
package io.github.manasmods.manascore.registry;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ManasRegistry<T> {
    private final ResourceKey<?> registryKey;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public ManasRegistry(ResourceLocation registryName) {
        this.registryKey = ResourceKey.createRegistryKey(registryName);
    }

    /** Adds value under id; a second value for the same id is refused. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        entries.put(id, value);
        return value;
    }

    /** The value registered under id, or null. */
    public T get(ResourceLocation id) {
        return id == null ? null : entries.get(id);
    }

    /** A snapshot of every (key, value) pair in registration order. */
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) {
            ResourceKey<T> key = ResourceKey.create(registryKey, e.getKey());
            out.add(new AbstractMap.SimpleImmutableEntry<>(key, e.getValue()));
        }
        return Collections.unmodifiableSet(out);
    }
}
