package com.ralvatro.client;

import com.ralvatro.config.ModConfigs;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared pixel-art styling helpers for the mod's screens. */
public final class PixelUi {
    /**
     * Every sprite lives in the tensurarestricted namespace, so the art must be shipped under that
     * id, not under the package name.
     */
    public static final ResourceLocation SPRITE_PANEL = sprite("panel");
    public static final ResourceLocation SPRITE_BUTTON = sprite("button");
    public static final ResourceLocation SPRITE_BUTTON_HOVER = sprite("button_hover");
    public static final ResourceLocation SPRITE_BUTTON_DISABLED = sprite("button_disabled");
    public static final ResourceLocation SPRITE_CARD = sprite("card");
    public static final ResourceLocation SPRITE_CARD_HOVER = sprite("card_hover");
    public static final ResourceLocation SPRITE_TAB = sprite("tab");
    public static final ResourceLocation SPRITE_TAB_SELECTED = sprite("tab_selected");
    public static final ResourceLocation SPRITE_PROGRESS_BG = sprite("progress_bg");
    public static final ResourceLocation SPRITE_PROGRESS_FILL = sprite("progress_fill");
    public static final ResourceLocation SPRITE_DIVIDER = sprite("divider");
    public static final ResourceLocation SPRITE_EMBLEM = sprite("slime_emblem");

    private static ResourceLocation sprite(String name) {
        return ResourceLocation.fromNamespaceAndPath("tensurarestricted", name);
    }

    // ARGB palette.
    public static final int FRAME_LIGHT = 0xFF9C9C9C;
    public static final int FRAME_MID = 0xFF505050;
    public static final int FRAME_DARK = 0xFF000000;
    public static final int BG = 0xFF041D2C;
    public static final int PANEL = 0xFF041D2C;
    public static final int PANEL_LIGHT = 0xFF0A2E3B;
    public static final int CARD = 0xFF02141C;
    public static final int CARD_HOVER = 0xFF0A2E3B;
    public static final int BORDER_DARK = 0xFF093C4C;
    public static final int BORDER = 0xFF295D6C;
    public static final int BORDER_GLOW = 0xFF47C7DC;
    public static final int TEXT = 0xFFE6EDF0;
    public static final int TEXT_DIM = 0xFF87A5B0;
    public static final int TITLE = 0xFFFFFFFF;
    public static final int GOLD = 0xFFE8C34A;
    public static final int GOOD = 0xFF6FE39A;
    public static final int BAD = 0xFFE86A6A;

    public static final int PANEL_W = 460;

    // Panel height scales with the window: 60% of the screen height, never below 240px.
    public static int panelHeight(int screenHeight) {
        // Worked example: a 1080px-tall screen gives 648, and a 300px one gives max(240, 180) =
        // 240.
        return Math.max(240, (int) (screenHeight * 0.60));
    }

    public static int panelTop(int screenHeight) {
        // Centers the panel vertically. A 400px screen gives (400 - 240) / 2 = 80. Screens shorter
        // than 240px give a negative top.
        return (screenHeight - panelHeight(screenHeight)) / 2;
    }

    public static int panelBottom(int screenHeight) {
        return panelTop(screenHeight) + panelHeight(screenHeight);
    }

    public static final String[] TAB_NAMES = {
            "Quests", "Restricted Gacha", "Casino", "Shop", "Board", "Auction House", "Sponsor"
    };
    // Ids checked against ClientMetaCache.tabEnabled, index-aligned with TAB_NAMES.
    private static final String[] TAB_IDS = {
            "quests", "gacha", "casino", "shop", "board", "auction", "sponsor"
    };
    /**
     * Index-aligned with TAB_NAMES. The item fallback in defaultTabIcon applies only where an
     * entry here is null or blank.
     */
    private static final String[] TAB_SPRITES = {
            "tab_quests", "tab_gacha", "tab_casino", "tab_shop", "tab_board", "tab_auction", "tab_sponsor"
    };

    // Default tab icon items used when a tab has no sprite art.
    private static final String[] TAB_ICON_FALLBACKS = {
            "minecraft:writable_book", "minecraft:ender_eye", "minecraft:gold_ingot",
            "minecraft:emerald", "minecraft:gold_block", "minecraft:chest", "minecraft:nether_star"
    };
    // Config entries equal to one of the old default items are treated like blank ones.
    private static final Set<String> OLD_DEFAULT_ICONS = Set.of(TAB_ICON_FALLBACKS);

