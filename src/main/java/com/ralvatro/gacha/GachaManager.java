package com.ralvatro.gacha;

import com.github.wal_bos.moreutils.data.MoreUtilsData;
import com.ralvatro.RalvaTro;
import com.ralvatro.config.ModConfigs;
import com.ralvatro.currency.CurrencyManager;
import com.ralvatro.meta.MetaSync;
import com.ralvatro.meta.PlayerFileStore;
import com.ralvatro.network.GachaRollResultPacket;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side gacha logic. It checks the banner window + cost, deducts the cost,
 * weighted-picks the prize and grants it.
 *
 * Pity is tracked per (player, pool) in the player's {@link PlayerFileStore} file.
 * A pity of 0 disables that guarantee.
 */
public class GachaManager {

    /** Replies to a roll request — one prize for a single pull, or the whole batch for 10x. */
    public static void roll(ServerPlayer player, String poolId, int count) {
        GachaPool pool = poolById(poolId);
        // Any request of 10 or more becomes a 10x. Everything else, including 0 or negative
        // counts, is a single pull.
        count = count >= 10 ? 10 : 1;

        if (pool == null) {
            fail(player, "That gacha pool no longer exists.");
            return;
        }
        if (!pool.isActiveNow()) {
            fail(player, "This banner is not available right now.");
            return;
        }
        // This is checked before payment, so a pool with no positive weight never charges.
        if (pool.totalWeight() <= 0) {
            fail(player, "This pool has no prizes configured.");
            return;
        }
        // One cost up front; a 10x costs 9 pulls. Creative skips payment.
        long price = pool.isFree() ? 0 : (long) pool.getCostAmount() * (count == 10 ? 9 : 1);
        // With a cost of 100, a single pull charges 100 and a 10x charges 900. The long cast
        // happens before the multiply. Creative players skip tryTake entirely.
        if (!player.isCreative() && !CurrencyManager.tryTake(player, price)) {
            fail(player, "You need ✦ " + price + " Restricted Coins to roll.");
            return;
        }

        // Pity counters and the weekly best are changed on this in-memory file throughout the loop
        // and saved once afterwards.
        PlayerFileStore.PlayerFile pf = PlayerFileStore.get(player.getServer(), player.getUUID());
        ListTag results = new ListTag();
        GachaEntry bestPrize = null;
        String bestWonSkill = null;

        for (int i = 0; i < count; i++) {
            // Pity is updated after every pull, so a guarantee can trigger partway through a 10x.
            GachaEntry prize = pickWithPity(pool, pf, player);
            if (prize == null) {
                fail(player, "The roll failed — pool is misconfigured.");
                return;
            }
            String gained = giveReward(player, prize, pool);
            // Remember the best pull of the week.
            if (prize.getRarity().ordinal() > pf.weekBestRarity) {
                pf.weekBestRarity = prize.getRarity().ordinal();
                pf.weekBestPull = prize.getName();
            }
            // The saved prize tag is both the record sent to the client and the source of the 10x
            // list below. wonSkill is added only when a skill was actually granted.
            CompoundTag entry = prize.save();
            if (gained != null) {
                entry.putString("wonSkill", gained);
            }
            results.add(entry);
            // Track the most impressive single prize for the summary line and reveal.
            if (bestPrize == null || prize.getRarity().ordinal() > bestPrize.getRarity().ordinal()) {
                bestPrize = prize;
                bestWonSkill = gained;
            }
            if (prize.isBroadcast()) {
                String skillSuffix = gained == null ? "" : " §b(" + gained + ")";
                player.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        "§6[Gacha] §e" + player.getGameProfile().getName()
                                + " §fpulled " + prize.getRarity().getChatColor()
                                + prize.getRarity().getDisplayName()
                                + " §f- " + prize.getName() + skillSuffix + "§f!"), false);
            }
        }
        // Pity counters and the weekly best pull were changed above — write them back.
        PlayerFileStore.save(player.getUUID());

        // Summary line; a 10x lists every pull.
        String skillSuffix = bestWonSkill == null ? "" : " §b(" + bestWonSkill + ")";
        // bestPrize is non-null here: count is at least 1, and every loop pass either sets it or
        // returns.
        String summary = count == 1
                ? "§6[Gacha] §fYou pulled: " + bestPrize.getRarity().getChatColor()
                        + bestPrize.getRarity().getDisplayName() + " §f- " + bestPrize.getName() + skillSuffix
                : "§6[Gacha] §f10x roll! Best pull: " + bestPrize.getRarity().getChatColor()
                        + bestPrize.getRarity().getDisplayName() + " §f- " + bestPrize.getName() + skillSuffix;
        player.sendSystemMessage(Component.literal(summary));
        if (count > 1) {
            for (int i = 0; i < results.size(); i++) {
                CompoundTag res = results.getCompound(i);
                GachaEntry pulled = GachaEntry.load(res);
                // getString yields "" when wonSkill was never written, which is why isEmpty is the
                // test.
                String gained = res.getString("wonSkill");
                player.sendSystemMessage(Component.literal("§7 • " + pulled.getRarity().getChatColor()
                        + pulled.getRarity().getDisplayName() + " §f" + pulled.getName()
                        + (gained.isEmpty() ? "" : " §b➜ " + gained)));
            }
        }

        CompoundTag resultTag = new CompoundTag();
        resultTag.put("prizes", results);
        // The client receives every pull's prize tag, in order, under "prizes".
        PacketDistributor.sendToPlayer(player,
                new GachaRollResultPacket(true, "", resultTag));
        MetaSync.send(player);
    }

    /** Resolve one pull's prize honoring both pity guarantees for {@code pool}. */
    private static GachaEntry pickWithPity(GachaPool pool, PlayerFileStore.PlayerFile pf,
                                           ServerPlayer player) {
        String id = pool.getId();
        int epicCount = pf.pityEpic.getOrDefault(id, 0);
        int topCount = pf.pityTop.getOrDefault(id, 0);
        int topOrd = pool.topRarityOrdinal();

        // Top-rarity guarantee wins over the epic+ one (always the stronger prize).
        GachaEntry prize;
        // The "+ 1" counts the pull being made now. With pityTopRolls at 90 and 89 misses
        // recorded, this 90th pull is forced. A setting of 0 skips the guarantee.
        if (pool.getPityTopRolls() > 0 && topCount + 1 >= pool.getPityTopRolls()) {
            prize = pool.rollMinRarity(player.getRandom(), topOrd);
        } else if (pool.getPityEpicRolls() > 0 && epicCount + 1 >= pool.getPityEpicRolls()) {
            prize = pool.rollMinRarity(player.getRandom(), GachaRarity.EPIC.ordinal());
        } else {
            prize = pool.roll(player.getRandom());
        }
        // With no prize, both counters stay unchanged.
        if (prize == null) return null;

        // Update both counters from the rarity actually rolled — natural drops and guarantees alike.
        pf.pityTop.put(id, prize.getRarity().ordinal() >= topOrd ? 0 : topCount + 1);
        pf.pityEpic.put(id, prize.getRarity().ordinal() >= GachaRarity.EPIC.ordinal() ? 0 : epicCount + 1);
        return prize;
    }

    private static void fail(ServerPlayer player, String reason) {
        player.sendSystemMessage(Component.literal("§c[Gacha] " + reason));
        // The failure goes out both as red chat text and as a result packet with an empty tag.
        PacketDistributor.sendToPlayer(player,
                new GachaRollResultPacket(false, reason, new CompoundTag()));
    }

    /** Charge the pool cost; false when the player can't afford it. Free pools charge nothing. */
    private static boolean payCost(ServerPlayer player, GachaPool pool) {
        if (pool.isFree())  return true;
        if (player.isCreative()) return true;
        return CurrencyManager.tryTake(player, pool.getCostAmount());
    }

    /**
     * Grant the prize. Returns the gained skill's display name for
     * {@link GachaEntry.RewardType#SKILL} prizes (so the reveal can show what was won), null otherwise.
     */
    private static String giveReward(ServerPlayer player, GachaEntry prize, GachaPool pool) {
        if (prize.getRewardType() == GachaEntry.RewardType.SKILL) {
            List<String> ids = resolveSkillPool(prize.getSkillPool());
            // Blocked mods never grant a skill.
            List<String> blockedModsList = ModConfigs.gacha().blockedMods;
            // A null config list means no namespace is blocked.
            Set<String> blockedMods = blockedModsList == null ? Set.of() : new HashSet<>(blockedModsList);
            SkillStorage skills;
            try {
                skills = SkillAPI.getSkillsFrom(player);
            } catch (Throwable t) {  // no Tensura skill capability on this player — treat as owns nothing
                // A null storage means owned skills cannot be detected, so none are skipped.
                skills = null;
            }
            List<String> pick = new ArrayList<>();
            for (String id : ids) {
                ResourceLocation rl = ResourceLocation.tryParse(id);
                if (rl == null) continue;
                if (blockedMods.contains(rl.getNamespace())) continue;
                try {
                    if (skills != null && skills.getSkill(rl).isPresent()) continue;   // skip owned skills
                } catch (Throwable ignored) { /* no Tensura skill capability — can't dupe-check, allow */ }
                // tensuramoreutils — skip server-banned skills too, same as the dupe-check above.
                if (isSkillBanned(rl)) continue;
                pick.add(id);
            }
            if (pick.isEmpty()) {
                // Nothing to grant (all owned / banned). Refund part of the pull cost; creative players never paid.
                double pct = ModConfigs.gacha().duplicateRefundPercent;
                // The refund is based on one pull's cost, not the batch price. A cost of 100 at
                // 50% refunds Math.round(50.0) = 50.
                long refund = pool != null && !pool.isFree() && pct > 0
                        ? Math.round(pool.getCostAmount() * pct / 100.0) : 0L;
                if (refund > 0 && !player.isCreative()) {
                    CurrencyManager.add(player, refund);
                    player.sendSystemMessage(Component.literal(
                            "§e[Gacha] No new skill from this prize (all owned or banned) — refunded §6✦ " + refund + "§e."));
                } else {
                    player.sendSystemMessage(Component.literal(
                            "§e[Gacha] No new skill available from this prize (all owned or banned)."));
                }
                RalvaTro.LOGGER.warn("Gacha prize '{}': skill pool '{}' had no eligible skills",
                        prize.getName(), prize.getSkillPool());
                return null;
            }
            // Only the winning skill is granted; the other ids in the pool are not.
            String skillId = pick.get(player.getRandom().nextInt(pick.size()));
            // A missing or blank config template falls back to this default grant command.
            String template = ModConfigs.gacha().skillGrantCommand;
            if (template == null || template.isBlank()) {
                template = "tensura edit ability grant %player% %skill%";
            }
            String cmd = template.replace("%player%", player.getGameProfile().getName())
                    .replace("%skill%", skillId);
            // Permission level 4 lets the grant run whatever the player's own op level is.
            // Suppressed output keeps command feedback out of the player's chat.
            var src = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
            // A leading '/' in the command is stripped, so templates may include it or not.
            player.getServer().getCommands().performPrefixedCommand(src, cmd);
            return prettySkillName(skillId);
        }
        if (prize.getRewardType() == GachaEntry.RewardType.COMMAND) {
            String cmd = prize.getCommand().replace("%player%", player.getGameProfile().getName());
            if (cmd.isBlank()) return null;
            var src = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
            player.getServer().getCommands().performPrefixedCommand(src, cmd);
            return null;
        }
        // ITEM — resolve, split into max-stack chunks, and hand over (overflow drops at the feet).
        ResourceLocation rl = ResourceLocation.tryParse(prize.getItemId());
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        if (item == Items.AIR) {
            RalvaTro.LOGGER.warn("Gacha prize '{}' has invalid item id '{}'",
                    prize.getName(), prize.getItemId());
            return null;
        }
        // A count of zero or below still grants one item. For example, 100 of an item stacking to
        // 16 arrives as six stacks of 16 plus one of 4.
        int remaining = Math.max(1, prize.getItemCount());
        while (remaining > 0) {
            int n = Math.min(remaining, item.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(item, n);
            // Whatever add() could not place is dropped at the player's feet.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            remaining -= n;
        }
        return null;
    }

    /** True when tensuramoreutils is loaded and the server bans this skill id; false when the mod is absent or fails. */
    private static boolean isSkillBanned(ResourceLocation skill) {
        // The mod is checked first, so MoreUtilsData is never called when tensuramoreutils is
        // absent.
        if (!ModList.get().isLoaded("tensuramoreutils")) return false;
        try {
            return MoreUtilsData.isSkillBanned(skill);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Resolve a prize's skill-pool field to concrete {@code namespace:skillpath} ids.
     * <ol>
     *   <li>A key from the config's {@code skill_pools} section wins when its list is non-empty.</li>
     *   <li>Else, a value containing ':' is itself a concrete skill id.</li>
     *   <li>Else, the value is a dynamic selector computed from the MANAS skill registry
     *       ({@code all_skills}, {@code all_<ns>}, {@code type_<skill type>}, {@code type_magic},
     *       {@code type_magic_<magic type>}, {@code type_battlewill}).</li>
     * </ol>
     * Dynamic results are cached per selector.
     */
    public static List<String> resolveSkillPool(String poolId) {
        if (poolId == null || poolId.isBlank()) return List.of();
        LinkedHashMap<String, List<String>> configured = ModConfigs.gacha().skillPools;
        // A configured key with an empty list counts as absent and falls through to the rules
        // below.
        if (configured != null && configured.containsKey(poolId) && !configured.get(poolId).isEmpty()) {
            return configured.get(poolId);
        }
        // A value with a colon is returned without a registry check. giveReward parses it later
        // and skips it if it is malformed.
        if (poolId.contains(":")) return List.of(poolId);           // a single concrete skill id
        // Old short type codes (e.g. "common") are an alias for the dynamic selector "type_common".
        String selector = switch (poolId) {
            // These aliases normalize the value before the cache lookup, so "common" and
            // "type_common" share one cache entry.
            case "common", "extra", "unique", "ultimate", "intrinsic", "resistance", "magic", "battlewill" -> "type_" + poolId;
            default -> poolId;
        };
        // Nothing here ever clears the cache, so each selector scans the registry at most once
        // after a successful scan.
        List<String> cached = DYNAMIC_POOL_CACHE.get(selector);
        if (cached != null) return cached;
        List<String> out = new ArrayList<>();
        try {
            for (var entry : SkillAPI.getSkillRegistry().entrySet()) {
                ResourceLocation id = entry.getKey().location();
                ManasSkill skill = entry.getValue();
                boolean match;
                // Order matters: "all_skills" must be tested before the "all_" prefix, and
                // "type_magic_" before the generic "type_" prefix.
                if (selector.equals("all_skills"))                  match = true;
                else if (selector.startsWith("all_"))               match = id.getNamespace().equals(selector.substring(4));
                else if (selector.equals("type_magic"))        match = skill instanceof Magic;
                else if (selector.startsWith("type_magic_"))   match = skill instanceof Magic mg
                                                                        && mg.getType().name().equalsIgnoreCase(selector.substring(11));
                else if (selector.equals("type_battlewill"))           match = skill instanceof Battlewill;
                else if (selector.startsWith("type_"))              match = skill instanceof Skill ts
                                                                        && ts.getType().name().equalsIgnoreCase(selector.substring(5));
                else                                                match = false;
                if (match) out.add(id.toString());
            }
        } catch (Throwable t) {
            RalvaTro.LOGGER.error("Failed to resolve dynamic skill pool '{}'", selector, t);
            // A failed scan returns whatever matched so far and is not cached, so the next call
            // scans again.
            return out;
        }
        // The cached list is immutable, so callers cannot change what later calls receive.
        List<String> frozen = List.copyOf(out);
        DYNAMIC_POOL_CACHE.put(selector, frozen);
        return frozen;
    }

    /** Cached skill ids of each dynamic selector. */
    private static final Map<String, List<String>> DYNAMIC_POOL_CACHE = new ConcurrentHashMap<>();

    /** {@code minecraft:ice_magic} → {@code Ice Magic} for the reveal line. */
    private static String prettySkillName(String id) {
        // Empty words from doubled underscores are skipped: "a:double__jump" becomes "Double
        // Jump".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return out.toString().trim();
    }

    /** The pool with the given id, or null if it isn't in the current config. */
    public static GachaPool poolById(String id) {
        // Ids are compared exactly, and the first matching pool wins.
        for (GachaPool p : ModConfigs.gacha().pools) {
            if (p.getId().equals(id)) return p;
        }
        return null;
    }
}
