package com.ralvatro.gacha;

/**
 * Rarity tiers for gacha entries. Each tier carries a display name, an ARGB
 * display colour and a chat colour code.
 */
public enum GachaRarity {
    /**
     * Ordinal order is the rank that pity floors and topRarityOrdinal compare against, so
     * inserting or reordering tiers shifts them. byName resolves by constant name, so renaming a
     * constant makes stored names fall back to COMMON.
     */
    COMMON("Common", 0xFFB0BEC5, "§7"),
    UNCOMMON("Uncommon", 0xFF78E08F, "§a"),
    RARE("Rare", 0xFF74B9FF, "§9"),
    EPIC("Epic", 0xFFA29BFE, "§5"),
    LEGENDARY("Legendary", 0xFFF6B93B, "§6"),
    MYTHIC("Mythic", 0xFFFF5252, "§c"),
    DIVINE("Divine", 0xFF7FF7FF, "§b"),
    RESTRICTED("Restricted", 0xFFFF5EDB, "§d");

    private final String displayName;
    private final int color;
    /** Vanilla §-code for chat-broadcast formatting. */
    private final String chatColor;

    GachaRarity(String displayName, int color, String chatColor) {
        this.displayName = displayName;
        this.color = color;
        this.chatColor = chatColor;
    }

    public String getDisplayName() { return displayName; }
    public int getColor() { return color; }
    public String getChatColor() { return chatColor; }

    /** Cycle to the next tier, wrapping around after the last. */
    public GachaRarity next() {
        GachaRarity[] vals = values();
        // The last tier wraps back to COMMON.
        return vals[(ordinal() + 1) % vals.length];
    }

    /** Resolve a tier by name; falls back to COMMON for unknown ids. */
    public static GachaRarity byName(String name) {
        // valueOf is case-sensitive. A null name throws NullPointerException, which this does not
        // catch.
        try { return valueOf(name); } catch (IllegalArgumentException e) { return COMMON; }
    }
}
