package com.ralvatro.quest;

import com.ralvatro.config.ModConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Per-player saved quest state: the rolling pool of active quests, kept topped
 * up from the template list, plus the set of daily quests.
 */
public class PlayerQuestData {

    private static final Random RANDOM = new Random();

    // Size of the main quest pool comes from the quest config (at least 1).
    private static int maxActive() { return Math.max(1, ModConfigs.quests().activeQuests); }
    public static final int DAILY_COUNT = 3;

    private final List<Quest> activeQuests = new ArrayList<>();
    private final List<Quest> dailyQuests  = new ArrayList<>();
    /**
     * -1 marks "never rolled", so the first refreshDailies call always rolls a set.
     */
    private long dailyDate = -1L;

    /** Non-persisted change flag, read and cleared via {@link #consumeDirty()}. */
    private transient boolean dirty = false;

    /** Returns true once if anything changed since last check. */
    public boolean consumeDirty() {
        boolean d = dirty;
        dirty = false;
        return d;
    }

    /** Fresh character: fill the main slots. */
    public void generateInitialQuests() {
        fillToMax();
    }

    /** Drop a quest from the main pool and roll a brand-new one. */
    public void replaceQuest(UUID questId) {
        // Tops up even when the id matched nothing, so the call also refills a short pool.
        if (activeQuests.removeIf(q -> q.getId().equals(questId))) dirty = true;
        fillToMax();
    }

    /** Look up a quest by id across the daily and main lists. */
    public Quest byId(UUID questId) {
        // Dailies are checked first because allQuests lists them first.
        for (Quest q : allQuests()) {
            if (q.getId().equals(questId)) return q;
        }
        return null;
    }

    /**
     * Covers both lists, so a new pick never duplicates a main or daily quest.
     */
    private Set<String> activeDefIds() {
        Set<String> ids = new HashSet<>();
        for (Quest q : activeQuests) ids.add(q.getDefId());
        for (Quest q : dailyQuests)  ids.add(q.getDefId());
        return ids;
    }

    /** Top the main pool back up to {@link #maxActive()}. */
    private void fillToMax() {
        // activeDefIds is rebuilt on each pass, so the quest just added is excluded from the next
        // pick.
        while (activeQuests.size() < maxActive()) {
            Quest next = QuestGenerator.pickNew(activeDefIds());
            // Leaves the pool short rather than looping forever; the next fill tries again.
            if (next == null) break; // pool exhausted
            activeQuests.add(next);
            dirty = true;
        }
    }

    /**
     * Refresh the daily quests when the day changes. Returns true if
     * the daily set was re-rolled.
     */
    public boolean refreshDailies(long today) {
        // Any different value rerolls, including an earlier day.
        if (dailyDate == today) return false;
        dirty = true;
        dailyDate = today;
        // Cleared before picking, so yesterday's daily defs can come back, but defs in the main
        // pool cannot.
        dailyQuests.clear();
        for (int i = 0; i < DAILY_COUNT; i++) {
            Quest q = QuestGenerator.pickNew(activeDefIds());
            // Yields fewer than DAILY_COUNT dailies when eligible templates run out.
            if (q == null) break;
            q.setDaily(true);
            dailyQuests.add(q);
        }
        return true;
    }

    /**
     * After the quest definitions change: rebuild every quest that still maps to
     * a config def so its title/description/guide/target/coins update to the
     * new wording. Progress is carried over (capped to the new requirement);
     * quests whose def id is gone are dropped, and fresh slots are rolled to
     * make up the difference. Daily date is preserved.
     */
    public void refreshFromDefs() {
        refreshList(activeQuests, false);
        refreshList(dailyQuests, true);
        // Runs after both lists are rebuilt, so new picks exclude defs the dailies still hold.
        fillToMax();
        // Set even if nothing changed, so the next consumeDirty() always reports the rebuild.
        dirty = true;
    }

