package com.welvadex.abyssalcraft.api.entity;

import java.util.List;

import hu.belnevik.abyssal.forge.NativePlagueCarrierConfig;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Tells which creatures belong to a plague, by their marker or by the ids listed in abyssalcraft-plagues.toml. */
public final class EntityUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger("abyssalcraft");

    private EntityUtil() {}

    /** Immune to the Coralium plague: a Coralium creature or one on the immunity list. */
    public static boolean isEntityCoralium(Entity entity) {
        return entity instanceof ICoraliumEntity || listed(NativePlagueCarrierConfig.CORALIUM_IMMUNITY, entity);
    }

    /** Immune to the Dread plague: a Dread creature or one on the immunity list. */
    public static boolean isEntityDread(Entity entity) {
        return entity instanceof IDreadEntity || listed(NativePlagueCarrierConfig.DREAD_IMMUNITY, entity);
    }

    /** Carries the Coralium plague: a Coralium mob (not a player) or one on the carrier list. */
    public static boolean isCoraliumPlagueCarrier(Entity entity) {
        return entity instanceof ICoraliumEntity && !(entity instanceof Player) || listed(NativePlagueCarrierConfig.CORALIUM_CARRIERS, entity);
    }

    /** Carries the Dread plague: a Dread mob (not a player) or one on the carrier list. */
    public static boolean isDreadPlagueCarrier(Entity entity) {
        return entity instanceof IDreadEntity && !(entity instanceof Player) || listed(NativePlagueCarrierConfig.DREAD_CARRIERS, entity);
    }

    /** Logs each configured id that is malformed or names no registered entity type; returns how many. */
    public static int validateConfiguredIDs() {
        int bad = 0;
        for (var list : List.of(NativePlagueCarrierConfig.DREAD_IMMUNITY, NativePlagueCarrierConfig.DREAD_CARRIERS,
                NativePlagueCarrierConfig.CORALIUM_IMMUNITY, NativePlagueCarrierConfig.CORALIUM_CARRIERS)) {
            for (String id : NativePlagueCarrierConfig.values(list)) {
                Identifier key = Identifier.tryParse(id);
                if (key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) {
                    LOGGER.warn("Unknown entity id in abyssalcraft-plagues.toml: {}", id);
                    bad++;
                }
            }
        }
        return bad;
    }

    private static boolean listed(net.minecraftforge.common.ForgeConfigSpec.ConfigValue<List<? extends String>> list, Entity entity) {
        List<? extends String> ids = NativePlagueCarrierConfig.values(list);
        return !ids.isEmpty() && ids.contains(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
    }
}
