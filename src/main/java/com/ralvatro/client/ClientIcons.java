package com.ralvatro.client;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Resolves a display icon id — a registry item id ({@code minecraft:diamond}) or {@code skill:namespace:path}
 * — to what to draw. Client-only ({@code blit} + {@code renderItem} on a {@link GuiGraphics}).
 */
public final class ClientIcons {
    private ClientIcons() {}

    /** Draws the icon at {@code (x, y)}; a missing item falls back to a barrier, a missing skill to a book. */
    public static void draw(GuiGraphics g, String iconId, int x, int y) {
        // A null id skips this branch and ends up drawn as a barrier.
        if (iconId != null && iconId.startsWith("skill:")) {
            ResourceLocation texture = skillTexture(iconId.substring("skill:".length()));
            if (texture != null) {
                // Draws the whole 16x16 texture at 1:1, from UV 0,0.
                g.blit(texture, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            } else {
                g.renderItem(new ItemStack(Items.ENCHANTED_BOOK), x, y);
            }
            return;
        }
        g.renderItem(itemStack(iconId), x, y);
    }

    /** The {@link ItemStack} for an item icon id; a barrier for null, unparsable or unknown ids. */
    public static ItemStack itemStack(String iconId) {
        ResourceLocation rl = iconId == null ? null : ResourceLocation.tryParse(iconId);
        // An unparsable id gives null and an unknown id resolves to air; air, including
        // minecraft:air itself, becomes a barrier.
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        return new ItemStack(item == Items.AIR ? Items.BARRIER : item);
    }

    /** The {@link ResourceLocation} icon of a registered Tensura skill, or null if absent/non-Tensura. */
    private static ResourceLocation skillTexture(String skillId) {
        // Any failure resolving the skill, errors included, counts as no icon, so draw() shows the
        // enchanted book.
        try {
            ResourceLocation rl = ResourceLocation.tryParse(skillId);
            if (rl == null) return null;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(rl);
            if (!(skill instanceof TensuraSkill tensuraSkill)) return null;
            return tensuraSkill.getSkillIcon();
        } catch (Throwable t) {
            return null;
        }
    }
}
