// Stand-in for Registry (Minecraft): an ordered id-to-value map; a defaulted one (items) answers unknown ids with its default.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /** A registry; when defaultId is not null, get/getKey fall back to that entry for unknown ids or values. */
    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /** Adds a value under an id (ids and values are unique). */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registry id " + id);
        byId.put(id, value);
        byValue.put(value, id);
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

    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
