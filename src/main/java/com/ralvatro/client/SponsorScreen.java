package com.ralvatro.client;

import com.ralvatro.network.SponsorPackets;
import com.ralvatro.sponsor.SponsorBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sponsor tab: the sponsor addon's snapshot in five sections (Status, Scenarios, Shop, Actions and,
 * once the player sponsors an incarnation, Sponsor), plus a detail view for one sponsorship offer.
 * Every control sends a {@link SponsorPackets.SponsorActionPacket}; the server answers each one
 * with a fresh snapshot, which tick picks up.
 */
public class SponsorScreen extends ScaledScreen {
    /**
     * The order here is the section index; Sponsor (4) gets a button only while "incarnations" is
     * not empty.
     */
    private static final String[] SECTIONS = {"Status", "Scenarios", "Shop", "Actions", "Sponsor"};
    private static final String[] DIFFICULTIES = {"Historical", "Narrative", "Mythical", "Auto"};
    /**
     * Favor kinds sent as action 19. The Shop's Constellation Boons are the last four.
     */
    private static final String[] FAVORS = {"Status", "Message", "Gift", "Secondary Ability", "Intervention", "Stigma"};
    // 16 px card plus a 1 px gap; the same height for every row keeps the click maths a division.
    private static final int ROW_H = 17;

    /** A clickable label drawn right-aligned on a row. */
    private record Act(String label, Runnable run) {}
    /** One line of the scrolling list: text, an optional icon id for ClientIcons and its actions. */
    private record Row(String text, String icon, List<Act> acts) {}

    private int section = 0;
    private int scroll = 0;
    /**
     * Starts at -1 so it never matches a real version before init copies the current one.
     */
    private int cacheVersion = -1;
    /**
     * A field, so it survives the init() re-run on every rebuild and after each popup: the
     * snapshot request goes out once per screen instance.
     */
    private boolean requested = false;
    /** The offer shown in the detail view as typed (id or name), or null for the sections. */
    private String offer;
    // The typed box values, carried over when init rebuilds the boxes.
    private String countText = "1";
    private String priceText = "";

    public SponsorScreen() { super(Component.literal("Sponsor")); }

    private int top() { return PixelUi.panelTop(this.height); }
    private int bottom() { return PixelUi.panelBottom(this.height); }
    private CompoundTag data() { return ClientSponsorCache.get(); }
    /** The empty tag held before the first snapshot has no "available" key at all. */
    private boolean loaded() { return data().contains("available"); }
    private boolean available() { return data().getBoolean("available"); }
    private boolean hasIncarnations() { return !data().getList("incarnations", Tag.TAG_COMPOUND).isEmpty(); }
    /** Actions keeps its 3 x 3 button grid above the list. */
    private int listTop() { return top() + 28 + (offer == null && section == 3 ? 66 : 0); }
    /** Shop and the offer view keep a row of buttons below the list. */
    private int listBottom() { return bottom() - (offer != null || section == 2 ? 32 : 8); }

    @Override
    protected void init() {
        cacheVersion = ClientSponsorCache.getVersion();
        PixelUi.addTabs(this, 6, this::addRenderableWidget);
        // A snapshot without incarnations removes the Sponsor section under the player's feet.
        if (section == 4 && !hasIncarnations()) section = 0;
        int x = PixelUi.panelX(this.width);
        // Without the addon there is nothing to show or send, so no section or action buttons.
        if (available()) {
            for (int i = 0; i < (hasIncarnations() ? 5 : 4); i++) {
                int idx = i;
                PixelUi.PixelButton b = new PixelUi.PixelButton(x + 8 + i * 89, top() + 8, 86, 14,
                        Component.literal(SECTIONS[i]), btn -> { section = idx; offer = null; scroll = 0; this.rebuildWidgets(); });
                // In the offer view every section button leads back out of it.
                b.active = offer != null || i != section;
                this.addRenderableWidget(b);
            }
            if (offer != null) addOfferButtons(x);
            else if (section == 2) addShopBar(x);
            else if (section == 3) addActionButtons(x);
        }

        if (!requested) {
            requested = true;
            PacketDistributor.sendToServer(new SponsorPackets.SponsorRequestPacket(0));
        }
    }