    /**
     * Tab icons: config `welcome.tabIcons[i]` is an item id or "sprite:name" for one of our sprites.
     * Blank entries and old default item ids fall back to the TAB_SPRITES art, and an unregistered
     * item id falls back to the same default so a typo can never blank the tab bar.
     */
    private static Object tabIcon(int index) {
        // Starting from "" means any failure or mismatch while reading the config ends in the
        // default art.
        String id = "";
        try {
            List<String> icons = ModConfigs.welcome().tabIcons;
            // The whole list is ignored unless it has exactly one entry per tab (7). Entries are
            // never matched partially.
            if (icons != null && icons.size() == TAB_NAMES.length && icons.get(index) != null) {
                id = icons.get(index).trim();
            }
        } catch (Exception ignored) {}
        // Blank, or one of the old default item ids → the default art. A "sprite:" id selects one
        // of our own sprites; anything else resolves as an item id.
        if (id.isEmpty() || OLD_DEFAULT_ICONS.contains(id)) return defaultTabIcon(index);
        if (id.startsWith("sprite:")) {
            // The prefix is stripped and the rest is used as a sprite path, e.g. "sprite:tab_shop"
            // becomes tensurarestricted:tab_shop. A name that can't be a path gets the default
            // art; whether the sprite exists is not checked here.
            String name = id.substring("sprite:".length());
            return ResourceLocation.isValidPath(name) ? sprite(name) : defaultTabIcon(index);
        }
        Item item = itemOrAir(id);
        // The item registry answers AIR for ids it does not know, so typos land here and get the
        // default icon.
        return item == Items.AIR ? defaultTabIcon(index) : new ItemStack(item);
    }

    private static Object defaultTabIcon(int index) {
        if (TAB_SPRITES[index] != null && !TAB_SPRITES[index].isEmpty())
            return sprite(TAB_SPRITES[index]);
        Item item = itemOrAir(TAB_ICON_FALLBACKS[index]);
        return item == Items.AIR
                ? new ItemStack(Items.CHEST) : new ItemStack(item);
    }

    private static Item itemOrAir(String id) {
        // tryParse returns null for malformed ids such as ones with uppercase letters, which are
        // treated the same as unknown items.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null
                ? Items.AIR
                : BuiltInRegistries.ITEM.get(rl);
    }

    public static String tabName(int index) {
        try {
            List<String> names = ModConfigs.welcome().tabNames;
            // Same size rule as the icons: the config list must have exactly 7 entries. Blank
            // entries fall back one at a time.
            if (names != null && names.size() == TAB_NAMES.length
                    && names.get(index) != null && !names.get(index).isBlank())
                return names.get(index);
        } catch (Exception ignored) {}
        return TAB_NAMES[index];
    }

    /**
     * Same rules as tabName, but a missing or blank config title yields the caller's fallback
     * instead of TAB_NAMES.
     */
    public static String panelTitle(int index, String fallback) {
        try {
            List<String> titles = ModConfigs.welcome().panelTitles;
            if (titles == null || titles.size() != TAB_NAMES.length
                    || titles.get(index) == null || titles.get(index).isBlank()) return fallback;
            return titles.get(index);
        } catch (Exception e) {
            return fallback;
        }
    }

    private PixelUi() {}

