/*
 * Turns game events into quest progress and pays the rewards. Skill unlocks, every kill made by a
 * player, and the biome a player is standing in (checked every three seconds) each go through
 * handleProgress. That method applies one progress action to the player's stored quest data,
 * completes any quest the action returns, and saves and resyncs only when the data reports a
 * change. Completing a quest pays coins plus any Rebirth bonus and an optional reward command,
 * replaces non-daily quests, then completes any SKILL quests the player already meets. On login
 * the quest data is refreshed from definitions and dailies before that same skill check and a full
 * sync, and one sponsor command is intercepted to open a client screen.
 */
package com.ralvatro.event;

import com.ralvatro.compat.RebirthHook;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.goal.CommunityGoalManager;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.QuestSyncPacket;
import com.ralvatro.network.SponsorPackets;
import com.ralvatro.quest.PlayerQuestData;
import com.ralvatro.quest.Quest;
import com.ralvatro.quest.QuestDef;
import com.ralvatro.quest.QuestGenerator;
import com.ralvatro.quest.QuestType;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class QuestEventHandler {
    
    /**
     * Registered on the Architectury skill event bus; every path returns pass, so the unlock
     * itself is never blocked.
     */
    public static void registerArchitecturyEvents() {
        // Skill Unlocked
        SkillEvents.UNLOCK_SKILL.register((instance, entity, event) -> {
            if (entity instanceof ServerPlayer player) {
                ResourceLocation id = instance.getSkillId();
                if (id != null) {
                    // The skill's id string is the target key passed to the quest data.
                    handleProgress(player, (data) -> data.progressSkill(id.toString()));
                }
                return EventResult.pass();
            }
            return EventResult.pass();
        });
        

    }

    @SubscribeEvent
    public void onKill(LivingDeathEvent event) {
        // Any living death counts, other players included; the victim's entity type id is the kill
        // target.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
            if (typeId == null) return;
            
            // Community goals advance on every such kill, separately from the player's own quests.
            CommunityGoalManager.progressKill(player, typeId.toString());

            handleProgress(player, (data) -> data.progressKill(typeId.toString()));
        }
    }

    // Explore check
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
             // tickCount is the player's own counter, so 60 ticks is 3 seconds and different
             // players check on different ticks.
             if (player.tickCount % 60 != 0) return; // Check every 3 sec
             
             Holder<Biome> biome = player.level().getBiome(player.blockPosition());
             // A biome holder without a registry key yields null and is skipped.
             ResourceLocation biomeId = biome.unwrapKey().map(k -> k.location()).orElse(null);
             if (biomeId == null) return;
             
             handleProgress(player, (data) -> data.progressExplore(biomeId.toString()));
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
             PlayerQuestData data = PlayerFileStore.quests(player.getServer(), player.getUUID());
             // Both refreshes run before auto-completion, so SKILL quests they add are checked on
             // the same login.
             data.refreshFromDefs();
             data.refreshDailies(MetaSync.today());
             autoCompleteSkillQuests(player, data);
             // Saved unconditionally here, unlike handleProgress, which saves only when the data
             // reports a change.
             PlayerFileStore.save(player.getUUID());
             syncQuests(player, data);
        }
    }
    
    public static void syncQuests(ServerPlayer player, PlayerQuestData data) {
        PacketDistributor.sendToPlayer(player, new QuestSyncPacket(data.allQuests()));
    }

    public static void handleProgress(ServerPlayer player, Function<PlayerQuestData, Optional<Quest>> action) {
        PlayerQuestData data = PlayerFileStore.quests(player.getServer(), player.getUUID());
        // The action returns the quest it completed, if any. Completion runs before the change
        // check, so the reward and the replacement are saved and synced in the same pass.
        Optional<Quest> completed = action.apply(data);
        completed.ifPresent(q -> completeQuest(player, data, q));

        // Save and sync happen only when consumeDirty returns true.
        if (data.consumeDirty()) {
            PlayerFileStore.save(player.getUUID());
            syncQuests(player, data);
        }
    }

    public static void completeQuest(ServerPlayer player, PlayerQuestData data, Quest quest) {
        giveReward(player, quest);
        // Dailies stay completed; only regular quests are replaced.
        if (!quest.isDaily()) data.replaceQuest(quest.getId());
        player.sendSystemMessage(Component.literal((quest.isDaily()
                ? "\u00A7e[Daily Quest Complete] \u00A7f" : "\u00A76[Quest Complete] \u00A7f")
                + quest.getTitle() + " \u00A77\u2014 reward collected!"));
        // A replacement quest may be a SKILL quest the player already meets, so the check runs
        // after each completion.
        autoCompleteSkillQuests(player, data);
    }

    /** Instantly completes active SKILL quests for skills the player already owns. */
    public static void autoCompleteSkillQuests(ServerPlayer player, PlayerQuestData data) {
        boolean found = true;
        int guard = 0;
        // Each pass completes at most one quest and then rescans, because replaceQuest changes the
        // list being iterated. guard allows at most 20 passes, so one call completes at most 20
        // quests.
        while (found && guard++ < 20) {
            found = false;
            for (Quest quest : data.allQuests()) {
                if (quest.getType() != QuestType.SKILL || quest.isCompleted()) continue;
                if (playerHasSkill(player, quest.getTargetId())) {
                    // Progress is filled to the required amount before the reward is paid.
                    quest.addProgress(quest.getRequired());
                    giveReward(player, quest);
                    if (!quest.isDaily()) data.replaceQuest(quest.getId());
                    player.sendSystemMessage(Component.literal(
                            "\u00A76[Quest] \u00A7aAlready mastered: \u00A7f" + quest.getTitle()
                            + " \u00A77\u2014 auto-completed!"));
                    found = true;
                    break; // restart scan after a replacement
                }
            }
        }
    }

    /** Intercepts /jeremistensura sponsor view [offer] and opens the sponsor offer screen instead. */
    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        try {
            // The raw input may or may not start with a slash, so one is stripped before the
            // prefix check.
            String raw = event.getParseResults().getReader().getString();
            String cmd = raw.startsWith("/") ? raw.substring(1) : raw;
            if (!cmd.startsWith("jeremistensura sponsor view")) return;
            var src = event.getParseResults().getContext().getSource();
            if (!(src.getEntity() instanceof ServerPlayer player)) return;

            // The rest of the input after the prefix, with quotes removed and trimmed, is the
            // offer name; e.g. jeremistensura sponsor view "Gold" gives Gold, and the bare command
            // gives an empty string.
            String offer = cmd.substring("jeremistensura sponsor view".length())
                    .replace("\"", "").trim();
            // Cancelling stops the original command from executing, and the client screen is
            // opened in its place.
            event.setCanceled(true);

            SponsorPackets.sendSnapshot(player);
            PacketDistributor.sendToPlayer(player,
                    new SponsorPackets.OpenOfferPacket(offer));
        } catch (Throwable ignored) {
        }
    }

    private static boolean playerHasSkill(ServerPlayer player, String skillId) {
        try {
            // tryParse returns null for a malformed id instead of throwing.
            ResourceLocation rl =
                    ResourceLocation.tryParse(skillId);
            if (rl == null) return false;
            return SkillAPI
                    .getSkillsFrom(player).getSkill(rl).isPresent();
        } catch (Throwable t) {
            // Any failure from the skill API counts as not owning the skill.
            return false;
        }
    }
    
    public static void giveReward(ServerPlayer player, Quest quest) {
        // Weekly progress counter (every quest completion counts)
        PlayerFileStore.PlayerFile file = PlayerFileStore.get(player.getServer(), player.getUUID());
        // Counted before the definition lookup, so a quest with no matching definition still
        // counts toward the weekly tally.
        file.weekQuests += 1;
        PlayerFileStore.save(player.getUUID());

        QuestDef def = QuestGenerator.defById(quest.getDefId());
        if (def == null) return;

        // Primary reward: restricted credits (+ Rebirth prestige bonus when present)
        int coins = def.effectiveCoins();
        if (coins > 0) {
            // The bonus is based on the base coins, and RebirthHook returns 0 when Rebirth is
            // absent or the call fails; e.g. 100 coins with a 25 bonus adds 125 and shows the 25
            // separately.
            long rebirthBonus = RebirthHook.questCoinBonus(player, coins);
            CurrencyManager.add(player, coins + rebirthBonus);
            player.sendSystemMessage(Component.literal("\u00A76[Quest] \u00A7a+\u2726 "
                    + (coins + rebirthBonus) + " Restricted Coins"
                    + (rebirthBonus > 0 ? " \u00A77(\u2726 " + rebirthBonus + " rebirth bonus)" : "")));
        }

        // Optional extra reward command (commands that add currency are skipped)
        if (def.rewardCommand != null && !def.rewardCommand.isBlank()
                && !def.rewardCommand.contains("currency add")) {
            // %player% is replaced with the completing player's name.
            String cmd = def.rewardCommand.replace("%player%", player.getGameProfile().getName());
            // The command runs from the player's position with permission level 4, so it can run
            // commands the player could not, and its feedback is hidden.
            CommandSourceStack source = player.createCommandSourceStack()
                    .withPermission(4)
                    .withSuppressedOutput();
            player.getServer().getCommands().performPrefixedCommand(source, cmd);
        }
    }
}
