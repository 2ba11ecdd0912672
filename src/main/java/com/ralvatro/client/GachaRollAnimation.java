package com.ralvatro.client;

import com.ralvatro.gacha.GachaEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Multi-phase client-side gacha pull animation: a capsule rolls along a stepped
 * hill, wobbles, cracks open, then bursts into particles and settles into a
 * rarity-glow reveal.
 * <p>
 * Phase flow: ROLLING (ball climbs to hill peak) -> WAITING (server result has
 * not arrived yet; ball waits on the peak) -> CRACKING (ball wobbles, cracks
 * appear, colored rarity light leaks out) -> BURST (white flash, particle
 * shards) -> REVEAL.
 */
public class GachaRollAnimation {

    public enum Phase {ROLLING, WAITING, CRACKING, BURST, REVEAL}

    private static final int SCENE_W = 280;
    private static final int SCENE_H = 170;

    private static final int ROLL_TICKS = 55;    // ball climbs the hill over this many ticks
    private static final int CRACK_TICKS = 26;   // wobble/crack fade-in before the burst
    private static final int BURST_TICKS = 12;   // white flash + shards before the reveal holds

    // 16-row capsule silhouette; each row value is the horizontal half-width
    // around the 16px cell's center.
    private static final int[] BALL_ROWS = {2, 4, 5, 6, 7, 7, 8, 8, 8, 8, 7, 7, 6, 5, 4, 2};
    private static final int CAPSULE_TOP = 0xFF3AA9E8;
    private static final int CAPSULE_TOP_DARK = 0xFF20699C;
    private static final int CAPSULE_BOTTOM = 0xFFE8F2FA;
    private static final int CAPSULE_BOTTOM_DARK = 0xFFAFC6D8;

    private final RandomSource random = RandomSource.create();
    // Burst fragments {x velocity, y velocity, color class, size}.
    private final float[][] fragments = new float[14][4];
    // Phase offsets for the reveal sparkles.
    private final int[] sparkleSeeds = new int[8];

    private Phase phase = Phase.ROLLING;
    private int ticks = 0;       // total animation ticks (capsule spin + sparkles)
    private int phaseTicks = 0;  // ticks elapsed in the current phase
    private GachaEntry result = null;
    private String wonSkill = "";
    // Every prize of the pull and the skill it granted, index-aligned.
    private final List<GachaEntry> allPrizes = new ArrayList<>();
    private final List<String> allSkills = new ArrayList<>();

    /**
     * These return the live internal lists, which setResults clears and refills.
     */
    public List<GachaEntry> prizes() { return allPrizes; }
    public List<String> skills() { return allSkills; }

    /**
     * Picks the highest-rarity prize as the headline result by enum ordinal. An empty prize list
     * throws at prizes.get(0), and setting a result is what lets tick() leave WAITING.
     */
    public void setResults(List<GachaEntry> prizes, List<String> skills) {
        allPrizes.clear();
        allPrizes.addAll(prizes);
        allSkills.clear();
        allSkills.addAll(skills);
        int bestIndex = 0;
        // The strict greater-than keeps the earliest prize when rarities tie.
        for (int i = 1; i < prizes.size(); i++) {
            if (prizes.get(i).getRarity().ordinal() > prizes.get(bestIndex).getRarity().ordinal()) {
                bestIndex = i;
            }
        }
        this.result = prizes.get(bestIndex);
        // The skills list may be shorter than the prize list or hold nulls. Either case falls back
        // to "", which the reveal treats as "no skill".
        this.wonSkill = (skills.size() > bestIndex && skills.get(bestIndex) != null) ? skills.get(bestIndex) : "";
    }

    public GachaRollAnimation() {
        for (float[] f : fragments) {
            f[0] = (random.nextFloat() - 0.5f) * 5.0f; // horizontal speed
            f[1] = -1.5f - random.nextFloat() * 3.5f;  // initial upward speed
            f[2] = random.nextInt(3);                  // 0 = rarity color, 1 = shell, 2 = pale rarity color
            f[3] = random.nextFloat();                 // size class
        }
        for (int i = 0; i < sparkleSeeds.length; i++) {
            sparkleSeeds[i] = random.nextInt(40);
        }
    }

