// Stand-in for Tensura's ability and race registration (Tensura): puts a few skills of each kind and a few races into the ManasCore registries, and its items into the item registry.
package io.github.manasmods.tensura.registry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.Skill.SkillType;

import net.minecraft.resources.ResourceLocation;

public final class TensuraAbilities {
    private TensuraAbilities() {}

    /** Registers everything. */
    public static void registerAll() {
        skills(SkillType.COMMON, "magic_sense", "body_armor", "intimidation", "paralysis_breath", "poison_breath",
                "sticky_thread", "corrosive_acid", "water_blade", "wind_blade", "fire_breath");
        skills(SkillType.EXTRA, "steel_membrane", "heat_fluctuation", "electric_discharge", "black_lightning",
                "ultraspeed_regeneration", "thought_acceleration", "analytic");
        skills(SkillType.UNIQUE, "predator", "sage", "great_sage");
        skills(SkillType.ULTIMATE, "sovereign_will", "boundless_insight");
        skills(SkillType.INTRINSIC, "night_sight", "thick_hide");
        skills(SkillType.RESISTANCE, "heat_resistance", "poison_resistance");
        skills(SkillType.NULLIFICATION, "pain_nullification");
        magic(Magic.MagicType.ELEMENTAL, "flame_bolt", "frost_lance");
        magic(Magic.MagicType.SPIRITUAL, "spirit_ward");
        magic(Magic.MagicType.SUMMONING, "summon_familiar");
        for (String path : new String[] {"aura_blade", "ki_burst"}) {
            add(new Battlewill(id(path), pretty(path)));
        }
        // The items the mod's defaults name (shop, Black Market, goals, auction).
        for (String path : ("magic_ore_shard raw_silver silver_ingot low_magisteel_ingot high_magisteel_ingot pure_magisteel_ingot"
                + " mithril_ingot orichalcum_ingot adamantite_ingot hihiirokane_ingot elemental_essence daemon_essence dragon_essence"
                + " slime_core magic_stone daemon_core warp_core charybdis_core element_core_empty element_core_fire element_core_water"
                + " element_core_wind element_core_earth element_core_space low_quality_magic_crystal medium_quality_magic_crystal"
                + " high_quality_magic_crystal royal_blood revival_elixir orb_of_domination").split(" ")) {
            net.minecraft.core.registries.BuiltInRegistries.ITEM.register(id(path), new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        }
        for (String path : new String[] {"human", "slime", "goblin", "lizardman", "dwarf"}) {
            RaceAPI.getRaceRegistry().register(id(path), new ManasRace(pretty(path)));
        }
    }

    private static void skills(SkillType type, String... paths) {
        for (String path : paths) add(new Skill(id(path), pretty(path), type));
    }

    private static void magic(Magic.MagicType type, String... paths) {
        for (String path : paths) add(new Magic(id(path), pretty(path), type));
    }

    private static void add(ManasSkill skill) {
        SkillAPI.getSkillRegistry().register(skill.getRegistryName(), skill);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }

    /** "great_sage" -> "Great Sage". */
    public static String pretty(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
