package com.ralvatro.goal;

/**
 * One community goal definition (server config). Two flavours by {@link #type}:
 * <ul>
 *   <li>{@code KILL} — pool kills of {@link #targetId} (an entity id, or blank for
 *       "any mob") until {@link #targetAmount} is reached.</li>
 *   <li>{@code GATHER} — players turn in {@link #targetAmount} of the item
 *       {@link #targetId}.</li>
 * </ul>
 * On success {@link #rewardPool} is split among contributors by their share of the
 * total contributed, each capped at {@link #maxPayout} (+{@link #participationBonus}
 * for any contributor who met {@link #minContribution}).
 */
public class GoalDef {
    /**
     * The id is what the active goal is stored under. Renaming or removing it makes tick drop that
     * goal and rotate.
     */
    public String id = "";
    public String title = "";
    /**
     * Any value other than GATHER, ignoring case, is treated as a kill goal.
     */
    public String type = "KILL";          // KILL | GATHER
    public String targetId = "";
    public long targetAmount = 1000L;
    public long rewardPool = 20000L;
    /**
     * Zero or negative disables the per-player cap.
     */
    public long maxPayout = 5000L;
    /**
     * Added after the cap on successful goals. Negative values count as 0.
     */
    public long participationBonus = 250L;
    /**
     * Values below 1 are treated as 1.
     */
    public long minContribution = 10L;

    public GoalDef() {}

    public GoalDef(String id, String title, String type, String targetId, long targetAmount,
                   long rewardPool, long maxPayout, long participationBonus, long minContribution) {
        this.id = id; this.title = title; this.type = type; this.targetId = targetId;
        this.targetAmount = targetAmount; this.rewardPool = rewardPool; this.maxPayout = maxPayout;
        this.participationBonus = participationBonus; this.minContribution = minContribution;
    }

    /**
     * Typos and blank types also count as KILL.
     */
    public boolean isKill() { return !"GATHER".equalsIgnoreCase(type); }
}