    private void addOfferButtons(int x) {
        String id = offerId();
        int y = bottom() - 26;
        button(x + 8, y, 106, "§aAccept", () -> answerOffer(SponsorBridge.ACT_NPC_OFFER_ACCEPT, id));
        button(x + 120, y, 106, "§cDecline", () -> answerOffer(SponsorBridge.ACT_NPC_OFFER_DECLINE, id));
        button(x + 232, y, 106, "Details in chat", () -> send(SponsorBridge.ACT_NPC_OFFER_VIEW, id, ""));
        button(x + 344, y, 106, "Back", () -> { offer = null; scroll = 0; this.rebuildWidgets(); });
    }

    private void addShopBar(int x) {
        int y = bottom() - 26;
        // count: action 3 (storage rows) and 4; price: action 5, sent as text in b.
        box(x + 8, y, 54, countText, "count", "\\d{0,5}", s -> countText = s);
        button(x + 66, y, 110, "Deposit Held", () -> send(SponsorBridge.ACT_SHOP_DEPOSIT, heldItemId(), count()));
        box(x + 246, y, 84, priceText, "price", "\\d{0,9}(\\.\\d{0,2})?", s -> priceText = s);
        button(x + 334, y, 116, "List Held Item", () -> {
            if (!priceText.isBlank()) send(SponsorBridge.ACT_SHOP_ADD_LISTING, "", priceText);
        });
    }

    private void addActionButtons(int x) {
        boolean offers = !data().getList("pendingOffers", Tag.TAG_COMPOUND).isEmpty();
        int y = top() + 28;
        button(x + 8, y, 146, "Sponsor Status", () -> send(SponsorBridge.ACT_NPC_STATUS, "", ""));
        button(x + 156, y, 146, "List Sponsor Offers", () -> send(SponsorBridge.ACT_NPC_OFFERS, "", ""));
        button(x + 304, y, 146, "Request Scenario…", () -> pick("Request which kind of scenario?", DIFFICULTIES,
                d -> send(SponsorBridge.ACT_NPC_REQ_SCEN, d, "")));
        // The offer popups list pendingOffers, so they are off while there is none.
        button(x + 8, y + 21, 146, "View Offer…", () -> pickOffer("View which offer?", id -> {
            send(SponsorBridge.ACT_NPC_OFFER_VIEW, id, "");
            openOfferDetail(id);
        })).active = offers;
        button(x + 156, y + 21, 146, "Accept Offer…", () -> pickOffer("Accept which offer?",
                id -> send(SponsorBridge.ACT_NPC_OFFER_ACCEPT, id, ""))).active = offers;
        button(x + 304, y + 21, 146, "Decline Offer…", () -> pickOffer("Decline which offer?",
                id -> send(SponsorBridge.ACT_NPC_OFFER_DECLINE, id, ""))).active = offers;
        button(x + 8, y + 42, 146, "Request Favor…", () -> pick("Request which favor?", FAVORS,
                f -> send(SponsorBridge.ACT_NPC_REQ_FAVOR, f, "")));
        // Same prompt as the chat box's "/jeremistensura nick sponsor" redirect.
        button(x + 156, y + 42, 146, "Sponsor Nickname", () -> this.minecraft.setScreen(new TextPromptScreen(this,
                "Choose your Constellation alias", "3-40 chars: letters, numbers, spaces, ' _ -",
                alias -> send(SponsorBridge.ACT_COMMAND, "nick sponsor " + alias, ""))));
        button(x + 304, y + 42, 146, "Addon Command…", () -> commandPrompt("Sponsor addon command"));
    }

    private PixelUi.PixelButton button(int x, int y, int w, String label, Runnable run) {
        return this.addRenderableWidget(new PixelUi.PixelButton(x, y, w, 18, Component.literal(label), b -> run.run()));
    }

