// Stand-in for LongArrayTag (Minecraft): an NBT array of long values.
package net.minecraft.nbt;

public final class LongArrayTag implements Tag {
    private final long[] data;

    /**
     * Null becomes an empty array here; vanilla keeps the argument as given.
     */
    public LongArrayTag(long[] data) { this.data = data == null ? new long[0] : data; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    public long[] getAsArray() { return data; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) b.append(',');
            b.append(data[i]).append("L");
        }
        return b.append(']').toString();
    }
}
