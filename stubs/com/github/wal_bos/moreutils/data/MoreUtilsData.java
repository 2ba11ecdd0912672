// Stand-in for MoreUtilsData (MoreUtils): the server's set of banned skill ids, empty unless ban() adds one.
package com.github.wal_bos.moreutils.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class MoreUtilsData {
    private static final Set<ResourceLocation> BANNED = ConcurrentHashMap.newKeySet();

    private MoreUtilsData() {}

    public static boolean isSkillBanned(ResourceLocation skill) {
        return skill != null && BANNED.contains(skill);
    }

    /** Bans a skill id; returns false if it was already banned. */
    public static boolean ban(ResourceLocation skill) {
        return BANNED.add(skill);
    }

    /** Lifts a ban; returns false if the id was not banned. */
    public static boolean unban(ResourceLocation skill) {
        return BANNED.remove(skill);
    }
}
