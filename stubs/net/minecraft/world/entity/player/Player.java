// Stand-in for Player (Minecraft): a living entity with a game profile, an inventory and permissions.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public abstract class Player extends LivingEntity {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final GameProfile gameProfile;
    private final Inventory inventory;
    private boolean creative;
    /** Stacks the player dropped (there is no world to drop them into); for tests. */
    public final List<ItemStack> droppedItems = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventory = new Inventory(this);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    /** Overridden by players that know their permission level; none by default. */
    public boolean hasPermissions(int level) { return false; }

    public boolean isCreative() { return creative; }

    /** For the host and tests: switches creative mode on or off. */
    public void setCreative(boolean creative) { this.creative = creative; }

    /** There is no world to drop into: the stack is recorded in droppedItems and logged, then gone. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (stack == null || stack.isEmpty()) return;
        droppedItems.add(stack.copy());
        LOGGER.info("{} dropped {}x {}", gameProfile.getName(), stack.getCount(), stack.getHoverName().getString());
    }

    /** Players respawn at once: the death event is posted and the player stays alive. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        revive();
    }
}
