/*
 * Entry point for the Creeponia content. approvedWorld accepts a server level only when its
 * dimension id, its chunk generator type and a completed StructureAuthority state all match.
 * hasVoxProtection checks the player's head gear. register sets up each subsystem, passes on the
 * level and player predicates, and attaches the population feature type to the mod bus.
 */
package hu.belnevik.aoa.lane3.creeponia;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

public final class CreeponiaIntegration {
    /**
     * Deferred feature type register in the "aoa3" namespace. Entries go in before it is attached
     * to the bus in register.
     */
    private static final DeferredRegister<MapCodec<? extends Feature>> FEATURES = DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");

    private CreeponiaIntegration() {
    }

    public static boolean approvedWorld(ServerLevel level) {
        return level.dimension().identifier().equals(AoaLegacy.id("creeponia"))
                && level.getChunkSource().getGenerator() instanceof CreeponiaChunkGenerator
                && StructureAuthority.current(level).complete();
    }

    public static boolean hasVoxProtection(Player player) {
        // && binds tighter than ||, so a face mask alone protects, but a hazmat helmet counts only
        // with the chestplate, legs and boots also worn.
        return equipped(player, EquipmentSlot.HEAD, "face_mask")
                || equipped(player, EquipmentSlot.HEAD, "hazmat_helmet")
                && equipped(player, EquipmentSlot.CHEST, "hazmat_chestplate")
                && equipped(player, EquipmentSlot.LEGS, "hazmat_legs")
                && equipped(player, EquipmentSlot.FEET, "hazmat_boots");
    }

    private static boolean equipped(Player player, EquipmentSlot slot, String itemId) {
        ItemStack itemBySlot = player.getItemBySlot(slot);
        // An empty slot never matches. Otherwise the item's registry key must equal the AoaLegacy
        // id.
        return !itemBySlot.isEmpty() && BuiltInRegistries.ITEM.getKey(itemBySlot.getItem()).equals(AoaLegacy.id(itemId));
    }

    public static void register(
            FMLJavaModLoadingContext context,
            Predicate<ServerLevel> levelPredicate,
            Predicate<Player> playerPredicate) {
        CreeponiaBlocks.register();
        CreeponiaCombat.register();
        CreepirdSource.register();
        CreepCow.register();
        CreepifiedMinion.register();
        CreeponiaRewards.register();
        CreeponiaTreasure.register();
        CreeponiaThrownWeapons.register();
        CreeponiaAmmunition.register();
        CreeponiaOutlaw.register();
        CreeponiaTraders.register(playerPredicate);
        CreepAltar.registerTicks(levelPredicate);
        CreeponiaPopulation.bind(levelPredicate);
        // The feature entry is added before FEATURES is attached to the mod bus on the next line.
        FEATURES.register("creeponia_original_population", () -> CreeponiaPopulation.CODEC);
        FEATURES.register(context.getModBusGroup());
    }
}
