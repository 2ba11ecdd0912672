/*
 * Holds the client's quest list; setQuests() stores an unmodifiable copy, so later changes to the
 * caller's list do not show here.
 */
package com.ralvatro.client;

import com.ralvatro.quest.Quest;

import java.util.Collections;
import java.util.List;

/** Client-side quest list. */
public class ClientQuestCache {
    private static List<Quest> quests = Collections.emptyList();

    public static void setQuests(List<Quest> incoming) {
        quests = List.copyOf(incoming);
    }

    public static List<Quest> getQuests() {
        return quests;
    }
}