    public static int panelX(int screenWidth) { return (screenWidth - PANEL_W) / 2; }

    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // A 3px-offset translucent shadow, drawn first so the panel sprite covers all but its
        // right and bottom edges.
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000);
        g.blitSprite(SPRITE_PANEL, x, y, w, h);
    }

    /** Centers the title in the space right of the tab row, shifting it right if it would overlap the tabs. */
    public static void drawTitle(GuiGraphics g, Font font, int x, int y, int w, String title) {
        // Mirrors addTabs: a 6px start, 27px per tab and a 4px gap give 6 + 7*27 + 4 = 199. All
        // tabs are counted, even hidden ones.
        int tabsEnd = 6 + TAB_NAMES.length * 27 + 4;
        int center = x + tabsEnd + (w - tabsEnd) / 2;
        int minStart = x + tabsEnd + 2;
        // Example: with w = 460 the center is x+329 and minStart is x+201. A 300px title would
        // start at x+179, so the center moves to x+351.
        if (center - font.width(title) / 2 < minStart) center = minStart + font.width(title) / 2;
        // Drawn 17px above the panel top, in the same strip as the tab row.
        g.drawCenteredString(font, title, center, y - 17, TITLE);
    }

    public static void drawSection(GuiGraphics g, int x, int y, int w, int h) {
        g.blitSprite(SPRITE_CARD, x, y, w, h);
    }

    public static void drawCard(GuiGraphics g, int x, int y, int w, int h, boolean hovered, int barColor) {
        g.blitSprite(hovered ? SPRITE_CARD_HOVER : SPRITE_CARD, x, y, w, h);
        // Colored accent bar on the left edge + hover glow
        g.fill(x + 1, y + 1, x + 4, y + h - 1, barColor);
        if (hovered) g.fill(x + 1, y, x + w - 1, y + 1, BORDER_GLOW);
    }

    public static void drawSegmentBar(GuiGraphics g, int x, int y, int w, int h, float progress, int fillColor) {
        g.blitSprite(SPRITE_PROGRESS_BG, x, y, w, h);
        // Progress is clamped to 0..1 and scaled to the inner width, leaving a 1px border each
        // side. For example, w = 102 and 0.5 give fw = 50.
        int fw = Math.round(Math.max(0f, Math.min(1f, progress)) * (w - 2));
        // A fill of 5px or more gets the sprite plus a tint. A fill of 1–4px gets a flat
        // fillColor, and 0 draws nothing.
        if (fw >= 5) {
            g.blitSprite(SPRITE_PROGRESS_FILL, x + 1, y + 1, fw, h - 2);
            // `&` binds tighter than `|`: the RGB of fillColor is kept and its alpha is replaced
            // with 0x88, so the sprite shows through.
            int tint = fillColor & 0x00FFFFFF | 0x88000000;
            g.fill(x + 1, y + 1, x + 1 + fw, y + h - 1, tint);
        } else if (fw > 0) {
            g.fill(x + 1, y + 1, x + 1 + fw, y + h - 1, fillColor);
        }
    }

    public static void drawDivider(GuiGraphics g, int x, int y, int w) {
        g.blitSprite(SPRITE_DIVIDER, x, y, w, 4);
    }

    public static void drawEmblem(GuiGraphics g, int x, int y, int size) {
        g.blitSprite(SPRITE_EMBLEM, x, y, size, size);
    }

    /**
     * Adds the visible icon tabs in a row above the panel, plus the guide button at the panel's
     * top right.
     */
    public static void addTabs(Screen screen, int selected,
                               Consumer<Button> add) {
        // x advances only for visible tabs, so hidden tabs leave no gap and the rest pack to the
        // left.
        int x = panelX(screen.width) + 6;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (!tabVisible(i)) continue; // config kill-switch or an unavailable feature
            int index = i;
            // A 24px tab placed 22px above the panel overlaps it by 2px. The selected tab's BG
            // strip in renderWidget covers that seam.
            IconTabButton tab = new IconTabButton(x, panelTop(screen.height) - 22, tabIcon(i),
                    Component.literal(tabName(i)),
                    b -> openTab(index), i == selected);
            // The current tab is inactive, so clicking it cannot reopen the screen already shown.
            tab.active = i != selected;
            tab.setTooltip(Tooltip
                    .create(Component.literal(tabName(i))));
            add.accept(tab);
            x += 27;
        }
        // A 20x18 button 2px inside the panel's right edge, on the tab row.
        PixelButton help = new PixelButton(panelX(screen.width) + PANEL_W - 22,
                panelTop(screen.height) - 20, 20, 18, Component.literal("?"),
                b -> Minecraft.getInstance().setScreen(new GuideScreen(screen)));
        help.setTooltip(Tooltip
                .create(Component.literal("Guide — how everything works")));
        add.accept(help);
    }

    /** Tab button that draws a sprite or item icon on top of the tab sprite. */
    public static class IconTabButton extends Button {
        private final Object icon;
        private final boolean selected;

        public IconTabButton(int x, int y, Object icon, Component message, OnPress onPress, boolean selected) {
            this(x, y, 24, 24, icon, message, onPress, selected);
        }

        public IconTabButton(int x, int y, int w, int h, Object icon, Component message, OnPress onPress, boolean selected) {
            super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
            this.icon = icon;
            this.selected = selected;
        }
        @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            g.blitSprite(selected ? SPRITE_TAB_SELECTED : SPRITE_TAB, x, y, w, h);
            if (isHovered() && !selected)
                g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0x3047C7DC);
            // Active tab visually connects with the panel
            if (selected) g.fill(x + 3, y + h - 3, x + w - 3, y + h + 2, BG);
            if (icon instanceof ResourceLocation spriteIcon) {
                // Sprite icons are inset 3px on each side. For example, a 24px tab draws an 18px
                // icon.
                int size = Math.min(w, h) - 6;
                g.blitSprite(spriteIcon, x + (w - size) / 2, y + (h - size) / 2, size, size);
            } else if (icon instanceof ItemStack stack) {
                // Item renders are always 16x16, so the centering uses 16 rather than the tab
                // size.
                g.renderItem(stack, x + (w - 16) / 2, y + (h - 16) / 2);
            }
        }
    }

    private static boolean tabVisible(int index) {
        if (!ClientMetaCache.tabEnabled(TAB_IDS[index])) return false;
        // The Sponsor tab shows only when the sponsor cache reports it available.
        if (index == 6) {
            return ClientSponsorCache.get().getBoolean("available");
        }
        return true;
    }

    private static void openTab(int index) {
        Minecraft mc = Minecraft.getInstance();
        // The cases follow TAB_NAMES order. Any index not listed, including 6, opens the Sponsor
        // screen.
        ScaledScreen screen = switch (index) {
            case 0 -> new QuestLogScreen();
            case 1 -> new GachaScreen();
            case 2 -> new CasinoScreen();
            case 3 -> new ShopScreen();
            case 4 -> new BoardScreen();
            case 5 -> new AuctionScreen();
            default -> new SponsorScreen();
        };
        mc.setScreen(screen);
    }

    public static class PixelButton extends Button {
        public PixelButton(int x, int y, int w, int h, Component message, OnPress onPress) {
            super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
        }

        @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // The disabled look wins over hover.
            g.blitSprite(!active ? SPRITE_BUTTON_DISABLED : isHovered() ? SPRITE_BUTTON_HOVER : SPRITE_BUTTON, x, y, w, h);
            int color = !active ? TEXT_DIM : isHovered() ? TITLE : TEXT;
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + (h - 8) / 2, color);
        }
    }

    /** Borderless EditBox drawn inside its own bordered frame. */
    public static class PixelEditBox extends EditBox {
        private final int frameX, frameY, frameW, frameH;

        public PixelEditBox(Font font, int x, int y, int w, int h, Component message) {
            // The text area is inset 4px horizontally and is 12px tall, centered using the 9px
            // line height but kept at least 2px from the top. For example, h = 20 gives y+5.
            super(font, x + 4, y + Math.max(2, (h - 9) / 2), w - 8, 12, message);
            this.frameX = x;
            this.frameY = y;
            this.frameW = w;
            this.frameH = h;
            // The vanilla border is turned off because renderWidget draws the frame around the
            // full outer box.
            setBordered(false);
        }

        // Clicks anywhere inside the frame count, not just inside the text area.
        @Override protected boolean clicked(double mouseX, double mouseY) {
            // Bounds are half-open: the right and bottom edges of the frame do not count.
            return active && visible && mouseX >= frameX && mouseY >= frameY
                    && mouseX < frameX + frameW && mouseY < frameY + frameH;
        }

        @Override public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            if (!visible) return;
            int border = isFocused() ? BORDER_GLOW : BORDER_DARK;
            // A full-size fill in the border color, then a BG fill inset by 1px, leaving a 1px
            // outline.
            g.fill(frameX, frameY, frameX + frameW, frameY + frameH, border);
            g.fill(frameX + 1, frameY + 1, frameX + frameW - 1, frameY + frameH - 1, BG);
            super.renderWidget(g, mouseX, mouseY, partialTick);
        }
    }
}
