// Stand-in for Scenario (Jeremis Tensura): one constellation scenario, "defeat <amount> of <target>", with a status and a difficulty.
package com.jz.jeremistensura.scenario;

import java.util.UUID;

public class Scenario {
    public enum Status { OFFERED, ACTIVE, DECLINED }

    public enum Difficulty { HISTORICAL, NARRATIVE, MYTHICAL }

    private final String shortId = UUID.randomUUID().toString().substring(0, 8);
    public String sponsorSnapshot;
    public Status status = Status.OFFERED;
    public Difficulty difficulty;
    /** Entity type id to defeat. */
    public String target;
    public double progress;
    public double amount;
    public double rewardEp;
    public double penaltyFaith;

    public Scenario(String sponsorSnapshot, Difficulty difficulty, String target, int amount, double rewardEp, double penaltyFaith) {
        this.sponsorSnapshot = sponsorSnapshot;
        this.difficulty = difficulty;
        this.target = target;
        this.amount = amount;
        this.rewardEp = rewardEp;
        this.penaltyFaith = penaltyFaith;
    }

    public String shortId() { return shortId; }
}
