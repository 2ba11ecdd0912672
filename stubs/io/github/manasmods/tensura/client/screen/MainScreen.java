// Stand-in for MainScreen (Tensura): the status menu, a row of SimpleButton tabs at the top left (Status, Skills, Arts) over a page listing the player's learned abilities.
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MainScreen extends Screen {
    private static final String[] TABS = {"Status", "Skills", "Arts"};
    private static final int TAB_SIZE = 20;
    private int page;

    public MainScreen() {
        super(Component.literal("Status Menu"));
    }

    @Override
    protected void init() {
        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("tensura",
                    "textures/gui/tab_" + TABS[i].toLowerCase() + ".png");
            SimpleButton button = new SimpleButton(8 + i * (TAB_SIZE + 2), 8, TAB_SIZE, TAB_SIZE, texture,
                    Component.empty(), Component.literal(TABS[i]), b -> page = tab);
            addRenderableWidget(button);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(4, 4, width - 4, height - 4, 0xC0101018);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = 12, y = 8 + TAB_SIZE + 8;
        g.drawString(font, "§e" + TABS[page], x, y, 0xFFFFFFFF);
        y += 14;
        for (String line : pageLines()) {
            g.drawString(font, line, x, y, 0xFFDDDDDD);
            y += 11;
            if (y > height - 16) break;
        }
    }

    private List<String> pageLines() {
        List<String> lines = new ArrayList<>();
        if (minecraft == null || minecraft.player == null) return lines;
        List<ManasSkillInstance> learned = new ArrayList<>(SkillAPI.getSkillsFrom(minecraft.player).getLearnedSkills());
        if (page == 0) {
            lines.add("Name: " + minecraft.player.getGameProfile().getName());
            lines.add("Abilities learned: " + learned.size());
            return lines;
        }
        for (ManasSkillInstance instance : learned) {
            ManasSkill skill = instance.getSkill();
            String name = skill.getName().getString();
            if (page == 1 && skill instanceof Skill s) lines.add(name + " §7(" + s.getType().name().toLowerCase() + ")");
            else if (page == 2 && skill instanceof Magic m) lines.add(name + " §7(magic, " + m.getType().name().toLowerCase() + ")");
            else if (page == 2 && skill instanceof Battlewill) lines.add(name + " §7(battlewill)");
        }
        if (lines.isEmpty()) lines.add("§7Nothing learned yet.");
        return lines;
    }
}
