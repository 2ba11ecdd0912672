// Stand-in for IntArrayTag (Minecraft): an NBT array of int values.
package net.minecraft.nbt;

public final class IntArrayTag implements Tag {
    private final int[] data;

    /**
     * Null becomes an empty array here; vanilla keeps the argument as given.
     */
    public IntArrayTag(int[] data) { this.data = data == null ? new int[0] : data; }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    public int[] getAsArray() { return data; }

    public int size() { return data.length; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) b.append(',');
            b.append(data[i]).append("");
        }
        return b.append(']').toString();
    }
}
