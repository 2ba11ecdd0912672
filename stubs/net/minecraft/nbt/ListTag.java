// Stand-in for ListTag (Minecraft): an NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    @Override
    public byte getId() { return TAG_LIST; }

    /** Tag type of the elements (TAG_END while empty). */
    public int getElementType() { return list.isEmpty() ? TAG_END : type; }

    private boolean accepts(Tag tag) {
        return tag != null && (list.isEmpty() || tag.getId() == type);
    }

    /**
     * A tag of another type is refused here by returning false; Minecraft's ListTag throws
     * UnsupportedOperationException instead.
     */
    @Override
    public boolean add(Tag tag) {
        if (!accepts(tag)) return false;
        type = tag.getId();
        list.add(tag);
        return true;
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public int size() { return list.size(); }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag t = list.get(index);
        return t instanceof StringTag s ? s.getAsString() : t.toString();
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) b.append(',');
            b.append(list.get(i));
        }
        return b.append(']').toString();
    }
}
