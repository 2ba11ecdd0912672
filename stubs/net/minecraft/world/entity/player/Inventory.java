// Stand-in for Inventory (Minecraft): a player's 36 slots of live stacks; slot 0 is the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;

    private final ItemStack[] items = new ItemStack[SIZE];
    public int selected = 0;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return SIZE; }

    /** The live stack in the slot (shrinking it changes the inventory); EMPTY for a bad slot. */
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack getSelected() { return getItem(selected); }

    /**
     * Merges the stack into matching stacks up to the max stack size, then into empty slots.
     * The stack shrinks by what was placed; true when all of it was placed.
     */
    public boolean add(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        int max = Math.max(1, stack.getMaxStackSize());
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && s.getItem() == item && s.getCount() < max) {
                int move = Math.min(max - s.getCount(), stack.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(max, stack.getCount());
                items[i] = new ItemStack(item, move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Nothing to notify here. */
    public void setChanged() {}
}
