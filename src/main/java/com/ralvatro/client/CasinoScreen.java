/*
 * Runs a ten-game casino panel whose outcomes all come from the server, while this screen only
 * sends requests and plays back the replies. init builds a shared header (tabs, game selector, bet
 * box, bet chips, info toggle) and a button row for the selected game, then registers onUpdate as
 * the casino update listener. Each start method checks its guards, sets that game's animation
 * flag, holds the shown balance, resets the shared animTick and sends a CasinoActionPacket.
 * onUpdate copies the reply's NBT fields into per-game state. tick ends each animation once the
 * reply has arrived and enough ticks have passed, publishing text through setResult, which also
 * releases the balance hold.
 */
package com.ralvatro.client;

import com.ralvatro.casino.CasinoManager;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.network.CasinoActionPacket;
import com.ralvatro.network.CasinoUpdatePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/// Casino tab with ten games. Bets are sent to the server, which decides each outcome;
/// this screen animates the result it sends back.
public class CasinoScreen extends ScaledScreen {

    /**
     * The index into this array is the game id held in selectedGame, so its order must match every
     * switch on selectedGame in init, tick, renderContent, renderInfo and clickScaled. Ten names
     * fill two rows of five selector buttons.
     */
    private static final String[] GAME_NAMES = {
        "PvP Flip", "Slots", "Roulette", "Rocket", "Crossing", "Derby", "Plinko", "Blackjack", "Mines", "Wheel"
    };

    /**
     * Only jitters the derby slimes' speeds for show; the race winner always comes from the
     * server.
     */
    private final RandomSource random = RandomSource.create();
    /**
     * Six icons whose order matters: the server's reel values index into this array, and the info
     * page pairs each index with CasinoManager.slotTripleMult(i).
     */
    private final ItemStack[] slotSymbols;

    private int selectedGame = 0;
    /**
     * Kept within 1 and the configured maximum by the bet box responder, the +/- buttons and the
     * Max button; the chip buttons only cap it at the maximum.
     */
    private long bet = 10;
    /**
     * An empty string means no result is on show; the coinflip scene, plinko bucket highlight and
     * wheel label also test it to decide what to draw.
     */
    private String resultText = "";
    private int resultColor = PixelUi.TEXT;
    /**
     * Shared frame counter that tick increments every tick. Each timed game resets it when it
     * starts (plinko again when its reply lands), so thresholds such as 48 or 55 count from that
     * start.
     */
    private int animTick = 0;
    private boolean infoOpen = false;

    /**
     * The id is compared with the local player's UUID to mark and exclude the player's own lobby;
     * dice picks the icon and label.
     */
    private record LobbyView(UUID id, String name, long bet, boolean dice) {}
    private final List<LobbyView> lobbies = new ArrayList<>();
    /**
     * Mirrors the "mine" flag of the last lobby list; it switches the lobby button between
     * creating and cancelling.
     */
    private boolean myLobbyOpen = false;
    private PixelUi.PixelButton lobbyButton;
    private PixelUi.PixelButton diceLobbyButton;
    private boolean flipAnimating = false;
    /**
     * Counts only the duel animation, so the duel scene runs on its own clock even when another
     * game has reset animTick.
     */
    private int flipAnimTick = 0;
    private boolean flipWin = false;
    private String flipOpponent = "";
    private long flipBet = 0;
    private boolean diceMode = false;
    /**
     * Two dice per side, filled from the result packet only in dice mode.
     */
    private final int[] diceMine = new int[2];
    private final int[] diceOpp = new int[2];

    private boolean slotsSpinning = false;
    private final int[] slotResult = new int[3];
    /**
     * Set to -1 when a spin starts so tick and renderSlots can tell that no reply has arrived; any
     * real payout is zero or more.
     */
    private long slotPayout = 0;
    private boolean slotWin = false;

    private boolean rouletteSpinning = false;
    /**
     * -1 means no landing slot is known yet; 0 to 14 is the slot reported by the server.
     */
    private int rouletteResult = -1;
    private long roulettePayout = 0;
    private boolean rouletteWin = false;

    private boolean rocketFlying = false;
    private boolean rocketDone = false;
    /**
     * Shown multiplier as a plain factor, while rocketCrash and rocketTarget are in hundredths, so
     * 200 means x2.00.
     */
    private float rocketMult = 1.0f;
    private int rocketCrash = 0;
    private int rocketTarget = 200;
    private boolean rocketWin = false;
    private long rocketPayout = 0;
    /**
     * Copy of the bet at launch, used in the crash message so a later change to the bet box does
     * not alter it.
     */
    private long rocketBet = 0;
    /**
     * -1 when no explosion is running; otherwise the number of ticks into the 24-tick explosion.
     */
    private int rocketExplodeTick = -1;

    private boolean crossPlaying = false;
    private int crossStep = 0;
    /**
     * Multiplier in hundredths, so 100 is x1.00.
     */
    private int crossMult = 100;
    private boolean crossAlive = true;
    /**
     * Both crossing timers use -1 for idle and count up from 0 while running.
     */
    private int crossDeathTick = -1;
    private int crossHopTick = -1;

    private boolean raceRunning = false;
    private boolean raceArrived = false;
    private int raceWinner = -1;
    private int racePick = -1;
    private long racePayout = 0;
    private boolean raceWin = false;
    /**
     * Each slime's fraction of the track, from 0 at the start line to 1.0 at the finish.
     */
    private final float[] raceProgress = new float[CasinoManager.RACE_SLIMES];

    private boolean plinkoDropping = false;
    private boolean plinkoArrived = false;
    /**
     * Bit r set means the orb bounces right at row r; renderPlinko counts these bits to place the
     * orb.
     */
    private int plinkoPath = 0;
    private int plinkoBucket = 0;
    /**
     * Bucket multiplier in hundredths, so 50 is shown as x0.50.
     */
    private int plinkoMult = 100;
    private long plinkoPayout = 0;
    private boolean plinkoWin = false;

    private boolean bjActive = false;
    /**
     * Card ranks 1 to 13, drawn through CARD_RANKS[rank - 1].
     */
    private int[] bjPlayer = new int[0];
    private int[] bjDealer = new int[0];
    private int bjPlayerTotal = 0;
    private int bjDealerTotal = 0;

    private boolean minesActive = false;
    /**
     * One bit per tile of the 5x5 board, bit i for tile i counted row by row.
     */
    private int minesRevealed = 0;
    /**
     * Zero while a round is hidden; renderMines shows every mine it marks once it is non-zero.
     */
    private int minesMask = 0;
    private int minesMult = 100;

    private boolean wheelSpinning = false;
    /**
     * -1 until the server names a segment; 0 to 11 afterwards.
     */
    private int wheelResult = -1;
    private int wheelMult = 0;
    private long wheelPayout = 0;
    private boolean wheelWin = false;

    private static final String[] DERBY_NAMES = {"Rimuru", "Milim", "Veldora", "Gobta"};
    /**
     * ARGB colours, fully opaque; index 0 is also the player's colour and index 1 the opponent's
     * in the duel scene.
     */
    private static final int[] DERBY_COLORS = {0xFF6FCFF5, 0xFFF08CC8, 0xFFE8C34A, 0xFF78E08F};

    /**
     * These three fields point at whatever buttons the last init built for the selected game, and
     * stay null until a game that uses them has been built.
     */
    private PixelUi.PixelButton actionButton;
    private PixelUi.PixelButton secondButton;
    private PixelUi.PixelButton thirdButton;
    private EditBox betBox;
    /**
     * True while code writes into the bet box, so its responder ignores that change.
     */
    private boolean updatingBet = false;

    public CasinoScreen() {
        super(Component.literal("Casino"));
        // Each icon prefers the named item of the tensura namespace and falls back to a vanilla
        // item when that item is not registered.
        this.slotSymbols = new ItemStack[] {
            tensuraItem("giant_ant_carapace", Items.IRON_INGOT),
            tensuraItem("hell_moth_silk", Items.GOLD_INGOT),
            tensuraItem("daemon_essence", Items.EMERALD),
            tensuraItem("high_magisteel_ingot", Items.AMETHYST_SHARD),
            tensuraItem("adamantite_ingot", Items.DIAMOND),
            tensuraItem("dragon_essence", Items.NETHER_STAR),
        };
    }

    /**
     * tryParse gives null for a malformed id, and the item registry yields air for an unregistered
     * one, so either case returns a stack of the fallback item.
     */
    private static ItemStack tensuraItem(String id, Item fallback) {
        ResourceLocation rl = ResourceLocation.tryParse("tensura:" + id);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        return new ItemStack(item == Items.AIR ? fallback : item);
    }

    private int top() { return PixelUi.panelTop(height); }
    private int bottom() { return PixelUi.panelBottom(height); }
    /**
     * The play area begins 58 pixels below the panel top, under the game selector and bet row, and
     * ends 32 pixels above the panel bottom, where the action buttons sit.
     */
    private int areaTop() { return top() + 58; }
    private int areaBottom() { return bottom() - 32; }

    /**
     * True while any timed animation waits for its result. Flip, crossing, blackjack and mines are
     * not included; they are guarded by their own flags.
     */
    private boolean busy() {
        return slotsSpinning || rouletteSpinning || rocketFlying || raceRunning || plinkoDropping || wheelSpinning;
    }

