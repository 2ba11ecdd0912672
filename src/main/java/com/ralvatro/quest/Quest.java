/*
 * Holds one quest's state: fixed identity and goal fields set at construction, plus mutable
 * progress, a completion latch and reward metadata. addProgress is the only method that moves
 * progress and completion together, clamping progress at the requirement. save and load write and
 * read every field under matching NBT keys. The setters turn null strings into "" and negative
 * coins into 0.
 */
package com.ralvatro.quest;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A single quest instance on a player's book. */
public class Quest {

    private final UUID id;
    private final QuestType type;
    private final String title;
    private final String description;
    private final String targetId;
    private final int required;
    private int progress;
    /**
     * Once true, it stays true: addProgress returns false at once and changes nothing.
     */
    private boolean completed;

    /** Which quest definition spawned this (used to avoid duplicates). */
    private String defId = "";
    /** Optional how-to-complete hint. */
    private String guide = "";
    /** Coins awarded on completion; 0 = grant nothing. */
    private int coinReward = 0;
    /** True for the rotating daily quests. */
    private boolean daily = false;

    public Quest(UUID id, QuestType type, String title, String description,
                 String targetId, int required) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.targetId = targetId;
        this.required = required;
        this.progress = 0;
        this.completed = false;
    }

    /** Advance progress. Returns true only on the call that completes the quest. */
    public boolean addProgress(int amount) {
        if (completed) return false;
        // Clamps at the requirement. With required 5, progress 4 and amount 3, progress becomes 5,
        // completed is set and true is returned; a later call returns false.
        progress = Math.min(progress + amount, required);
        // With required 0, the first call completes the quest, because min(0 + amount, 0) = 0 and
        // 0 >= 0.
        if (progress >= required) {
            completed = true;
            return true;
        }
        return false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("type", type.name());
        tag.putString("title", title);
        tag.putString("description", description);
        tag.putString("targetId", targetId);
        tag.putInt("required", required);
        tag.putInt("progress", progress);
        tag.putBoolean("completed", completed);
        tag.putString("defId", defId);
        tag.putString("guide", guide);
        tag.putInt("coinReward", coinReward);
        tag.putBoolean("daily", daily);
        return tag;
    }

    /**
     * Builds the immutable fields through the constructor, then writes progress, completion and
     * metadata straight to the fields, skipping the setters' null and negative handling. valueOf
     * throws IllegalArgumentException when the stored type name matches no QuestType constant.
     */
    public static Quest load(CompoundTag tag) {
        Quest q = new Quest(
            tag.getUUID("id"),
            QuestType.valueOf(tag.getString("type")),
            tag.getString("title"),
            tag.getString("description"),
            tag.getString("targetId"),
            tag.getInt("required")
        );
        q.progress = tag.getInt("progress");
        q.completed = tag.getBoolean("completed");
        q.defId = tag.getString("defId");
        q.guide = tag.getString("guide");
        q.coinReward = tag.getInt("coinReward");
        q.daily = tag.getBoolean("daily");
        return q;
    }

    public UUID getId() { return id; }
    public QuestType getType() { return type; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTargetId() { return targetId; }
    public int getRequired() { return required; }
    public int getProgress() { return progress; }
    public boolean isCompleted() { return completed; }

    public String getDefId() { return defId; }
    public void setDefId(String defId) { this.defId = defId == null ? "" : defId; }

    public String getGuide() { return guide; }
    public void setGuide(String guide) { this.guide = guide == null ? "" : guide; }

    public int getCoinReward() { return coinReward; }
    /**
     * A negative amount is stored as 0, so -5 gives 0.
     */
    public void setCoinReward(int coinReward) { this.coinReward = Math.max(0, coinReward); }

    public boolean isDaily() { return daily; }
    public void setDaily(boolean daily) { this.daily = daily; }
}
