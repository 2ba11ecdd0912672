// Stand-in for the Jeremis Tensura mod entry point (Jeremis Tensura): mod id "jeremis_tensura"; registers the regressor skill, the jeremistensura command, scenario kill counting and the reset on server stop.
package com.jz.jeremistensura;

import com.jz.jeremistensura.command.JeremisCommands;
import com.jz.jeremistensura.data.JeremisData;
import com.jz.jeremistensura.npc.NpcScenarioLogic;
import com.jz.jeremistensura.scenario.ScenarioLogic;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("jeremis_tensura")
public final class JeremisTensura {
    public static final String MOD_ID = "jeremis_tensura";
    private static IEventBus hookedBus;

    public JeremisTensura(IEventBus modBus) {
        ResourceLocation regressor = ResourceLocation.fromNamespaceAndPath(MOD_ID, "regressor");
        if (!SkillAPI.getSkillRegistry().containsKey(regressor)) {
            SkillAPI.getSkillRegistry().register(regressor, new Skill(regressor, "Regressor", Skill.SkillType.UNIQUE));
        }
        // The game bus is shared by every construction; listen on it once.
        if (hookedBus == NeoForge.EVENT_BUS) return;
        hookedBus = NeoForge.EVENT_BUS;
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> JeremisCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, JeremisTensura::onDeath);
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> JeremisData.clear());
    }

    private static void onDeath(LivingDeathEvent event) {
        if (event.getSource() == null || !(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (killer == event.getEntity()) return;
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (type == null) return;
        ScenarioLogic.onKill(killer, type.toString());
        NpcScenarioLogic.onKill(killer, type.toString());
    }
}