    /**
     * Runs again on every rebuildWidgets call, which switchGame and the crossing, blackjack and
     * mines updates trigger, so each label and enabled state here is derived from the current
     * fields rather than kept in the widgets.
     */
    @Override
    protected void init() {
        PixelUi.addTabs(this, 2, b -> addRenderableWidget(b));

        int left = PixelUi.panelX(width);
        // Two rows of five selector buttons: game i goes to row i / 5 and column i % 5, so game 7
        // sits in row 1, column 2 at x = left + 8 + 2 * 89.
        for (int i = 0; i < GAME_NAMES.length; i++) {
            final int index = i;
            int row = i / 5;
            int col = i % 5;
            PixelUi.PixelButton b = new PixelUi.PixelButton(left + 8 + col * 89, top() + 8 + row * 16,
                86, 14, Component.literal(GAME_NAMES[i]), btn -> switchGame(index));
            // Disables the current game's button so it reads as selected.
            b.active = i != selectedGame;
            addRenderableWidget(b);
        }

        int betY = top() + 42;
        betBox = new EditBox(font, left + 96, betY, 66, 12, Component.empty());
        // Seven digits at most, so Long.parseLong in the responder cannot overflow.
        betBox.setMaxLength(7);
        betBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        updatingBet = true;
        betBox.setValue(String.valueOf(bet));
        updatingBet = false;
        // Parses typed text and clamps it into 1 to the cached maximum bet; an empty box throws
        // NumberFormatException and leaves bet unchanged.
        betBox.setResponder(value -> {
            if (updatingBet) return;
            try { bet = Math.max(1, Math.min(ClientMetaCache.getMaxBet(), Long.parseLong(value))); }
            catch (NumberFormatException ignored) { }
        });
        addRenderableWidget(betBox);
        // Shift makes the minus and plus buttons step by 10 instead of 1.
        addRenderableWidget(new PixelUi.PixelButton(left + 168, betY, 14, 12, Component.literal("-"),
            b -> changeBet(-(hasShiftDown() ? 10 : 1))));
        addRenderableWidget(new PixelUi.PixelButton(left + 184, betY, 14, 12, Component.literal("+"),
            b -> changeBet(hasShiftDown() ? 10 : 1)));
        long[] chips = {10, 100, 1000};
        int cx = left + 204;
        for (long chip : chips) {
            addRenderableWidget(new PixelUi.PixelButton(cx, betY, 38, 12, Component.literal(String.valueOf(chip)),
                b -> { bet = Math.min(ClientMetaCache.getMaxBet(), chip); updateBetBox(); }));
            cx += 40;
        }
        addRenderableWidget(new PixelUi.PixelButton(cx, betY, 40, 12, Component.literal("Max"),
            b -> { bet = Math.max(1, Math.min(ClientMetaCache.getMaxBet(), ClientCurrencyCache.getRealBalance())); updateBetBox(); }));
        addRenderableWidget(new PixelUi.PixelButton(left + PixelUi.PANEL_W - 66, betY, 58, 12,
            Component.literal("\u2139 Info"), b -> infoOpen = !infoOpen));

        // All game-specific buttons share one row 6 pixels below the play area.
        int by = areaBottom() + 6;
        switch (selectedGame) {
            case 0 -> {
                lobbyButton = addRenderableWidget(new PixelUi.PixelButton(left + 8, by, 110, 18,
                    Component.literal(myLobbyOpen ? "Cancel Lobby" : "Create Flip"), b -> toggleLobby(false)));
                diceLobbyButton = addRenderableWidget(new PixelUi.PixelButton(left + 122, by, 120, 18,
                    Component.literal("\uD83C\uDFB2 Create Dice Duel"), b -> toggleLobby(true)));
                // Only one lobby can be cancelled at a time through the first button, so creating
                // a dice duel is blocked while the player's own lobby is open.
                diceLobbyButton.active = !myLobbyOpen;
                // Sent, with no bet, every time the coinflip tab is built; the lobby list drawn
                // here is filled only by a "lobbies" reply.
                send(CasinoManager.GAME_COINFLIP, 3, 0, "");
            }
            case 1 -> actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 50, by, 100, 18,
                Component.literal("\u2699 Spin"), b -> startSlots()));
            case 2 -> {
                int rx = left + 230 - 140;
                // The colour choice travels as the data string: 0 for red, 1 for black, 2 for
                // green.
                addRenderableWidget(new PixelUi.PixelButton(rx, by, 88, 18, Component.literal("\u00A7cRed x2"), b -> startRoulette(0)));
                addRenderableWidget(new PixelUi.PixelButton(rx + 92, by, 88, 18, Component.literal("\u00A78Black x2"), b -> startRoulette(1)));
                addRenderableWidget(new PixelUi.PixelButton(rx + 184, by, 88, 18, Component.literal("\u00A7aGreen x14"), b -> startRoulette(2)));
            }
            case 3 -> {
                addRenderableWidget(new PixelUi.PixelButton(left + 8, by, 16, 18, Component.literal("-"),
                    b -> rocketTarget = Math.max(110, rocketTarget - (hasShiftDown() ? 100 : 25))));
                addRenderableWidget(new PixelUi.PixelButton(left + 96, by, 16, 18, Component.literal("+"),
                    b -> rocketTarget = Math.min(5000, rocketTarget + (hasShiftDown() ? 100 : 25))));
                actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 50, by, 100, 18,
                    Component.literal("\uD83D\uDE80 Launch"), b -> startRocket()));
            }
            case 4 -> {
                actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 110, by, 100, 18,
                    Component.literal(crossPlaying ? "Hop \u25B6" : "Start"), b -> crossingAction()));
                secondButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 + 4, by, 100, 18,
                    Component.literal("Cash Out"), b -> send(CasinoManager.GAME_CHICKEN, 2, 0, "")));
                // Cash Out only makes sense during a run.
                secondButton.active = crossPlaying;
            }
            case 5 -> {
                int rx = left + 8;
                // One bet button per slime, each sending its own index as the pick.
                for (int i = 0; i < CasinoManager.RACE_SLIMES; i++) {
                    final int slime = i;
                    addRenderableWidget(new PixelUi.PixelButton(rx, by, 106, 18,
                        Component.literal("Bet " + DERBY_NAMES[i]), b -> startRace(slime)));
                    rx += 110;
                }
            }
            case 6 -> actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 50, by, 100, 18,
                Component.literal("\u25CF Drop"), b -> startPlinko()));
            case 7 -> {
                actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 130, by, 80, 18,
                    Component.literal("Deal"), b -> startBlackjack()));
                secondButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 42, by, 80, 18,
                    Component.literal("Hit"), b -> { if (bjActive) send(CasinoManager.GAME_BLACKJACK, 1, 0, ""); }));
                thirdButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 + 46, by, 80, 18,
                    Component.literal("Stand"), b -> { if (bjActive) send(CasinoManager.GAME_BLACKJACK, 2, 0, ""); }));
                secondButton.active = bjActive;
                thirdButton.active = bjActive;
            }
            case 8 -> {
                actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 110, by, 100, 18,
                    Component.literal("Start"), b -> startMines()));
                secondButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 + 4, by, 100, 18,
                    Component.literal("Cash Out"), b -> { if (minesActive) send(CasinoManager.GAME_MINES, 2, 0, ""); }));
                // Cashing out needs at least one revealed gem, counted from the revealed bitmask.
                secondButton.active = minesActive && Integer.bitCount(minesRevealed) > 0;
            }
            case 9 -> {
                actionButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 - 105, by, 100, 18,
                    Component.literal("\u21BB Spin"), b -> startWheel()));
                secondButton = addRenderableWidget(new PixelUi.PixelButton(left + 230 + 5, by, 110, 18,
                    Component.literal("\u2605 Free Spin"), b -> startFreeSpin()));
                // tick keeps refreshing this state and label while the wheel is selected.
                secondButton.active = ClientMetaCache.isFreeSpinAvailable();
            }
        }
        // Routes every casino update to onUpdate while the screen is open; removed unregisters it.
        ClientShopCache.setCasinoUpdateListener(this::onUpdate);
    }

    /**
     * Unregisters the listener and drops any balance hold, so a closed screen neither receives
     * updates nor leaves the shown balance frozen.
     */
    @Override
    public void removed() {
        ClientShopCache.setCasinoUpdateListener(null);
        ClientCurrencyCache.release();
    }

    /**
     * Per-game state is kept when switching, so returning to a game shows its last board or hand;
     * only the result line and info page are cleared.
     */
    private void switchGame(int index) {
        selectedGame = index;
        resultText = "";
        infoOpen = false;
        rebuildWidgets();
    }

    private void changeBet(long delta) {
        // Example: bet 5 with shift-minus gives 5 - 10 = -5, which clamps to 1.
        bet = Math.max(1, Math.min(ClientMetaCache.getMaxBet(), bet + delta));
        updateBetBox();
    }

    private void updateBetBox() {
        // The bet box does not exist before the first init.
        if (betBox == null) return;
        // The flag stops the responder from re-parsing text that was just produced from bet.
        updatingBet = true;
        betBox.setValue(String.valueOf(bet));
        updatingBet = false;
    }

    private void send(int game, int action, long value, String data) {
        PacketDistributor.sendToServer(new CasinoActionPacket(game, action, value, data));
    }

    /**
     * ClientCurrencyCache.hold is paired with release in setResult, so the balance drawn from
     * getBalance stays held for the length of the animation while canAfford still reads
     * getRealBalance.
     */
    private void holdBalance() {
        ClientCurrencyCache.hold();
    }

    private boolean canAfford() {
        return ClientCurrencyCache.getRealBalance() >= bet;
    }

    /**
     * With a lobby open, either button sends the cancel action; otherwise a new lobby is created
     * with the current bet, using action 4 for a dice duel and 0 for a coinflip, but only when the
     * real balance covers it.
     */
    private void toggleLobby(boolean dice) {
        if (myLobbyOpen) send(CasinoManager.GAME_COINFLIP, 2, 0, "");
        else if (canAfford()) send(CasinoManager.GAME_COINFLIP, dice ? 4 : 0, bet, "");
    }

    private void startSlots() {
        // Timed games share animTick, so a start is refused while any other animation is running.
        if (busy() || !canAfford()) return;
        slotsSpinning = true;
        holdBalance();
        animTick = 0;
        resultText = "";
        // Marks the reply as outstanding; tick waits for a payout of zero or more.
        slotPayout = -1;
        send(CasinoManager.GAME_SLOTS, 0, bet, "");
    }

    private void startRoulette(int color) {
        if (busy() || !canAfford()) return;
        rouletteSpinning = true;
        holdBalance();
        rouletteResult = -1;
        animTick = 0;
        resultText = "";
        send(CasinoManager.GAME_ROULETTE, 0, bet, String.valueOf(color));
    }

    private void startRocket() {
        if (busy() || !canAfford()) return;
        rocketFlying = true;
        // Snapshot taken before the bet box can change during the flight.
        rocketBet = bet;
        holdBalance();
        // rocketDone stays false until the reply arrives; only then does tick start the climb.
        rocketDone = false;
        rocketMult = 1.0f;
        rocketExplodeTick = -1;
        animTick = 0;
        resultText = "";
        send(CasinoManager.GAME_ROCKET, 0, bet, String.valueOf(rocketTarget));
    }

    private void crossingAction() {
        // A first press starts a run from lane 0 at x1.00; crossPlaying is set by the reply, not
        // here. Later presses send the hop action.
        if (!crossPlaying) {
            if (busy() || !canAfford()) return;
            crossStep = 0;
            crossMult = 100;
            crossAlive = true;
            crossDeathTick = -1;
            resultText = "";
            send(CasinoManager.GAME_CHICKEN, 0, bet, "");
        } else {
            send(CasinoManager.GAME_CHICKEN, 1, 0, "");
        }
    }

    private void startRace(int slime) {
        if (busy() || !canAfford()) return;
        raceRunning = true;
        holdBalance();
        raceArrived = false;
        racePick = slime;
        animTick = 0;
        resultText = "";
        // Every slime returns to the start line before the reply arrives, so the race always
        // starts from zero.
        for (int i = 0; i < CasinoManager.RACE_SLIMES; i++) raceProgress[i] = 0f;
        send(CasinoManager.GAME_RACE, 0, bet, String.valueOf(slime));
    }

    private void startPlinko() {
        // Only affordability is checked; any previous hold is released before a new one is taken.
        if (!canAfford()) return;
        ClientCurrencyCache.release();
        plinkoDropping = true;
        holdBalance();
        plinkoArrived = false;
        animTick = 0;
        resultText = "";
        send(CasinoManager.GAME_PLINKO, 0, bet, "");
    }

    /**
     * Dealing is refused during an active hand; bjActive itself is set only by the server's reply.
     */
    private void startBlackjack() {
        if (busy() || bjActive || !canAfford()) return;
        resultText = "";
        send(CasinoManager.GAME_BLACKJACK, 0, bet, "");
    }

    private void startMines() {
        if (busy() || minesActive || !canAfford()) return;
        // Clears the last board locally so the grid is blank before the server answers.
        minesRevealed = 0;
        minesMask = 0;
        minesMult = 100;
        resultText = "";
        send(CasinoManager.GAME_MINES, 0, bet, "");
    }

    private void startWheel() {
        if (busy() || !canAfford()) return;
        wheelSpinning = true;
        holdBalance();
        wheelResult = -1;
        animTick = 0;
        resultText = "";
        send(CasinoManager.GAME_WHEEL, 0, bet, "");
    }

    /**
     * A free spin sends action 1 with a zero bet and does not check the balance; availability
     * comes from ClientMetaCache.
     */
    private void startFreeSpin() {
        if (busy() || !ClientMetaCache.isFreeSpinAvailable()) return;
        wheelSpinning = true;
        holdBalance();
        wheelResult = -1;
        animTick = 0;
        resultText = "";
        send(CasinoManager.GAME_WHEEL, 1, 0, "");
    }

    /**
     * Dispatches on the reply's "type" string; an unknown type is ignored. CompoundTag getters
     * return 0, false or an empty string for absent keys, so missing fields read as defaults.
     */
    private void onUpdate(CasinoUpdatePacket pkt) {
        CompoundTag d = pkt.data();
        switch (d.getString("type")) {
            case "lobbies" -> {
                // The lobby list is replaced wholesale by each update.
                lobbies.clear();
                ListTag list = d.getList("lobbies", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag t = list.getCompound(i);
                    lobbies.add(new LobbyView(t.getUUID("id"), t.getString("name"), t.getLong("bet"), t.getBoolean("dice")));
                }
                myLobbyOpen = d.getBoolean("mine");
                if (lobbyButton != null) lobbyButton.setMessage(Component.literal(myLobbyOpen ? "Cancel Lobby" : "Create Flip"));
                if (diceLobbyButton != null) diceLobbyButton.active = !myLobbyOpen;
            }
            case "result" -> {
                flipWin = d.getBoolean("win");
                flipOpponent = d.getString("opponent");
                flipBet = d.getLong("bet");
                diceMode = d.getBoolean("dice");
                // Dice values are read only for a dice duel; a coinflip leaves the previous dice
                // untouched.
                if (diceMode) {
                    diceMine[0] = d.getInt("myD1");
                    diceMine[1] = d.getInt("myD2");
                    diceOpp[0] = d.getInt("opD1");
                    diceOpp[1] = d.getInt("opD2");
                }
                // The duel result may arrive while another game is shown, so the scene is started
                // here and the screen switches to the coinflip tab to display it.
                flipAnimating = true;
                holdBalance();
                flipAnimTick = 0;
                resultText = "";
                if (selectedGame != 0) switchGame(0);
            }
            case "slots" -> {
                slotResult[0] = d.getInt("r0");
                slotResult[1] = d.getInt("r1");
                slotResult[2] = d.getInt("r2");
                // Once payout is zero or more, tick may finish the spin after its minimum ticks.
                slotPayout = d.getLong("payout");
                slotWin = d.getBoolean("win");
            }
            case "roulette" -> {
                rouletteResult = d.getInt("slot");
                roulettePayout = d.getLong("payout");
                rouletteWin = d.getBoolean("win");
            }
            case "rocket" -> {
                rocketCrash = d.getInt("crash");
                rocketWin = d.getBoolean("win");
                rocketPayout = d.getLong("payout");
                // Lets tick start raising rocketMult towards the crash point or the target.
                rocketDone = true;
            }
            // Crossing has no delayed reveal: each reply is shown at once, and a step larger than
            // the current one starts the hop animation.
            case "chicken" -> {
                crossAlive = d.getBoolean("alive");
                boolean over = d.getBoolean("over");
                int newStep = d.getInt("step");
                if (newStep > crossStep) crossHopTick = 0;
                crossStep = newStep;
                crossMult = d.getInt("mult");
                // Three outcomes: the slime died, the run was cashed out, or the run continues and
                // the next hop is awaited.
                if (!crossAlive) {
                    crossDeathTick = 0;
                    crossPlaying = false;
                    // The loss text reports the current bet field.
                    setResult("SPLAT! Lost \u2726 " + bet, false);
                    playResultSound(false);
                } else if (over) {
                    crossPlaying = false;
                    setResult("Cashed out: +\u2726 " + d.getLong("payout"), true);
                    playResultSound(true);
                } else {
                    crossPlaying = true;
                    // The jump sound plays only after a real hop, not when a new run starts at
                    // step 0.
                    if (crossStep > 0) minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.SLIME_JUMP, 1.1f));
                }
                // Rebuilding refreshes the Start/Hop label and the Cash Out button from
                // crossPlaying.
                rebuildWidgets();
            }
            case "race" -> {
                raceWinner = d.getInt("winner");
                racePayout = d.getLong("payout");
                raceWin = d.getBoolean("win");
                // raceArrived starts the animated race in tick.
                raceArrived = true;
            }
            case "plinko" -> {
                plinkoPath = d.getInt("path");
                plinkoBucket = d.getInt("bucket");
                plinkoMult = d.getInt("mult");
                plinkoPayout = d.getLong("payout");
                plinkoWin = d.getBoolean("win");
                plinkoArrived = true;
                // The drop animation is timed from the reply, so animTick restarts here instead of
                // at the click.
                animTick = 0;
            }
            case "blackjack" -> {
                bjPlayer = d.getIntArray("player");
                bjDealer = d.getIntArray("dealer");
                bjPlayerTotal = d.getInt("playerTotal");
                bjDealerTotal = d.getInt("dealerTotal");
                boolean over = d.getBoolean("over");
                // The hand stays active until the server reports it over; the rebuild below then
                // enables or disables Hit and Stand.
                bjActive = !over;
                if (over) {
                    String outcome = d.getString("outcome");
                    long payout = d.getLong("payout");
                    switch (outcome) {
                        case "blackjack" -> setResult("BLACKJACK! +\u2726 " + payout, true);
                        case "win" -> setResult("You win " + bjPlayerTotal + " vs " + bjDealerTotal + "! +\u2726 " + payout, true);
                        case "push" -> setResult("Push \u2014 bet refunded.", true);
                        case "bust" -> setResult("Bust at " + bjPlayerTotal + "!", false);
                        default -> setResult("Dealer wins " + bjDealerTotal + " vs " + bjPlayerTotal + "...", false);
                    }
                    // A push counts as a good outcome for both the green text and the level-up
                    // sound.
                    playResultSound(outcome.equals("win") || outcome.equals("blackjack") || outcome.equals("push"));
                }
                rebuildWidgets();
            }
            case "mines" -> {
                minesRevealed = d.getInt("revealed");
                minesMask = d.getInt("minesMask");
                minesMult = d.getInt("mult");
                boolean over = d.getBoolean("over");
                boolean dead = d.getBoolean("dead");
                // The round stays active until the server reports it over, by cash-out or by a
                // mine.
                minesActive = !over;
                if (over) {
                    if (dead) {
                        setResult("BOOM! Lost \u2726 " + d.getLong("bet"), false);
                        playResultSound(false);
                    } else {
                        setResult("Cashed out: +\u2726 " + d.getLong("payout"), true);
                        playResultSound(true);
                    }
                } else if (Integer.bitCount(minesRevealed) > 0) {
                    minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f));
                }
                rebuildWidgets();
            }
            case "wheel" -> {
                // The spin ends in tick once this segment is known and 55 ticks have passed.
                wheelResult = d.getInt("segment");
                wheelMult = d.getInt("mult");
                wheelPayout = d.getLong("payout");
                wheelWin = d.getBoolean("win");
            }
        }
    }

    /**
     * Prints whole numbers without a decimal part: 14.0 becomes "14", while 1.5 stays "1.5".
     */
    private static String trim(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Every finished round goes through here, so this is where the balance hold taken at the start
     * is released.
     */
    private void setResult(String text, boolean win) {
        resultText = text;
        resultColor = win ? PixelUi.GOOD : PixelUi.BAD;
        ClientCurrencyCache.release();
    }

    private void playResultSound(boolean win) {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
            win ? SoundEvents.PLAYER_LEVELUP : SoundEvents.VILLAGER_NO, 1.0f));
    }

    @Override
    public void tick() {
        animTick++;

        // The duel scene lasts 55 ticks after the result arrives before the text and sound appear.
        if (flipAnimating && ++flipAnimTick >= 55) {
            flipAnimating = false;
            if (diceMode) {
                // A dice duel is decided on each side's two-dice total.
                int mine = diceMine[0] + diceMine[1];
                int opp = diceOpp[0] + diceOpp[1];
                setResult(flipWin
                    ? "Rolled " + mine + " vs " + opp + " \u2014 won \u2726 " + flipBet + " vs " + flipOpponent + "!"
                    : "Rolled " + mine + " vs " + opp + " \u2014 lost vs " + flipOpponent + "...", flipWin);
            } else {
                setResult(flipWin ? "You won \u2726 " + flipBet + " vs " + flipOpponent + "!"
                    : "You lost vs " + flipOpponent + "...", flipWin);
            }
            playResultSound(flipWin);
        }
        // Waits for the reply and for 48 ticks, just after the last reel stops at tick 44 in
        // renderSlots.
        if (slotsSpinning && slotPayout >= 0 && animTick >= 48) {
            slotsSpinning = false;
            setResult(slotWin ? "WIN! +\u2726 " + slotPayout : "No match...", slotWin);
            playResultSound(slotWin);
        }
        if (rouletteSpinning && rouletteResult >= 0 && animTick >= 55) {
            rouletteSpinning = false;
            // Slot 0 is green, 1 to 7 are red and 8 to 14 are black, the same split renderRoulette
            // colours.
            String color = rouletteResult == 0 ? "GREEN" : rouletteResult <= 7 ? "RED" : "BLACK";
            setResult("Landed on " + rouletteResult + " " + color
                + (rouletteWin ? " \u2014 +\u2726 " + roulettePayout : " \u2014 lost"), rouletteWin);
            playResultSound(rouletteWin);
        }
        if (rocketFlying && rocketDone) {
            // Starting at 1.0, the multiplier grows by 4.5% a tick; reaching x2.00 takes 16 ticks,
            // since 1.045^16 is about 2.02.
            rocketMult *= 1.045f;
            // The climb stops at the player's target on a win and at the crash point on a loss,
            // both converted from hundredths.
            float stopAt = (rocketWin ? rocketTarget : rocketCrash) / 100.0f;
            if (rocketMult >= stopAt) {
                rocketMult = stopAt;
                if (rocketWin) {
                    rocketFlying = false;
                    setResult("Cashed out at x" + String.format("%.2f", rocketTarget / 100.0f) + " \u2014 +\u2726 " + rocketPayout, true);
                    playResultSound(true);
                } else if (rocketExplodeTick < 0) {
                    rocketExplodeTick = 0;
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.GENERIC_EXPLODE.value(), 0.8f));
                }
            }
        }
        // The explosion runs for 25 ticks before the loss text is shown; the explosion sound
        // stands in for the result sound here.
        if (rocketExplodeTick >= 0) {
            rocketExplodeTick++;
            if (rocketExplodeTick > 24) {
                rocketExplodeTick = -1;
                rocketFlying = false;
                setResult("Crashed at x" + String.format("%.2f", rocketCrash / 100.0f) + " \u2014 lost \u2726 " + rocketBet, false);
            }
        }
        if (crossDeathTick >= 0) crossDeathTick++;
        // A hop lasts 7 ticks before the timer returns to idle.
        if (crossHopTick >= 0 && ++crossHopTick > 6) crossHopTick = -1;
        // Every slime advances 0.008 to 0.020 of the track per tick. After 40 ticks the server's
        // winner is pushed just past the best other slime, and the others are capped at 0.985, so
        // the winner is the one that reaches 1.0.
        if (raceRunning && raceArrived) {
            float maxOther = 0.0f;
            for (int i = 0; i < CasinoManager.RACE_SLIMES; i++) {
                raceProgress[i] += 0.008f + random.nextFloat() * 0.012f;
                if (i != raceWinner) maxOther = Math.max(maxOther, raceProgress[i]);
            }
            if (animTick > 40 && raceProgress[raceWinner] < maxOther) raceProgress[raceWinner] = maxOther + 0.004f;
            for (int i = 0; i < CasinoManager.RACE_SLIMES; i++) if (i != raceWinner) raceProgress[i] = Math.min(raceProgress[i], 0.985f);
            if (raceProgress[raceWinner] >= 1.0f) {
                raceRunning = false;
                setResult(DERBY_NAMES[raceWinner] + " wins!"
                    + (raceWin ? " +\u2726 " + racePayout : " You bet on " + DERBY_NAMES[racePick] + "..."), raceWin);
                playResultSound(raceWin);
            }
        }
        // The orb falls one row every 5 ticks, then settles for up to 6 more; the extra 12 ticks
        // leave it resting in its bucket before the result appears.
        if (plinkoDropping && plinkoArrived && animTick >= CasinoManager.plinkoRows() * 5 + 12) {
            plinkoDropping = false;
            setResult("x" + String.format("%.2f", plinkoMult / 100.0f) + (plinkoPayout > 0 ? " \u2014 +\u2726 " + plinkoPayout : " \u2014 lost"), plinkoWin);
            playResultSound(plinkoWin);
        }
        if (wheelSpinning && wheelResult >= 0 && animTick >= 55) {
            wheelSpinning = false;
            setResult("x" + String.format("%.1f", wheelMult / 100.0f) + (wheelPayout > 0 ? " \u2014 +\u2726 " + wheelPayout : " \u2014 lost"), wheelWin);
            playResultSound(wheelWin);
        }
        // Button states are refreshed every tick because the balance and animation flags change
        // without a rebuild. The crossing Hop button stays usable during a run whatever the
        // balance.
        if (actionButton != null) {
            switch (selectedGame) {
                case 4 -> actionButton.active = crossPlaying || (!busy() && canAfford());
                case 6 -> actionButton.active = canAfford();
                case 7 -> actionButton.active = !bjActive && !busy() && canAfford();
                case 8 -> actionButton.active = !minesActive && !busy() && canAfford();
                default -> actionButton.active = !busy() && canAfford();
            }
        }
        // The free-spin button follows both the shared busy state and the daily availability flag.
        if (selectedGame == 9 && secondButton != null) {
            secondButton.active = !busy() && ClientMetaCache.isFreeSpinAvailable();
            secondButton.setMessage(Component.literal(
                ClientMetaCache.isFreeSpinAvailable() ? "\u2605 Free Spin" : "\u2605 Used today"));
        }
    }

    /**
     * Draws the panel and its title for tab index 2, matching the tab index given to addTabs in
     * init.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = PixelUi.panelX(width);
        PixelUi.drawPanel(g, left, top(), PixelUi.PANEL_W, PixelUi.panelHeight(height));
        PixelUi.drawTitle(g, font, left, top(), PixelUi.PANEL_W, PixelUi.panelTitle(2, "Casino"));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the game scene is painted over them.
        renderWidgets(g, mouseX, mouseY, partialTick);
        int left = PixelUi.panelX(width);
        g.drawString(font, "\u2726 " + ClientCurrencyCache.getBalance(), left + 10, top() + 44, PixelUi.GOLD);
        g.drawString(font, "Bet:", left + 74, top() + 44, PixelUi.TEXT);
        PixelUi.drawSection(g, left + 8, areaTop(), 444, areaBottom() - areaTop());

        // The info page replaces both the game scene and the result line.
        if (infoOpen) {
            renderInfo(g, left);
        } else {
            switch (selectedGame) {
                case 0 -> renderCoinflip(g, left, mouseX, mouseY);
                case 1 -> renderSlots(g, left);
                case 2 -> renderRoulette(g, left);
                case 3 -> renderRocket(g, left);
                case 4 -> renderCrossing(g, left);
                case 5 -> renderDerby(g, left);
                case 6 -> renderPlinko(g, left);
                case 7 -> renderBlackjack(g, left);
                case 8 -> renderMines(g, left, mouseX, mouseY);
                case 9 -> renderWheel(g, left);
            }
            if (!resultText.isEmpty()) {
                g.drawCenteredString(font, resultText, left + 230, areaBottom() - 14, resultColor);
            }
        }
    }

    /**
     * Lines use & formatting codes, turned into section-sign codes when drawn; payout figures are
     * read live from the casino config and CasinoManager.
     */
    private void renderInfo(GuiGraphics g, int left) {
        int cx = left + 230;
        int y = areaTop() + 8;
        g.drawCenteredString(font, "\u2014 " + GAME_NAMES[selectedGame] + " \u2014", cx, y, PixelUi.TITLE);
        y += 14;
        List<String> lines = new ArrayList<>();
        switch (selectedGame) {
            case 0 -> {
                lines.add("&7Create a lobby with your bet \u2014 coins are held safely.");
                lines.add("&7Another player joins and matches your bet.");
                lines.add("&7Coinflip: a fair 50/50 decides who takes the pot.");
                lines.add("&d\uD83C\uDFB2 Dice Duel: &7both roll 2 dice \u2014 higher total wins!");
            }
            case 1 -> {
                lines.add("&7Match 3 Tensura materials to win big:");
            }
            case 2 -> {
                ModConfigs.CasinoConfig cfg = ModConfigs.casino();
                lines.add("&7The Magicule Wheel has 15 slots:");
                lines.add("&a0 = Green &7pays &ax" + trim(cfg.roulettePayoutGreen));
                lines.add("&c1-7 = Red &7and &88-14 = Black &7pay &ex" + trim(cfg.roulettePayoutColor));
            }
            case 3 -> {
                lines.add("&7Set a target multiplier (up to x50) and launch.");
                lines.add("&7If the rocket reaches your target, you cash out at it.");
                lines.add("&7If it crashes first... your bet burns with it.");
            }
            case 4 -> {
                ModConfigs.CasinoConfig cfg = ModConfigs.casino();
                lines.add("&7Guide the slime across 10 dangerous lanes.");
                lines.add("&7Each hop: &a" + trim(cfg.chickenSurviveChance) + "% safe&7, multiplier grows &ex" + trim(cfg.chickenStepMult) + "&7.");
                lines.add("&7Cash out anytime \u2014 or get SPLATted and lose it all.");
            }
            case 5 -> {
                lines.add("&7Four slimes race \u2014 bet on your champion!");
                lines.add("&7Every slime has equal odds. Winner pays &ex" + trim(ModConfigs.casino().racePayout) + "&7.");
                lines.add("&b" + DERBY_NAMES[0] + " &d" + DERBY_NAMES[1] + " &6" + DERBY_NAMES[2] + " &a" + DERBY_NAMES[3]);
            }
            case 6 -> {
                StringBuilder buckets = new StringBuilder();
                for (double m : CasinoManager.plinkoMults()) {
                    if (buckets.length() > 0) buckets.append(" \u00B7 ");
                    buckets.append(trim(m));
                }
                lines.add("&7Drop a magicule orb down the peg board.");
                lines.add("&7Buckets pay: &e" + buckets);
                lines.add("&7The edges are rich \u2014 the middle is stingy!");
            }
            case 7 -> {
                lines.add("&7Beat the dealer without going over 21.");
                lines.add("&7Hit to draw, Stand to stop. Dealer draws to 17.");
                lines.add("&7Win pays &ex2&7, natural Blackjack pays &ex2.5&7, tie refunds.");
            }
            case 8 -> {
                lines.add("&75x5 board hiding &c" + CasinoManager.minesCount() + " mines&7. Click tiles to reveal gems.");
                lines.add("&7Each safe gem raises your multiplier \u2014 cash out anytime.");
                lines.add("&7Hit a mine and you lose everything!");
            }
            case 9 -> {
                StringBuilder segs = new StringBuilder();
                for (double m : CasinoManager.wheelSegments()) {
                    if (segs.length() > 0) segs.append(" \u00B7 ");
                    segs.append(m == 0.0 ? "\u2716" : trim(m));
                }
                lines.add("&7Spin the Lucky Wheel \u2014 " + CasinoManager.wheelSegments().length + " segments of fate:");
                lines.add("&e" + segs);
                lines.add("&7One spin, one destiny. Free spin daily!");
            }
        }
        for (String line : lines) {
            g.drawCenteredString(font, line.replace('&', '\u00A7'), cx, y, PixelUi.TEXT);
            y += 11;
        }
        // The slots page adds an icon grid of three columns and two rows, one icon per symbol with
        // its triple multiplier.
        if (selectedGame == 1) {
            for (int i = 0; i < slotSymbols.length; i++) {
                int col = i % 3;
                int row = i / 3;
                int ix = cx - 150 + col * 100;
                int iy = y + row * 20;
                g.renderItem(slotSymbols[i], ix, iy);
                g.drawString(font, "3x = \u00A7ex" + trim(CasinoManager.slotTripleMult(i)), ix + 20, iy + 4, PixelUi.TEXT);
            }
            y += 44;
            g.drawCenteredString(font, "\u00A77Any pair pays \u00A7ex" + trim(ModConfigs.casino().slotPairMult), cx, y, PixelUi.TEXT);
            y += 12;
        }
        y += 4;
        g.drawCenteredString(font, "\u00A77Win tax: \u00A7e" + ModConfigs.casino().taxPercent + "%\u00A77 of profit", cx, y, PixelUi.TEXT_DIM);
        y += 14;
        // Config about lines stop once the next line would fall within 12 pixels of the play
        // area's bottom.
        for (String line : ModConfigs.casino().aboutLines) {
            if (y > areaBottom() - 12) break;
            g.drawCenteredString(font, line.replace('&', '\u00A7'), cx, y, PixelUi.TEXT);
            y += 11;
        }
    }

    private void renderCoinflip(GuiGraphics g, int left, int mouseX, int mouseY) {
        int cx = left + 230;
        g.drawCenteredString(font, "Bet against another player \u2014 winner takes the pot!", cx, areaTop() + 6, PixelUi.TEXT_DIM);

        // The duel scene stays on screen after the animation until a click in the play area clears
        // flipOpponent and resultText.
        if (flipAnimating || (!resultText.isEmpty() && !flipOpponent.isEmpty())) {
            renderFlipScene(g, cx);
            return;
        }
        int y = areaTop() + 20;
        if (lobbies.isEmpty()) {
            g.drawCenteredString(font, "No open lobbies. Create one!", cx, y + 12, PixelUi.TEXT_DIM);
            return;
        }
        // Rows are 17 pixels apart and stop 20 pixels above the play area's bottom; clickScaled
        // walks the same layout, so a click matches the row drawn under it.
        for (LobbyView lobby : lobbies) {
            if (y + 16 > areaBottom() - 20) break;
            boolean mine = minecraft.player != null && lobby.id().equals(minecraft.player.getUUID());
            // The player's own lobby is neither highlighted nor joinable.
            boolean hovered = !mine && mouseX >= left + 14 && mouseX <= left + PixelUi.PANEL_W - 14
                && mouseY >= y && mouseY < y + 15;
            PixelUi.drawCard(g, left + 14, y, 432, 15, hovered, mine ? PixelUi.GOLD : PixelUi.BORDER);
            g.drawString(font, (lobby.dice() ? "\u00A7d\uD83C\uDFB2 " : "\u00A7b\u2726 ") + "\u00A7f" + lobby.name() + (mine ? " (you)" : "")
                + " \u00A78\u2014 " + (lobby.dice() ? "dice duel" : "coinflip"), left + 22, y + 4, PixelUi.TEXT);
            String right = "\u2726 " + lobby.bet() + (mine ? "" : "  [Join]");
            g.drawString(font, right, left + PixelUi.PANEL_W - 22 - font.width(right), y + 4,
                hovered ? PixelUi.GOOD : PixelUi.GOLD);
            y += 17;
        }
    }

    private void renderFlipScene(GuiGraphics g, int cx) {
        int cy = (areaTop() + areaBottom()) / 2;
        String you = minecraft.player != null ? minecraft.player.getGameProfile().getName() : "You";
        drawSlime(g, cx - 90, cy - 4, DERBY_COLORS[0]);
        g.drawCenteredString(font, "\u00A7b" + you, cx - 83, cy + 14, PixelUi.TEXT);
        drawSlime(g, cx + 76, cy - 4, DERBY_COLORS[1]);
        g.drawCenteredString(font, "\u00A7d" + flipOpponent, cx + 83, cy + 14, PixelUi.TEXT);
        // The pot is shown as twice the duel bet.
        g.drawCenteredString(font, "\u00A77Pot: \u00A7e\u2726 " + flipBet * 2, cx, areaTop() + 20, PixelUi.GOLD);

        if (diceMode) {
            // For the first 42 ticks the dice show cycling faces and shake; after that each side
            // shows its real values.
            boolean rolling = flipAnimating && flipAnimTick < 42;
            int shake = rolling ? (int) (Math.sin(flipAnimTick * 1.7) * 3.0) : 0;
            for (int i = 0; i < 2; i++) {
                int mv = rolling ? 1 + (flipAnimTick * 7 + i * 3) % 6 : diceMine[i];
                int ov = rolling ? 1 + (flipAnimTick * 5 + i * 4) % 6 : diceOpp[i];
                drawDie(g, cx - 52 + i * 26, cy - 14 + shake, mv, DERBY_COLORS[0]);
                drawDie(g, cx + 26 + i * 26, cy - 14 - shake, ov, DERBY_COLORS[1]);
            }
            if (!rolling) {
                g.drawCenteredString(font, "\u00A7b" + (diceMine[0] + diceMine[1])
                    + " \u00A77vs \u00A7d" + (diceOpp[0] + diceOpp[1]), cx, cy + 14, PixelUi.TEXT);
            }
        } else {
            float scaleY;
            boolean faceYou;
            if (flipAnimating) {
                // Spin speed drops from 0.85 radians per tick to a floor of 0.12, so the coin
                // slows as it turns.
                float speed = Math.max(0.12f, 0.85f - flipAnimTick * 0.013f);
                double angle = flipAnimTick * speed;
                // The coin is squashed by |cos(angle)| to fake a rotation, and the sign of cos
                // picks which side's colour faces up.
                scaleY = (float) Math.abs(Math.cos(angle));
                faceYou = Math.cos(angle) >= 0;
                // The vertical bounce fades linearly to nothing by tick 50.
                cy -= (int) (Math.abs(Math.sin(flipAnimTick * 0.3)) * 8.0 * Math.max(0, 1.0f - flipAnimTick / 50.0f));
            } else {
                scaleY = 1.0f;
                // Once settled, the coin shows the winner's colour.
                faceYou = flipWin;
            }
            int r = 14;
            int face = faceYou ? DERBY_COLORS[0] : DERBY_COLORS[1];
            // Halves each colour channel; masking with 0xFEFEFE first stops a channel's low bit
            // from shifting into the next. 0xFF6FCFF5 becomes 0xFF37677A.
            int dark = ((face & 0xFEFEFE) >> 1) | 0xFF000000;
            // Draws a disc row by row with half-width sqrt(r² - dy²); the outermost two rows at
            // each end use the darker shade as a rim.
            for (int dy = -r; dy < r; dy++) {
                int half = (int) Math.floor(Math.sqrt(r * r - dy * dy));
                if (half <= 0) continue;
                int sy = cy - 4 + Math.round(dy * scaleY);
                int color = Math.abs(dy) >= r - 2 ? dark : face;
                g.fill(cx - half, sy, cx + half, sy + Math.max(1, Math.round(scaleY)), color);
            }
            if (scaleY > 0.6f) g.drawCenteredString(font, "\u2726", cx, cy - 8, 0xFF06121F);
        }

        if (!flipAnimating) {
            // Six sparkles around the winner's slime blink on and off in a 12-tick cycle, each
            // offset by 5 ticks.
            for (int i = 0; i < 6; i++) {
                if ((animTick + i * 5) % 12 < 6) continue;
                int wx = (flipWin ? cx - 90 : cx + 76) + 7 + (int) (Math.cos(i * 1.3) * 16);
                int wy = cy - 6 + (int) (Math.sin(i * 2.1) * 12);
                g.fill(wx - 2, wy, wx + 3, wy + 1, PixelUi.GOLD);
                g.fill(wx, wy - 2, wx + 1, wy + 3, PixelUi.GOLD);
            }
            g.drawCenteredString(font, "\u00A77Click anywhere to go back to the lobbies",
                cx, areaBottom() - 26, PixelUi.TEXT_DIM);
        }
    }

    /**
     * Draws a 20-pixel die face with pips on a 5/10/15 grid; values outside 1 to 6 are clamped
     * first.
     */
    private void drawDie(GuiGraphics g, int x, int y, int value, int accent) {
        g.fill(x - 1, y - 1, x + 21, y + 21, accent);
        g.fill(x, y, x + 20, y + 20, 0xFFECF8FF);
        g.fill(x + 1, y + 17, x + 19, y + 19, 0xFFB9CBD8);
        int lo = 5, mid = 10, hi = 15;
        int[][] pips = switch (Math.max(1, Math.min(6, value))) {
            case 1 -> new int[][] {{mid, mid}};
            case 2 -> new int[][] {{lo, lo}, {hi, hi}};
            case 3 -> new int[][] {{lo, lo}, {mid, mid}, {hi, hi}};
            case 4 -> new int[][] {{lo, lo}, {hi, lo}, {lo, hi}, {hi, hi}};
            case 5 -> new int[][] {{lo, lo}, {hi, lo}, {mid, mid}, {lo, hi}, {hi, hi}};
            default -> new int[][] {{lo, lo}, {hi, lo}, {lo, mid}, {hi, mid}, {lo, hi}, {hi, hi}};
        };
        for (int[] pip : pips) g.fill(x + pip[0] - 2, y + pip[1] - 2, x + pip[0] + 1, y + pip[1] + 1, 0xFF0C1B31);
    }

    /**
     * Reels stop one after another at ticks 24, 34 and 44 once the reply is in; until then each
     * reel shows a symbol that changes every 2 ticks, offset so the reels differ.
     */
    private void renderSlots(GuiGraphics g, int left) {
        int cx = left + 230;
        int cy = (areaTop() + areaBottom()) / 2 - 12;
        g.drawCenteredString(font, "Tempest Slots \u2014 3x Dragon Essence pays x50 + the JACKPOT!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        g.drawCenteredString(font, "\uD83D\uDCB0 Jackpot: \u00A7e\u2726 " + ClientMetaCache.getJackpot(), cx, areaTop() + 17, PixelUi.GOLD);
        int[] stopTicks = {24, 34, 44};
        for (int i = 0; i < 3; i++) {
            int bx = cx - 56 + i * 40;
            g.fill(bx - 4, cy - 4, bx + 32, cy + 32, PixelUi.BORDER_DARK);
            g.fill(bx - 3, cy - 3, bx + 31, cy + 31, 0xFF04121C);
            ItemStack icon;
            if (slotsSpinning && (slotPayout < 0 || animTick < stopTicks[i])) {
                icon = slotSymbols[(animTick / 2 + i * 2) % slotSymbols.length];
            } else {
                icon = slotSymbols[slotResult[i]];
            }
            g.pose().pushPose();
            g.pose().translate(bx - 0.4f, cy - 0.4f, 0);
            g.pose().scale(1.8f, 1.8f, 1.0f);
            g.renderItem(icon, 0, 0);
            g.pose().popPose();
            // The bar under a reel appears once that reel has stopped, and turns green only after
            // a winning spin has finished.
            if (!slotsSpinning || (slotPayout >= 0 && animTick >= stopTicks[i])) {
                g.fill(bx - 3, cy + 29, bx + 31, cy + 31, slotWin && !slotsSpinning ? PixelUi.GOOD : PixelUi.BORDER);
            }
        }
    }

    /**
     * Fifteen cells of 26 pixels, centred on the panel.
     */
    private void renderRoulette(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Magicule Wheel \u2014 0 green (x14) \u2022 1-7 red \u2022 8-14 black (x2)", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        int cellW = 26;
        int startX = cx - (15 * cellW) / 2;
        int y = (areaTop() + areaBottom()) / 2 - 12;
        int highlight = -1;
        if (rouletteSpinning) {
            if (rouletteResult >= 0 && animTick >= 55) {
                highlight = rouletteResult;
            } else {
                // The highlight sweeps with a speed that decays from 1.6 cells per tick to 0.15;
                // at tick 10 the speed is 1.32, so cell 13. From tick 48 with a reply it snaps to
                // the result.
                float speed = Math.max(0.15f, 1.6f - animTick * 0.028f);
                highlight = (int) (animTick * speed) % 15;
                if (rouletteResult >= 0 && animTick >= 48) highlight = rouletteResult;
            }
        } else if (rouletteResult >= 0) {
            highlight = rouletteResult;
        }
        for (int i = 0; i < 15; i++) {
            int bx = startX + i * cellW;
            int color = i == 0 ? 0xFF1E8C4D : i <= 7 ? 0xFF9C2B2B : 0xFF23272E;
            g.fill(bx, y, bx + cellW - 2, y + 24, color);
            if (i == highlight) {
                g.fill(bx, y, bx + cellW - 2, y + 2, 0xFFFFFFFF);
                g.fill(bx, y + 22, bx + cellW - 2, y + 24, 0xFFFFFFFF);
                g.fill(bx, y, bx + 2, y + 24, 0xFFFFFFFF);
                g.fill(bx + cellW - 4, y, bx + cellW - 2, y + 24, 0xFFFFFFFF);
            }
            g.drawCenteredString(font, String.valueOf(i), bx + cellW / 2 - 1, y + 8, PixelUi.TEXT);
        }
    }

    /**
     * Height is on a log scale: x1 sits on the floor and x50 at the ceiling, so x7.07, the square
     * root of 50, is halfway up.
     */
    private void renderRocket(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Sky Rocket \u2014 cash out before the crash!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        g.drawString(font, "Target: x" + String.format("%.2f", rocketTarget / 100.0f), left + 28, areaBottom() + 11, PixelUi.TEXT);
        float mult = rocketFlying ? rocketMult : 1.0f;
        int floorY = areaBottom() - 20;
        int ceilY = areaTop() + 24;
        float progress = (float) (Math.log(mult) / Math.log(50.0));
        int ry = floorY - (int) ((floorY - ceilY) * Mth.clamp(progress, 0.0f, 1.0f));
        // Fourteen background stars at fixed spots derived from their index.
        for (int i = 0; i < 14; i++) {
            int sx = left + 30 + (i * 67) % 400;
            int sy = areaTop() + 20 + (i * 41) % (areaBottom() - areaTop() - 40);
            g.fill(sx, sy, sx + 1, sy + 1, 0xFF3E5F80);
        }
        if (rocketExplodeTick >= 0) {
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI * 2 / 12;
                int d = rocketExplodeTick * 3;
                int fx = cx + (int) (Math.cos(a) * d);
                int fy = ry + (int) (Math.sin(a) * d) + rocketExplodeTick;
                g.fill(fx, fy, fx + 3, fy + 3, i % 2 == 0 ? 0xFFF6BB3B : 0xFFE55039);
            }
            g.drawCenteredString(font, "x" + String.format("%.2f", rocketCrash / 100.0f), cx, ry - 14, PixelUi.BAD);
        } else {
            drawSlime(g, cx - 7, ry - 18, DERBY_COLORS[0]);
            g.fill(cx - 2, ry - 8, cx + 2, ry, 0xFFB9C4CB);
            g.fill(cx - 1, ry - 11, cx + 1, ry - 8, 0xFFE55039);
            g.fill(cx - 4, ry - 2, cx - 2, ry + 2, 0xFF7A868E);
            g.fill(cx + 2, ry - 2, cx + 4, ry + 2, 0xFF7A868E);
            if (rocketFlying) {
                int flame = 3 + (animTick % 4);
                g.fill(cx - 1, ry, cx + 1, ry + flame, 0xFFF6BB3B);
                g.fill(cx - 1, ry + flame, cx + 1, ry + flame + 2, 0xFFE55039);
            }
            g.drawCenteredString(font, "x" + String.format("%.2f", mult), cx, ry - 32, rocketFlying ? PixelUi.GOOD : PixelUi.TEXT);
        }
    }

    private void renderCrossing(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Slime Crossing \u2014 each lane multiplies x1.3!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        g.drawCenteredString(font, "Multiplier: x" + String.format("%.2f", crossMult / 100.0f), cx, areaTop() + 18, PixelUi.GOLD);
        int lanes = CasinoManager.CHICKEN_MAX_STEPS;
        // The road is 400 pixels split evenly into CasinoManager.CHICKEN_MAX_STEPS lanes.
        int laneW = 400 / lanes;
        int roadY = (areaTop() + areaBottom()) / 2 - 4;
        int startX = left + 30;
        g.fill(startX - 8, roadY - 12, startX + lanes * laneW + 8, roadY + 20, 0xFF1A2026);
        for (int i = 0; i <= lanes; i++) {
            int lx = startX + i * laneW;
            for (int d = 0; d < 28; d += 8) g.fill(lx - 1, roadY - 10 + d, lx, roadY - 6 + d, 0xFF3A444C);
        }
        // The slime stands in the middle of the lane it has reached; at step 0 it waits half a
        // lane before the start line.
        int slimeX = startX + crossStep * laneW - laneW / 2;
        if (crossStep == 0) slimeX = startX - laneW / 2;
        // A hop follows half a sine wave over 6 ticks, peaking 7 pixels up.
        int hop = crossHopTick >= 0 ? (int) (Math.sin(crossHopTick / 6.0 * Math.PI) * 7.0) : 0;
        int sy = roadY - hop;
        // The splash lasts 20 ticks, after which nothing is drawn for the slime although the death
        // timer keeps counting.
        if (crossDeathTick >= 0 && crossDeathTick < 20) {
            for (int i = 0; i < 8; i++) {
                int fx = slimeX + (i * 7) % 24 - 12 + crossDeathTick / 2;
                int fy = sy - 6 + (i * 5) % 14 + crossDeathTick;
                g.fill(fx, fy, fx + 2, fy + 2, DERBY_COLORS[0]);
            }
            g.fill(slimeX - 8, sy + 2, slimeX + 10, sy + 5, 0xFF4A98C8);
        } else if (crossDeathTick < 0) {
            drawSlime(g, slimeX - 7, sy - 8, DERBY_COLORS[0]);
        }
        int goalX = startX + lanes * laneW + 4;
        g.fill(goalX, roadY - 14, goalX + 1, roadY + 6, 0xFFB9C4CB);
        g.fill(goalX + 1, roadY - 14, goalX + 8, roadY - 9, PixelUi.GOOD);
    }

    private void renderDerby(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Slime Derby \u2014 winner pays x3.8!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        int trackTop = areaTop() + 18;
        int trackBottom = areaBottom() - 18;
        // The track height is split evenly into one lane per slime.
        int laneH = (trackBottom - trackTop) / CasinoManager.RACE_SLIMES;
        int startX = left + 70;
        int finishX = left + PixelUi.PANEL_W - 50;
        for (int i = 0; i < CasinoManager.RACE_SLIMES; i++) {
            int ly = trackTop + i * laneH;
            g.fill(left + 16, ly, left + PixelUi.PANEL_W - 24, ly + laneH - 2,
                i % 2 == 0 ? 0xFF0D2433 : 0xFF0A1E2B);
            g.drawString(font, DERBY_NAMES[i], left + 20, ly + laneH / 2 - 6, DERBY_COLORS[i]);
            if (racePick == i) g.drawString(font, "\u2605", left + 62, ly + laneH / 2 - 6, PixelUi.GOLD);
            float progress = raceProgress[i];
            // Progress maps linearly from the start x to the finish x, capped at the finish.
            int sx = startX + (int) ((finishX - startX) * Math.min(1.0f, progress));
            int hop = raceRunning ? (int) (Math.abs(Math.sin((animTick + i * 3) * 0.45)) * 5.0) : 0;
            drawSlime(g, sx, ly + laneH / 2 - 8 - hop, DERBY_COLORS[i]);
        }
        for (int d = trackTop; d < trackBottom; d += 6) g.fill(finishX + 14, d, finishX + 16, d + 3, 0xFFE6EDF0);
    }

    /**
     * Row r has r + 2 pegs centred on the board, 22 pixels apart, and bucket b sits (b - mid)
     * spacings from the centre.
     */
    private void renderPlinko(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Plinko \u2014 edges pay x8, middle pays x0.5", cx, areaTop() + 4, PixelUi.TEXT_DIM);
        int rows = CasinoManager.plinkoRows();
        int boardTop = areaTop() + 16;
        // Row height shrinks to fit the area but never below 8 pixels.
        int rowH = Math.max(8, (areaBottom() - 30 - boardTop) / rows);
        int pegSpacing = 22;
        for (int r = 0; r < rows; r++) {
            int pegs = r + 2;
            int py = boardTop + r * rowH;
            for (int p = 0; p < pegs; p++) {
                int px = cx + (int) ((p - (pegs - 1) / 2.0) * pegSpacing);
                g.fill(px - 1, py - 1, px + 1, py + 1, PixelUi.BORDER);
            }
        }
        int buckets = CasinoManager.plinkoMults().length;
        int mid = (buckets - 1) / 2;
        int bucketY = boardTop + rows * rowH + 3;
        int bucketH = 14;
        for (int b = 0; b < buckets; b++) {
            int bcx = cx + (b - mid) * pegSpacing;
            int bx = bcx - pegSpacing / 2 + 1;
            int bw = pegSpacing - 2;
            boolean hit = !plinkoDropping && plinkoArrived && b == plinkoBucket && !resultText.isEmpty();
            double mult = CasinoManager.plinkoMults()[b];
            int color = mult >= 8 ? PixelUi.GOLD : mult >= 1.2 ? PixelUi.GOOD : PixelUi.TEXT_DIM;
            g.fill(bx, bucketY, bx + bw, bucketY + bucketH, hit ? 0xFF0A2E3B : 0xFF0A1E2B);
            g.fill(bx, bucketY, bx + 1, bucketY + bucketH, PixelUi.BORDER);
            g.fill(bx + bw - 1, bucketY, bx + bw, bucketY + bucketH, PixelUi.BORDER);
            String label = mult == Math.floor(mult) ? String.valueOf((int) mult) : String.valueOf(mult);
            g.drawCenteredString(font, label, bcx, bucketY + 3, color);
        }
        if (plinkoDropping && plinkoArrived) {
            float t = animTick / 5.0f;
            int row = Math.min(rows, (int) t);
            float fx;
            float fy;
            if (row < rows) {
                float frac = Math.min(1.0f, t - row);
                // The number of right bounces in the rows already passed fixes the orb's column.
                int rights = Integer.bitCount(plinkoPath & ((1 << row) - 1));
                int nextRights = rights + ((plinkoPath >> row) & 1);
                // Horizontal position in half-spacings is 2 * rights - row; at row 3 with 2 rights
                // that is 1, or 11 pixels right of centre. It is interpolated towards the next
                // row's value.
                fx = Mth.lerp(frac, 2 * rights - row, 2 * nextRights - (row + 1)) * (pegSpacing / 2.0f);
                fy = boardTop + (row + frac) * rowH;
            } else {
                // After the last row the orb sits over its bucket and sinks into it with a
                // quadratic ease-out over 6 ticks.
                fx = (plinkoBucket - mid) * pegSpacing;
                float settle = Math.min(1.0f, (animTick - rows * 5) / 6.0f);
                float ease = 1.0f - (1.0f - settle) * (1.0f - settle);
                fy = boardTop + rows * rowH + ease * (bucketH / 2.0f + 3.0f);
            }
            int ox = cx + Math.round(fx);
            int oy = Math.round(fy);
            g.fill(ox - 2, oy - 2, ox + 2, oy + 2, 0xFF6FCFF5);
            g.fill(ox - 1, oy - 3, ox + 1, oy + 3, 0xFF6FCFF5);
            g.fill(ox - 1, oy - 1, ox + 1, oy + 1, 0xFFCFF0FF);
        }
    }

    private static final String[] CARD_RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    private void renderBlackjack(GuiGraphics g, int left) {
        int cx = left + 230;
        g.drawCenteredString(font, "Blackjack \u2014 beat the dealer without busting!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        // While the hand is active the dealer's total is shown with "+?" and a face-down card is
        // added.
        drawHand(g, cx, areaTop() + 24, bjDealer, bjActive,
            "Dealer: " + (bjActive ? bjDealerTotal + "+?" : String.valueOf(bjDealerTotal)));
        drawHand(g, cx, areaTop() + 62, bjPlayer, false, "You: " + bjPlayerTotal);
    }

    /**
     * The hidden card is drawn as one extra face-down card after the known ones, and the whole
     * hand is centred using count * 20 - 4 pixels of width.
     */
    private void drawHand(GuiGraphics g, int cx, int y, int[] cards, boolean hideSecond, String label) {
        g.drawCenteredString(font, label, cx, y - 2, PixelUi.TEXT);
        int count = cards.length + (hideSecond ? 1 : 0);
        int startX = cx - (count * 20 - 4) / 2;
        for (int i = 0; i < count; i++) {
            int bx = startX + i * 20;
            int by = y + 8;
            boolean hidden = hideSecond && i >= cards.length;
            g.fill(bx, by, bx + 16, by + 22, 0xFF23272E);
            if (hidden) {
                g.fill(bx + 1, by + 1, bx + 15, by + 21, 0xFF1E4A7A);
                g.fill(bx + 4, by + 6, bx + 12, by + 16, 0xFF2C639B);
            } else {
                g.fill(bx + 1, by + 1, bx + 15, by + 21, 0xFFE6EDF0);
                int rank = cards[i];
                g.drawCenteredString(font, CARD_RANKS[rank - 1], bx + 8, by + 7, 0xFF10222E);
            }
        }
    }

    /**
     * Tiles are 17 pixels with a 2-pixel gap in five columns; clickScaled repeats this layout for
     * hit testing.
     */
    private void renderMines(GuiGraphics g, int left, int mouseX, int mouseY) {
        int cx = left + 230;
        g.drawCenteredString(font, "Mines \u2014 4 hidden mines, cash out before you go BOOM!", cx, areaTop() + 4, PixelUi.TEXT_DIM);
        g.drawCenteredString(font, "Multiplier: x" + String.format("%.2f", minesMult / 100.0f), cx, areaTop() + 15, PixelUi.GOLD);
        int tile = 17;
        int gridX = cx - (5 * tile + 8) / 2;
        int gridY = areaTop() + 27;
        for (int i = 0; i < CasinoManager.MINES_TILES; i++) {
            int tx = gridX + (i % 5) * (tile + 2);
            int ty = gridY + (i / 5) * (tile + 2);
            boolean revealed = (minesRevealed & (1 << i)) != 0;
            boolean isMine = (minesMask & (1 << i)) != 0;
            boolean hovered = minesActive && !revealed && mouseX >= tx && mouseX < tx + tile && mouseY >= ty && mouseY < ty + tile;
            if (revealed && isMine) {
                g.fill(tx, ty, tx + tile, ty + tile, 0xFF7A1E1E);
                g.drawCenteredString(font, "\u2738", tx + tile / 2, ty + 5, 0xFFFFB0B0);
            } else if (revealed) {
                g.fill(tx, ty, tx + tile, ty + tile, 0xFF14402E);
                g.drawCenteredString(font, "\u25C6", tx + tile / 2, ty + 5, PixelUi.GOOD);
            } else if (minesMask != 0 && isMine) {
                g.fill(tx, ty, tx + tile, ty + tile, 0xFF3A1A1A);
                g.drawCenteredString(font, "\u2738", tx + tile / 2, ty + 5, 0xFF9C5B5B);
            } else {
                g.fill(tx, ty, tx + tile, ty + tile, hovered ? PixelUi.CARD_HOVER : PixelUi.CARD);
                g.fill(tx, ty, tx + tile, ty + 1, PixelUi.BORDER);
                g.fill(tx, ty + tile - 1, tx + tile, ty + tile, PixelUi.BORDER_DARK);
            }
        }
    }

    /**
     * The highlight works like the roulette one but over 12 segments, decaying from 1.4 to 0.12
     * per tick and snapping to the result from tick 48.
     */
    private void renderWheel(GuiGraphics g, int left) {
        int cx = left + 230;
        int cy = (areaTop() + areaBottom()) / 2 + 6;
        g.drawCenteredString(font, "Lucky Wheel \u2014 one spin, one destiny!", cx, areaTop() + 6, PixelUi.TEXT_DIM);
        int highlight = -1;
        if (wheelSpinning) {
            if (wheelResult >= 0 && animTick >= 55) {
                highlight = wheelResult;
            } else {
                float speed = Math.max(0.12f, 1.4f - animTick * 0.024f);
                highlight = (int) (animTick * speed) % 12;
                if (wheelResult >= 0 && animTick >= 48) highlight = wheelResult;
            }
        } else if (wheelResult >= 0) {
            highlight = wheelResult;
        }
        for (int i = 0; i < 12; i++) {
            // Twelve segments sit every 30 degrees on a 58 by 34 pixel ellipse, starting at the
            // top.
            double angle = Math.toRadians(i * 30 - 90);
            int sx = cx + (int) (Math.cos(angle) * 58) - 12;
            int sy = cy + (int) (Math.sin(angle) * 34) - 6;
            double mult = CasinoManager.wheelSegments()[i];
            // Segment colour is chosen by multiplier tier: 5 or more, 2 or more, 1 or more, above
            // 0, and 0.
            int color = mult >= 5 ? 0xFF9C7B1E : mult >= 2 ? 0xFF1E6B3C : mult >= 1 ? 0xFF1E4A6B : mult > 0 ? 0xFF3A444C : 0xFF5C1E1E;
            g.fill(sx, sy, sx + 24, sy + 12, color);
            if (i == highlight) {
                g.fill(sx - 1, sy - 1, sx + 25, sy, 0xFFFFFFFF);
                g.fill(sx - 1, sy + 12, sx + 25, sy + 13, 0xFFFFFFFF);
                g.fill(sx - 1, sy, sx, sy + 12, 0xFFFFFFFF);
                g.fill(sx + 24, sy, sx + 25, sy + 12, 0xFFFFFFFF);
            }
            String label = mult == 0 ? "\u2716" : "x" + (mult == Math.floor(mult) ? String.valueOf((int) mult) : String.valueOf(mult));
            g.drawCenteredString(font, label, sx + 12, sy + 2, PixelUi.TEXT);
        }
        g.fill(cx - 3, cy - 3, cx + 3, cy + 3, 0xFF47C7DC);
        if (!wheelSpinning && wheelResult >= 0 && !resultText.isEmpty()) {
            g.drawCenteredString(font, "x" + String.format("%.1f", wheelMult / 100.0f), cx, cy + 10,
                wheelWin ? PixelUi.GOOD : PixelUi.BAD);
        }
    }

    /// Blobby pixel slime used by the flip, rocket, crossing and derby scenes.
    private void drawSlime(GuiGraphics g, int x, int y, int color) {
        // Same channel-halving shade as the coin rim, used for the slime's left edge.
        int dark = ((color & 0xFEFEFE) >> 1) | 0xFF000000;
        // Half-widths of the 8 rows, narrow at the top and 14 pixels wide from the fourth row
        // down.
        int[] half = {3, 5, 6, 7, 7, 7, 7, 7};
        for (int row = 0; row < 8; row++) {
            g.fill(x + 7 - half[row], y + row, x + 7 + half[row], y + row + 1, color);
            g.fill(x + 7 - half[row], y + row, x + 7 - half[row] + 1, y + row + 1, dark);
        }
        g.fill(x + 4, y + 3, x + 5, y + 5, 0xFF10222E);
        g.fill(x + 9, y + 3, x + 10, y + 5, 0xFF10222E);
        g.fill(x + 10, y + 1, x + 12, y + 2, 0xAAFFFFFF);
    }

    /**
     * Checks run in a fixed order: an open info page swallows a click in the play area, then
     * widgets, then a mines tile, then dismissing a finished duel, then joining a lobby.
     */
    @Override
    protected boolean clickScaled(double mouseX, double mouseY, int button) {
        if (infoOpen && mouseY >= areaTop() && mouseY <= areaBottom()) {
            infoOpen = false;
            return true;
        }
        if (clickWidgets(mouseX, mouseY, button)) return true;

        // Only unrevealed tiles send a reveal, with the tile index as the data string.
        if (selectedGame == 8 && minesActive && button == 0 && !infoOpen) {
            int cx = PixelUi.panelX(width) + 230;
            int tile = 17;
            int gridX = cx - (5 * tile + 8) / 2;
            int gridY = areaTop() + 27;
            for (int i = 0; i < CasinoManager.MINES_TILES; i++) {
                int tx = gridX + (i % 5) * (tile + 2);
                int ty = gridY + (i / 5) * (tile + 2);
                if (mouseX >= tx && mouseX < tx + tile && mouseY >= ty && mouseY < ty + tile
                        && (minesRevealed & (1 << i)) == 0) {
                    send(CasinoManager.GAME_MINES, 1, 0, String.valueOf(i));
                    return true;
                }
            }
        }
        // A click in the play area after a finished duel clears the scene and returns to the lobby
        // list.
        if (selectedGame == 0 && !flipAnimating && !flipOpponent.isEmpty() && !resultText.isEmpty()
            && mouseY >= areaTop() && mouseY <= areaBottom()) {
            flipOpponent = "";
            resultText = "";
            diceMode = false;
            return true;
        }
        // Lobby joining applies only to left clicks on the coinflip tab.
        if (selectedGame != 0 || button != 0 || infoOpen) return false;

        int left = PixelUi.panelX(width);
        int y = areaTop() + 20;
        for (LobbyView lobby : lobbies) {
            if (y + 16 > areaBottom() - 20) break;
            boolean mine = minecraft.player != null && lobby.id().equals(minecraft.player.getUUID());
            if (!mine && mouseX >= left + 14 && mouseX <= left + PixelUi.PANEL_W - 14
                && mouseY >= y && mouseY < y + 15) {
                // Joining sends the lobby owner's UUID, since lobbies are identified by their
                // owner.
                send(CasinoManager.GAME_COINFLIP, 1, 0, lobby.id().toString());
                return true;
            }
            y += 17;
        }
        return false;
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
