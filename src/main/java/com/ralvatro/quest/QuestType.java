package com.ralvatro.quest;

/** Quest categories drive how progress is tracked. */
public enum QuestType {
    /**
     * Names are saved in quest NBT and read back with valueOf, so renaming one breaks loading of
     * saved quests.
     */
    KILL,   // Slay X of an entity type
    GATHER, // Collect X of an item
    SKILL,  // Use a skill
    EXPLORE // Visit a biome
}