    private void box(int x, int y, int w, String value, String hint, String pattern, Consumer<String> onChange) {
        PixelUi.PixelEditBox box = new PixelUi.PixelEditBox(this.font, x, y, w, 18, Component.empty());
        box.setMaxLength(12);
        box.setHint(Component.literal(hint));
        box.setFilter(s -> s.matches(pattern));
        box.setValue(value);
        box.setResponder(onChange);
        this.addRenderableWidget(box);
    }

    /** Shows one sponsorship offer, matched by id or display name ignoring case, with Accept / Decline. */
    public void openOfferDetail(String offerId) {
        String id = offerId == null ? "" : offerId.trim();
        // A bare "sponsor view" names no offer, so it lands on Scenarios, which lists them all.
        offer = id.isEmpty() ? null : id;
        section = 1;
        scroll = 0;
        this.rebuildWidgets();
    }

    /** The pendingOffers row the typed offer names, or null when the snapshot does not hold it. */
    private CompoundTag findOffer() {
        ListTag offers = data().getList("pendingOffers", Tag.TAG_COMPOUND);
        for (int i = 0; i < offers.size(); i++) {
            CompoundTag o = offers.getCompound(i);
            if (o.getString("id").equalsIgnoreCase(offer) || o.getString("name").equalsIgnoreCase(offer)) return o;
        }
        return null;
    }

    /** An unknown offer is sent as typed, and the addon answers for it. */
    private String offerId() {
        CompoundTag o = findOffer();
        return o == null ? offer : o.getString("id");
    }

    /** Accept or decline from the detail view, then back to Scenarios, where the answer shows. */
    private void answerOffer(int action, String id) {
        send(action, id, "");
        offer = null;
        this.rebuildWidgets();
    }

    private void send(int action, String a, String b) {
        if (!available()) return;
        PacketDistributor.sendToServer(new SponsorPackets.SponsorActionPacket(action, a == null ? "" : a, b == null ? "" : b));
    }

    private String count() { return countText.isBlank() ? "1" : countText; }

    /** The main-hand item's registry id, or "" with an empty hand; the addon decides what to take. */
    private String heldItemId() {
        if (this.minecraft == null || this.minecraft.player == null) return "";
        ItemStack held = this.minecraft.player.getMainHandItem();
        return held.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
    }

    private void pick(String heading, String[] values, Consumer<String> onPick) {
        List<ChoiceScreen.Choice> choices = new ArrayList<>();
        for (String v : values) choices.add(new ChoiceScreen.Choice(v, v, v.equals("Intervention") ? "Needs 750+ Favor" : ""));
        this.minecraft.setScreen(new ChoiceScreen(this, heading, choices, onPick));
    }

    private void pickOffer(String heading, Consumer<String> onPick) {
        List<ChoiceScreen.Choice> choices = new ArrayList<>();
        ListTag offers = data().getList("pendingOffers", Tag.TAG_COMPOUND);
        for (int i = 0; i < offers.size(); i++) {
            CompoundTag o = offers.getCompound(i);
            String grade = o.getString("grade");
            choices.add(new ChoiceScreen.Choice(o.getString("name") + (grade.isBlank() ? "" : " §7(" + grade + ")"),
                    o.getString("id"), o.getString("abilities").replace(";", ", ")));
        }
        this.minecraft.setScreen(new ChoiceScreen(this, heading, choices, onPick));
    }

    /**
     * Action 9 runs "jeremistensura &lt;text&gt;" as the player; a typed command root is dropped so
     * either form works.
     */
    private void commandPrompt(String heading) {
        this.minecraft.setScreen(new TextPromptScreen(this, heading, "subcommand after /jeremistensura",
                c -> send(SponsorBridge.ACT_COMMAND, c.replaceFirst("^/?jeremistensura\\s+", ""), "")));
    }

