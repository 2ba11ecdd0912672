// Stand-in for Player (Minecraft): a living entity with a game profile, an inventory and permissions.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public abstract class Player extends LivingEntity {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final GameProfile gameProfile;
    private final Inventory inventory;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventory = new Inventory();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return getInventory().getSelected(); }

    /** Overridden by players that know their permission level; none by default. */
    public boolean hasPermissions(int level) { return false; }

    /** There are no game modes here: never creative. */
    public boolean isCreative() { return false; }

    /** There is no world to drop into: the stack is logged, then gone. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (stack == null || stack.isEmpty()) return;
        LOGGER.info("{} dropped {}x {}", gameProfile.getName(), stack.getCount(), stack.getHoverName().getString());
    }
}
