// Stand-in for Magic (Tensura): a spell of one MagicType (the gacha's type_magic_<type> selector matches its name).
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.resources.ResourceLocation;

public class Magic extends TensuraSkill {
    public enum MagicType { ELEMENTAL, SPIRITUAL, SUMMONING }

    private final MagicType type;

    public Magic(ResourceLocation id, String displayName, MagicType type) {
        super(id, displayName);
        this.type = type;
    }

    public MagicType getType() { return type; }
}