    @Override
    public void tick() {
        // Every action is answered with a snapshot; rebuilding re-runs init so buttons and
        // sections follow it.
        if (cacheVersion != ClientSponsorCache.getVersion()) {
            cacheVersion = ClientSponsorCache.getVersion();
            this.rebuildWidgets();
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(this.width);
        PixelUi.drawPanel(g, x, top(), PixelUi.PANEL_W, PixelUi.panelHeight(this.height));
        PixelUi.drawTitle(g, this.font, x, top(), PixelUi.PANEL_W, PixelUi.panelTitle(6, "Constellations & Sponsors"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidgets(g, mouseX, mouseY, partialTick);
        int x = PixelUi.panelX(this.width);
        if (!available()) {
            g.drawCenteredString(this.font, loaded() ? "§cSponsor addon not installed." : "§7Loading sponsor data…",
                    x + 230, top() + 60, PixelUi.TEXT_DIM);
            if (offer != null && loaded())
                g.drawCenteredString(this.font, "§7The offer " + offer + " can't be shown without it.", x + 230, top() + 74, PixelUi.TEXT_DIM);
            return;
        }

        List<Row> rows = rows();
        int top = listTop(), bot = listBottom();
        PixelUi.drawSection(g, x + 8, top - 2, 444, bot - top + 4);
        // Clamped only here, so wheel input beyond the limit is corrected on the next frame.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() * ROW_H - (bot - top))));
        boolean inList = mouseY >= top && mouseY < bot;
        g.enableScissor(x + 4, top, x + 456, bot);
        for (int i = 0; i < rows.size(); i++) {
            int cy = top + i * ROW_H - scroll;
            if (cy + ROW_H < top || cy > bot) continue;
            Row row = rows.get(i);
            boolean onRow = inList && mouseY >= cy && mouseY < cy + ROW_H && mouseX >= x + 10 && mouseX < x + 450;
            int tx = x + 14;
            // Rows with an icon or an action are cards; plain text lines are not.
            if (row.icon() != null || !row.acts().isEmpty()) {
                PixelUi.drawCard(g, x + 10, cy, 440, ROW_H - 1, onRow && !row.acts().isEmpty(), PixelUi.BORDER);
                tx = x + 18;
            }
            if (row.icon() != null) {
                ClientIcons.draw(g, row.icon(), tx, cy);
                tx += 20;
            }
            int[] ax = actX(row, x);
            int end = ax.length == 0 ? x + 446 : ax[0] - 6;
            g.drawString(this.font, this.font.plainSubstrByWidth(row.text(), end - tx), tx, cy + 4, PixelUi.TEXT);
            for (int j = 0; j < ax.length; j++) {
                String label = row.acts().get(j).label();
                boolean over = onRow && mouseX >= ax[j] && mouseX < ax[j] + this.font.width(label);
                g.drawString(this.font, label, ax[j], cy + 4, over ? PixelUi.TITLE : PixelUi.TEXT_DIM);
            }
        }
        g.disableScissor();
    }

    /** Left x of each action label, right-aligned on the row with 6 px between labels. */
    private int[] actX(Row row, int x) {
        int[] out = new int[row.acts().size()];
        int right = x + 446;
        for (int j = out.length - 1; j >= 0; j--) {
            right -= this.font.width(row.acts().get(j).label());
            out[j] = right;
            right -= 6;
        }
        return out;
    }

    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so tabs and buttons take priority over any row beneath them.
        if (clickWidgets(mouseX, mouseY, button)) return true;
        if (button != 0 || !available() || mouseY < listTop() || mouseY >= listBottom()) return false;
        int x = PixelUi.panelX(this.width);
        // Must match the geometry in renderContent: fixed-height rows from listTop, shifted by scroll.
        int i = (int) Math.floor((mouseY - listTop() + scroll) / ROW_H);
        List<Row> rows = rows();
        if (i < 0 || i >= rows.size() || mouseX < x + 10 || mouseX >= x + 450) return false;
        Row row = rows.get(i);
        int[] ax = actX(row, x);
        // A single action takes the whole row; otherwise each label owns the space up to the next.
        for (int j = ax.length - 1; j >= 0; j--) {
            if (ax.length == 1 || mouseX >= ax[j] - 3) {
                row.acts().get(j).run().run();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean scrollScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll -= (int) (scrollY * 16);
        return true;
    }

    // ---- rows of each view, rebuilt from the snapshot on every frame and click ----

    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        CompoundTag d = data();
        if (offer != null) offerRows(out);
        else switch (section) {
            case 0 -> statusRows(out, d);
            case 1 -> scenarioRows(out, d);
            case 2 -> shopRows(out, d);
            case 3 -> actionRows(out, d);
            default -> sponsorRows(out, d);
        }
        return out;
    }

    private void statusRows(List<Row> out, CompoundTag d) {
        text(out, "§b§lStatus");
        text(out, "§7Rank §f" + d.getString("rank") + " §7(grade " + d.getInt("grade") + ", unlocked §f" + d.getString("unlockedRank") + "§7)");
        text(out, "§7Sponsor §f" + (d.getString("sponsor").isBlank() ? "none" : d.getString("sponsor")));
        text(out, "§7Probability §e" + num(d.getDouble("probability")) + " §7· Faith §e" + num(d.getDouble("faith")));
        text(out, "§7Scenarios §a" + d.getInt("completedQuests") + " completed §7· §c" + d.getInt("failedQuests")
                + " failed §7· EP rewarded §e" + num(d.getDouble("rewardedEp")));
        if (d.getBoolean("observing"))
            out.add(new Row("§eYou are observing.", null, List.of(new Act("§a[Return]", () -> send(SponsorBridge.ACT_OBS_RETURN, "", "")))));
        text(out, "§d§lConstellation");
        if (d.getBoolean("npcSponsor")) {
            text(out, "§f" + d.getString("npcSponsorName") + " §7· Favor §e" + d.getInt("favor") + " §7· scenarios done §f" + d.getInt("npcScenariosDone"));
            text(out, "§7Next scenario " + time(d.getLong("scenarioCd")) + " §7· next request " + time(d.getLong("requestCd")));
            for (String id : strings(d, "sponsorRewards")) out.add(new Row("§7gift §f" + id, "skill:" + id, List.of()));
        } else {
            text(out, "§8No Constellation sponsors you yet; offers show under Scenarios.");
        }
        text(out, "§b§lTitles §7(click to wear)");
        List<String> titles = strings(d, "titles");
        if (titles.isEmpty()) text(out, "§8none");
        for (String t : titles) out.add(new Row("§f" + t, null, List.of(new Act("[Wear]", () -> send(SponsorBridge.ACT_TITLE_SET, t, "")))));
        ListTag inc = d.getList("incarnations", Tag.TAG_COMPOUND);
        text(out, "§b§lIncarnations §7(" + inc.size() + " / " + d.getInt("maxIncarnations") + ")");
        for (int i = 0; i < inc.size(); i++) text(out, "§f" + inc.getCompound(i).getString("name"));
    }

    private void scenarioRows(List<Row> out, CompoundTag d) {
        // The NPC scenario is a raw copy of the addon's tag: title, difficulty and deadline are
        // known, the other keys are shown as they come. The addon refuses answers that don't fit.
        CompoundTag sc = d.getCompound("npcScenario");
        if (!sc.isEmpty()) {
            String title = sc.getString("title");
            out.add(new Row("§6§l" + (title.isBlank() ? "Current scenario" : title), null, List.of(
                    new Act("[Chat]", () -> send(SponsorBridge.ACT_NPC_SCEN_VIEW, "", "")),
                    new Act("§a[Accept]", () -> send(SponsorBridge.ACT_NPC_SCEN_ACCEPT, "", "")),
                    new Act("§c[Decline]", () -> send(SponsorBridge.ACT_NPC_SCEN_DECLINE, "", "")))));
            long deadline = sc.getLong("deadline");
            text(out, "§7Difficulty §f" + sc.getString("difficulty") + " §7· deadline §f" + (deadline > 0 ? String.valueOf(deadline) : "none"));
            List<String> keys = new ArrayList<>(sc.getAllKeys());
            keys.sort(null);
            for (String k : keys) {
                if (k.equals("title") || k.equals("difficulty") || k.equals("deadline")) continue;
                Tag t = sc.get(k);
                wrap(out, "§7" + k + " §f" + (t instanceof StringTag s ? s.getAsString() : String.valueOf(t)));
            }
        } else if (d.getBoolean("npcSponsor")) {
            out.add(new Row("§7No current scenario.", null, List.of(new Act("[View in chat]", () -> send(SponsorBridge.ACT_NPC_SCEN_VIEW, "", "")))));
        }

        text(out, "§b§lScenarios");
        ListTag list = d.getList("scenarios", Tag.TAG_COMPOUND);
        if (list.isEmpty()) text(out, "§8none");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag s = list.getCompound(i);
            String id = s.getString("id");
            // The status names are the addon's, so Accept / Decline stay on every row.
            out.add(new Row("§f[" + s.getString("difficulty") + "] §7" + s.getString("sponsor") + " §7· §e" + s.getString("status"), null, List.of(
                    new Act("§a[Accept]", () -> send(SponsorBridge.ACT_SCENARIO_ACCEPT, id, "")),
                    new Act("§c[Decline]", () -> send(SponsorBridge.ACT_SCENARIO_DECLINE, id, "")))));
            wrap(out, "§7Objective §f" + s.getString("objective") + " §7(" + num(s.getDouble("progress")) + " / " + num(s.getDouble("amount")) + ")");
            wrap(out, "§7Reward §a" + s.getString("reward") + " §7· Penalty §c" + s.getString("penalty"));
        }

        text(out, "§6§lSponsorship Offers");
        ListTag offers = d.getList("pendingOffers", Tag.TAG_COMPOUND);
        if (offers.isEmpty()) text(out, "§8none");
        for (int i = 0; i < offers.size(); i++) {
            CompoundTag o = offers.getCompound(i);
            String id = o.getString("id");
            String grade = o.getString("grade");
            out.add(new Row("§f" + o.getString("name") + (grade.isBlank() ? "" : " §7(" + grade + ")"), null, List.of(
                    new Act("[Open]", () -> openOfferDetail(id)),
                    new Act("§a[Accept]", () -> send(SponsorBridge.ACT_NPC_OFFER_ACCEPT, id, "")),
                    new Act("§c[Decline]", () -> send(SponsorBridge.ACT_NPC_OFFER_DECLINE, id, "")))));
        }

        List<String> history = strings(d, "scenarioHistory");
        if (!history.isEmpty()) text(out, "§b§l📜 History");
        for (String line : history) text(out, line);
    }

    private void shopRows(List<Row> out, CompoundTag d) {
        text(out, "§d§lConstellation Boons §7· Favor §e" + d.getInt("favor") + " §7· next request " + time(d.getLong("requestCd")));
        for (int i = 2; i < FAVORS.length; i++) {
            String kind = FAVORS[i];
            out.add(new Row("§f" + kind + (kind.equals("Intervention") ? " §7(750+ Favor)" : ""), null,
                    List.of(new Act("[Request]", () -> send(SponsorBridge.ACT_NPC_REQ_FAVOR, kind, "")))));
        }
        text(out, "§b§lSponsor Shop");
        ListTag listings = d.getList("listings", Tag.TAG_COMPOUND);
        if (listings.isEmpty()) text(out, "§8Nothing listed.");
        for (int i = 0; i < listings.size(); i++) {
            CompoundTag l = listings.getCompound(i);
            String id = l.getString("id");
            // No owner flag in the snapshot: Remove is offered everywhere and the addon checks it.
            out.add(new Row("§f" + l.getInt("count") + "x " + l.getString("item") + " §e" + num(l.getDouble("price")) + " EP",
                    l.getString("item"), List.of(
                    new Act("§a[Buy]", () -> send(SponsorBridge.ACT_SHOP_BUY, id, "")),
                    new Act("§c[Remove]", () -> send(SponsorBridge.ACT_SHOP_REMOVE, id, "")))));
        }
        text(out, "§b§lStorage §7(click a row to withdraw 'count')");
        ListTag storage = d.getList("storage", Tag.TAG_COMPOUND);
        if (storage.isEmpty()) text(out, "§8empty");
        for (int i = 0; i < storage.size(); i++) {
            String item = storage.getCompound(i).getString("item");
            out.add(new Row("§f" + storage.getCompound(i).getInt("count") + "x " + item, item,
                    List.of(new Act("[Withdraw " + count() + "]", () -> send(SponsorBridge.ACT_SHOP_WITHDRAW, item, count())))));
        }
    }

    private void actionRows(List<Row> out, CompoundTag d) {
        text(out, "§7Favor §e" + d.getInt("favor") + " §7· next scenario " + time(d.getLong("scenarioCd"))
                + " §7· next request " + time(d.getLong("requestCd")));
        text(out, "§7Pending offers §f" + d.getList("pendingOffers", Tag.TAG_COMPOUND).size()
                + (d.getBoolean("hasRegressor") ? " §7· §dRegressor" : ""));
        wrap(out, "§7Addon Command… sends any /jeremistensura subcommand you type: Offer Contract, Contract Accept / Decline,"
                + " Display Rank, Regress, Refuse / Voluntary Regression and Group Regression.");
        text(out, "§b§lSponsorable abilities");
        List<String> abilities = strings(d, "sponsorableAbilities");
        if (abilities.isEmpty()) text(out, "§8none");
        for (String id : abilities) out.add(new Row("§f" + id, "skill:" + id, List.of()));
    }

    private void sponsorRows(List<Row> out, CompoundTag d) {
        wrap(out, "§7Pick an incarnation's §f[Command…]§7 to send a sponsor subcommand: reactions, messages, EP rewards,"
                + " interventions, items, spectate / manifest / recall, scenarios, chosen, project, probability, domain.");
        ListTag inc = d.getList("incarnations", Tag.TAG_COMPOUND);
        for (int i = 0; i < inc.size(); i++) {
            String name = inc.getCompound(i).getString("name");
            out.add(new Row("§f" + name, null, List.of(new Act("[Command…]", () -> commandPrompt("Sponsor command for " + name)))));
        }
    }

    private void offerRows(List<Row> out) {
        CompoundTag o = findOffer();
        String grade = o == null ? "" : o.getString("grade");
        text(out, "§6§lSponsorship Offer");
        text(out, "§f" + (o == null ? offer : o.getString("name")) + (grade.isBlank() ? "" : " §7· grade §e" + grade));
        if (o == null) {
            text(out, "§7Not among your pending offers; Accept / Decline still ask the addon.");
            return;
        }
        abilities(out, "§b§lStarting abilities", o.getString("abilities"));
        abilities(out, "§b§lLater rewards", o.getString("later"));
    }

    private static void abilities(List<Row> out, String heading, String joined) {
        if (joined.isBlank()) return;
        text(out, heading);
        for (String id : joined.split(";")) if (!id.isBlank()) out.add(new Row("§f" + id.trim(), "skill:" + id.trim(), List.of()));
    }

    private static void text(List<Row> out, String text) { out.add(new Row(text, null, List.of())); }

    /** Splits long text at spaces into rows that fit the list; later rows are indented and keep the last colour code. */
    private void wrap(List<Row> out, String text) {
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && this.font.width(next) > 420) {
                text(out, line);
                int code = line.lastIndexOf('§');
                next = "   " + (code >= 0 && code + 1 < line.length() ? line.substring(code, code + 2) : "") + word;
            }
            line = next;
        }
        if (!line.isEmpty()) text(out, line);
    }

    private static List<String> strings(CompoundTag d, String key) {
        List<String> out = new ArrayList<>();
        // A missing key gives an empty list.
        ListTag list = d.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /** Whole numbers without decimals, others to two places, e.g. 3 and 0.25. */
    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    /** Seconds as "1m 5s", or "ready" at 0. */
    private static String time(long seconds) {
        return seconds <= 0 ? "§aready" : "§e" + (seconds >= 60 ? seconds / 60 + "m " : "") + seconds % 60 + "s";
    }

    @Override public boolean isPauseScreen() { return false; }
}
