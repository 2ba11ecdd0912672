// Stand-in for Registry (Minecraft): an ordered id-to-value map; a defaulted one (items) answers unknown ids with its default.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceKey<T>> keys = new LinkedHashMap<>();

    /** A registry; when defaultId is not null, get/getKey fall back to that entry for unknown ids or values. */
    public Registry(ResourceLocation registryName, ResourceLocation defaultId) {
        this.key = ResourceKey.createRegistryKey(registryName);
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds a value under an id (ids and values are unique). */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registry id " + id);
        byId.put(id, value);
        byValue.put(value, id);
        keys.put(id, ResourceKey.create(key, id));
        return value;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        if (value == null && defaultId != null) value = byId.get(defaultId);
        return value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = value == null ? null : byValue.get(value);
        return id == null ? defaultId : id;
    }

    public boolean containsKey(ResourceLocation id) { return id != null && byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) {
            out.add(Map.entry(keys.get(e.getKey()), e.getValue()));
        }
        return Collections.unmodifiableSet(out);
    }

    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