    private static void refreshList(List<Quest> list, boolean daily) {
        List<Quest> rebuilt = new ArrayList<>();
        for (Quest old : list) {
            QuestDef def = QuestGenerator.defById(old.getDefId());
            if (def == null) continue; // def removed/renamed → drop
            // Keeps the old UUID so lookups by id still work after the rebuild.
            Quest fresh = new Quest(old.getId(), def.questType(), def.title,
                    def.description, def.target, Math.max(1, def.required));
            fresh.setDefId(def.id);
            fresh.setGuide(def.guide == null ? "" : def.guide);
            fresh.setCoinReward(def.effectiveCoins());
            fresh.setDaily(daily);
            // Progress at or above the new requirement completes the quest, e.g. 8/10 on a def now
            // requiring 5 becomes 5/5, completed.
            if (old.getProgress() > 0) {
                fresh.addProgress(Math.min(old.getProgress(), fresh.getRequired()));
            }
            rebuilt.add(fresh);
        }
        list.clear();
        list.addAll(rebuilt);
    }

    /** Swap one non-completed main quest for a new def. Returns the new quest or null. */
    public Quest reroll(UUID questId) {
        for (int i = 0; i < activeQuests.size(); i++) {
            Quest q = activeQuests.get(i);
            // Completed quests are never swapped.
            if (q.getId().equals(questId) && !q.isCompleted()) {
                Set<String> exclude = activeDefIds();
                exclude.add(q.getDefId());
                Quest next = QuestGenerator.pickNew(exclude);
                // With no eligible template the old quest stays in place.
                if (next == null) return null;
                // Same index, so the order of the book is kept.
                activeQuests.set(i, next);
                dirty = true;
                return next;
            }
        }
        return null;
    }

    // --- Progress hooks ---

    /** Advance matching non-completed quests across daily + main lists. Returns the first one this completes. */
    private Optional<Quest> progress(QuestType type, String targetId, int amount) {
        for (Quest q : allQuests()) {
            if (q.getType() == type && q.getTargetId().equals(targetId) && !q.isCompleted()) {
                dirty = true;
                // Returns at the first quest this completes; matching quests after it get no
                // progress from this call. Dailies come first, so they are advanced first.
                if (q.addProgress(amount)) return Optional.of(q);
            }
        }
        return Optional.empty();
    }

    public Optional<Quest> progressKill(String entityTypeId) {
        return progress(QuestType.KILL, entityTypeId, 1);
    }

    public Optional<Quest> progressSkill(String skillId) {
        return progress(QuestType.SKILL, skillId, 1);
    }

    public Optional<Quest> progressExplore(String biomeId) {
        return progress(QuestType.EXPLORE, biomeId, 1);
    }

    public List<Quest> getActiveQuests() {
        // Read-only view of the live list, not a snapshot.
        return Collections.unmodifiableList(activeQuests);
    }

    /** All quests: dailies first, then the main book. */
    public List<Quest> allQuests() {
        // New list on each call; changing it affects neither pool.
        List<Quest> all = new ArrayList<>(dailyQuests);
        all.addAll(activeQuests);
        return all;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Quest q : activeQuests) list.add(q.save());
        tag.put("quests", list);
        ListTag daily = new ListTag();
        for (Quest q : dailyQuests) daily.add(q.save());
        tag.put("dailyQuests", daily);
        tag.putLong("dailyDate", dailyDate);
        return tag;
    }

    public static PlayerQuestData load(CompoundTag tag) {
        PlayerQuestData data = new PlayerQuestData();
        ListTag list = tag.getList("quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.activeQuests.add(Quest.load(list.getCompound(i)));
        }
        ListTag daily = tag.getList("dailyQuests", Tag.TAG_COMPOUND);
        for (int i = 0; i < daily.size(); i++) {
            Quest q = Quest.load(daily.getCompound(i));
            // Forced on, whatever the saved quest tag says.
            q.setDaily(true);
            data.dailyQuests.add(q);
        }
        data.dailyDate = tag.getLong("dailyDate");
        // Cap the main list down to the configured pool size, then top that
        // pool back up from the templates.
        while (data.activeQuests.size() > maxActive()) {
            // Trims from the end, so the most recently added quests are dropped first.
            data.activeQuests.remove(data.activeQuests.size() - 1);
        }
        // Also marks the loaded data dirty if the saved pool was short.
        data.fillToMax();
        return data;
    }
}