    public boolean isRevealed() {
        return phase == Phase.REVEAL;
    }

    public void tick() {
        ticks++;
        phaseTicks++;
        switch (phase) {
            case ROLLING -> {
                if (phaseTicks >= ROLL_TICKS) {
                    // If the server result arrived during the roll, WAITING is skipped entirely.
                    // The crack sound plays only when entering CRACKING.
                    advance(result != null ? Phase.CRACKING : Phase.WAITING);
                    if (phase == Phase.CRACKING) {
                        crackSound();
                    }
                }
            }
            // There is no timeout, so the ball stays on the peak until setResults supplies a
            // result.
            case WAITING -> {
                if (result != null) {
                    advance(Phase.CRACKING);
                    crackSound();
                }
            }
            case CRACKING -> {
                if (phaseTicks >= CRACK_TICKS) {
                    advance(Phase.BURST);
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.0f));
                }
            }
            case BURST -> {
                if (phaseTicks >= BURST_TICKS) {
                    advance(Phase.REVEAL);
                }
            }
            default -> {}
        }
    }

    private void crackSound() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8f));
    }

    private void advance(Phase next) {
        this.phase = next;
        this.phaseTicks = 0;
    }

    /** Lerps between two RGB colors at {@code f} in 0..1. */
    private static int lerpColor(int from, int to, float f) {
        f = Mth.clamp(f, 0.0f, 1.0f);
        // Each channel is interpolated and truncated, so 0 to 255 at 0.5 gives 127.
        int r = (int) Mth.lerp(f, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int gr = (int) Mth.lerp(f, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(f, from & 0xFF, to & 0xFF);
        // The result is always fully opaque, whatever alpha the inputs carry.
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    public void render(GuiGraphics g, Font font, int screenW, int screenH, float partialTick) {
        g.fill(0, 0, screenW, screenH, 0xB8000000);

        int x = (screenW - SCENE_W) / 2;
        int y = (screenH - SCENE_H) / 2;
        PixelUi.drawPanel(g, x, y, SCENE_W, SCENE_H);

        // Night-sky bands.
        g.fill(x + 4, y + 4, x + SCENE_W - 4, y + 40, 0xFF060F1F);
        g.fill(x + 4, y + 40, x + SCENE_W - 4, y + 80, 0xFF081527);
        g.fill(x + 4, y + 80, x + SCENE_W - 4, y + SCENE_H - 4, 0xFF0A1B31);

        // BURST and REVEAL share the burst scene, and the hill is not drawn in either.
        if (phase == Phase.ROLLING || phase == Phase.WAITING || phase == Phase.CRACKING) {
            drawHillScene(g, x, y, partialTick);
        } else {
            drawBurstScene(g, font, x, y, partialTick);
        }

        if (phase != Phase.REVEAL) {
            g.drawCenteredString(font, phase == Phase.CRACKING ? "It's cracking..." : "Rolling...",
                    x + SCENE_W / 2, y + SCENE_H - 16, PixelUi.TEXT_DIM);
        }
    }

    // ============================================================
    // Hill scene - ROLL / WOBBLE / CRACK on the stepped hill
    // ============================================================

    private void drawHillScene(GuiGraphics g, int x, int y, float partialTick) {
        // Stepped ground hill: descending ledges left to right.
        for (int i = 0; i <= 6; i++) {
            int sx = x + 4 + i * STEP_W;
            int sy = y + HILL_TOP + i * STEP_H + 16;
            // The last ledge stretches to the scene's right inner edge. Each earlier ledge is
            // STEP_W wide and drops STEP_H lower than the one before.
            int ex = i == 6 ? x + SCENE_W - 4 : sx + STEP_W;
            g.fill(sx, sy, ex, y + SCENE_H - 4, 0xFF122A44);    // ledge body
            g.fill(sx, sy, ex, sy + 1, 0xFF2C639B);             // top edge
            if (i < 6) {
                g.fill(ex - 1, sy, ex, y + SCENE_H - 4, 0xFF0C1F35); // ledge shadow
            }
        }

        // Ball position along the hill, smoothstep-eased to the last step.
        float t = phaseTicks + partialTick;
        // Progress stays at 1 in WAITING and CRACKING, so the ball holds its final spot on the
        // hill.
        float progress = phase == Phase.ROLLING ? Math.min(1.0f, t / ROLL_TICKS) : 1.0f;
        // Smoothstep easing, for example progress 0.25 gives 0.15625 and progress 0.5 gives 0.5.
        float eased = progress * progress * (3.0f - 2.0f * progress);
        // The ball travels 6..176 px. 176 / 26 truncates to step 6, so it ends on the last ledge.
        float localX = 6 + eased * 170.0f;
        int step = Math.min(6, Math.max(0, (int) (localX / STEP_W)));
        float groundY = HILL_TOP + step * STEP_H + 16;

        // Rolling bounce: little hops that die out as the ball settles.
        float hop = (float) Math.abs(Math.sin(eased * Math.PI * 4.0)) * 16.0f * (1.0f - eased);
        float bx = x + 4 + localX;
        float by = y + groundY - 16 - hop;

        // Shake grows stronger the longer the capsule cracks.
        float shakeX = 0;
        float shakeY = 0;
        if (phase == Phase.CRACKING) {
            // Over the 26 crack ticks the shake amplitude grows from 1 to about 3.9 px.
            float intensity = 1.0f + t / 9.0f;
            shakeX = (float) Math.sin(t * 2.9) * intensity;
            shakeY = (float) Math.cos(t * 3.7) * intensity * 0.6f;
        }
        int ix = Math.round(bx + shakeX);
        int iy = Math.round(by + shakeY);

        // Dust puffs once the ball has landed.
        if (phase != Phase.ROLLING || progress > 0.95f) {
            float dust = Math.min(t, 8.0f);
            g.fill(ix - 4 - (int) dust, iy + 14, ix - 2 - (int) dust, iy + 16, 0xFF2C639B);
            g.fill(ix + 18 + (int) dust, iy + 14, ix + 20 + (int) dust, iy + 16, 0xFF2C639B);
        }

        // The capsule takes on the prize's color as it cracks (if known).
        int topColor = CAPSULE_TOP;
        int topDark = CAPSULE_TOP_DARK;
        if (phase == Phase.CRACKING && result != null) {
            // The top reaches the full rarity color at the end of CRACKING. The dark edge only
            // blends 60% of the way.
            float blend = Math.min(1.0f, t / CRACK_TICKS);
            topColor = lerpColor(CAPSULE_TOP, result.getRarity().getColor(), blend);
            topDark = lerpColor(CAPSULE_TOP_DARK, result.getRarity().getColor(), blend * 0.6f);
        }
        drawCapsule(g, ix, iy, phase == Phase.ROLLING ? ticks + partialTick : 0.0f, topColor, topDark);

        if (phase == Phase.CRACKING) {
            drawCracks(g, ix, iy);
            if (result != null) {
                // Pulsing rarity light around the capsule.
                float pulse = (float) (0.5 + 0.5 * Math.sin(t * 0.8));
                // Glow alpha pulses between 24 and 72.
                int alpha = (int) (24 + pulse * 48);
                int glow = (result.getRarity().getColor() & 0xFFFFFF) | (alpha << 24);
                g.fill(ix - 6, iy - 6, ix + 22, iy + 22, glow);
            }
        }
    }

    private void drawCapsule(GuiGraphics g, int bx, int by, float spin, int topColor, int topDark) {
        // Rows 7 and 8 form the dark band, rows 0-6 the coloured top and rows 9-15 the pale
        // bottom. Half-width 8 spans bx..bx+16.
        for (int row = 0; row < 16; row++) {
            int half = BALL_ROWS[row];
            int left = bx + 8 - half;
            int right = bx + 8 + half;
            int color;
            if (row == 7 || row == 8) {
                color = 0xFF11202F;       // band
            } else if (row < 7) {
                color = topColor;
            } else {
                color = CAPSULE_BOTTOM;
            }
            g.fill(left, by + row, right, by + row + 1, color);
            // Shade the left edge for depth.
            g.fill(left, by + row, left + 1, by + row + 1, row < 7 ? topDark : CAPSULE_BOTTOM_DARK);
        }
        // Spinning highlight dot while rolling.
        if (spin > 0.0f) {
            double angle = spin * 0.45;
            int gx = bx + 8 + (int) (Math.cos(angle) * 5);
            int gy = by + 8 + (int) (Math.sin(angle) * 5);
            g.fill(gx - 1, gy - 1, gx + 1, gy + 1, 0xFFFFFFFF);
        }
    }

    private void drawCracks(GuiGraphics g, int bx, int by) {
        // Crack segments appear in three stages, one more every 8 ticks.
        int stage = Math.min(3, 1 + phaseTicks / 8);
        int c = 0xFF07121F; // deep crack line
        // Stage 1: first crack
        g.fill(bx + 7, by + 2, bx + 8, by + 6, c);
        g.fill(bx + 8, by + 5, bx + 10, by + 6, c);
        if (stage >= 2) {
            // Stage 2: branches down the right and left
            g.fill(bx + 10, by + 6, bx + 11, by + 10, c);
            g.fill(bx + 4, by + 6, bx + 7, by + 7, c);
            g.fill(bx + 3, by + 7, bx + 4, by + 11, c);
        }
        if (stage >= 3) {
            // Stage 3: further branches
            g.fill(bx + 10, by + 10, bx + 13, by + 11, c);
            g.fill(bx + 5, by + 11, bx + 6, by + 14, c);
            g.fill(bx + 11, by + 3, bx + 13, by + 4, c);
        }
    }

    // ============================================================
    // Burst scene - BURST (particle shards) -> REVEAL (rarity glow)
    // ============================================================

    private void drawBurstScene(GuiGraphics g, Font font, int x, int y, float partialTick) {
        int cx = x + SCENE_W / 2;
        int cy = y + SCENE_H / 2 - 6; // prize position, slightly above the scene middle
        // Without a result, nothing beyond the sky and the status text is drawn in BURST or
        // REVEAL.
        if (result == null) {
            return;
        }
        int rarityColor = result.getRarity().getColor();

        float t = phaseTicks + partialTick;

        // --- Burst: white flash + shell shards ---
        if (phase == Phase.BURST) {
            if (t <= 2.5f) {
                // Alpha fades from 248 at t = 0 to 48 at t = 2.5. After that the flash is dropped.
                int alpha = (int) (200 * (1.0f - t / 2.5f)) + 48;
                g.fill(x + 4, y + 4, x + SCENE_W - 4, y + SCENE_H - 4, (alpha << 24) | 0xFFFFFF);
            }
            for (float[] f : fragments) {
                int fx = cx + (int) (f[0] * t);
                // Each fragment's y position is its initial velocity times t plus 0.35 t². For
                // example, velocity -3 at t = 10 gives -30 + 35 = 5 px below the centre.
                int fy = cy + (int) (f[1] * t + 0.35f * t * t); // gravity drop
                // f[2] holds a whole number 0..2 stored as a float, hence the range tests.
                int color = f[2] < 1.0f ? rarityColor
                        : f[2] < 2.0f ? CAPSULE_BOTTOM : lerpColor(rarityColor, 0xFFFFFFFF, 0.4f);
                int size = f[3] > 0.5f ? 3 : 2;
                g.fill(fx, fy, fx + size, fy + size, color);
            }
        }

        // --- Reveal: prize icon grows in over a rarity halo ---
        if (phase == Phase.REVEAL || t > 4.0f) {
            // During BURST, appear is t / 12 (0.33 at t = 4). In REVEAL it starts at 0.8 and
            // reaches 1 after 2 ticks.
            float appear = phase == Phase.REVEAL ? Math.min(1.0f, (t + 8.0f) / 10.0f) : (t / BURST_TICKS);
            appear = Mth.clamp(appear, 0.0f, 1.0f);
            // Widening rarity halo
            int glowR = (int) (34 * appear);
            for (int dy = -glowR; dy <= glowR; dy++) {
                int half = glowR - Math.abs(dy);
                if (half > 0) {
                    // The half > 0 check also skips the only row when glowR is 0, avoiding a
                    // division by zero.
                    int alpha = (int) (55 * ((float) half / glowR));
                    int color = (rarityColor & 0xFFFFFF) | (alpha << 24);
                    g.fill(cx - half, cy - 8 + dy, cx + half, cy - 8 + dy + 1, color);
                }
            }
            // Prize icon scaling up over the glow
            float scale = 1.0f + 2.0f * appear;
            g.pose().pushPose();
            g.pose().translate(cx - 8.0f * scale, cy - 8 - 8.0f * scale + (1.0f - appear) * 20, 0);
            g.pose().scale(scale, scale, 1.0f);
            ClientIcons.draw(g, result.getIconItem(), 0, 0);
            g.pose().popPose();

            if (phase == Phase.REVEAL) {
                float tt = ticks + partialTick;
                // Sparkles orbiting the icon
                for (int i = 0; i < sparkleSeeds.length; i++) {
                    // Each sparkle shows for 7 of every 14 ticks, and its seed offsets when it
                    // blinks.
                    if (((ticks + sparkleSeeds[i]) % 14) >= 7) {
                        double a = sparkleSeeds[i] * 0.8 + i + tt * 0.03;
                        // Sparkles orbit on ellipses with horizontal radii 26, 35 or 44 and
                        // vertical radii 18 or 26.
                        int sx = cx + (int) (Math.cos(a) * (26 + (i % 3) * 9));
                        int sy = cy - 8 + (int) (Math.sin(a) * (18 + (i % 2) * 8));
                        g.fill(sx - 2, sy, sx + 3, sy + 1, rarityColor);
                        g.fill(sx, sy - 2, sx + 1, sy + 3, rarityColor);
                    }
                }
                if (allPrizes.size() > 1) {
                    // --- Grid of every prize from the pull ---
                    g.drawCenteredString(font, "Best: "
                                    + result.getRarity().getChatColor() + result.getRarity().getDisplayName()
                                    + " §f" + result.getName()
                                    + (!wonSkill.isEmpty() ? " §b(" + wonSkill + ")" : ""), cx, cy + 24, 0xFFFFFFFF);
                    // Five 20 px columns with 18 px cells leave a 2 px gap. For example, prize 7
                    // lands in column 2, row 1.
                    int cols = 5;
                    int cell = 20;
                    int gridW = cols * cell;
                    int startX = cx - gridW / 2;
                    int gy = cy + 34;
                    for (int i = 0; i < allPrizes.size(); i++) {
                        GachaEntry prize = allPrizes.get(i);
                        int gx = startX + (i % cols) * cell;
                        int yy = gy + (i / cols) * cell;
                        // Dark cell with rarity-colored top and bottom edges
                        g.fill(gx, yy, gx + cell - 2, yy + cell - 2, 0xFF0A1E2B);
                        g.fill(gx, yy, gx + cell - 2, yy + 1, prize.getRarity().getColor());
                        g.fill(gx, yy + cell - 3, gx + cell - 2, yy + cell - 2, prize.getRarity().getColor());
                        ClientIcons.draw(g, prize.getIconItem(), gx + 1, yy + 1);
                    }
                } else {
                    g.drawCenteredString(font, result.getRarity().getDisplayName() + "!",
                            cx, cy + 30, rarityColor);
                    g.drawCenteredString(font, result.getName(), cx, cy + 42, 0xFFFFFFFF);
                    if (!wonSkill.isEmpty()) {
                        g.drawCenteredString(font, "Skill: " + wonSkill, cx, cy + 54, 0xFF7FD4FF);
                    } else if (result.getRewardType() == GachaEntry.RewardType.ITEM && result.getItemCount() > 1) {
                        g.drawCenteredString(font, "x" + result.getItemCount(), cx, cy + 54, PixelUi.TEXT);
                    }
                }
                g.drawCenteredString(font, "Click to continue", cx, y + SCENE_H - 16, PixelUi.TEXT_DIM);
            }
        }
    }

    private static final int STEP_W = 26;
    private static final int STEP_H = 11;
    private static final int HILL_TOP = 34;
}
