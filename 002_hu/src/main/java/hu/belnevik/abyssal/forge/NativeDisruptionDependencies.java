/*
 * Runs a fixed series of start-up consistency checks and stops at the first one that fails,
 * usually with an IllegalStateException whose message names the missing piece. It checks the
 * disruption catalog, entity, effect, item and damage-type registrations and entity loot tables.
 * Last, it does a live milk test on a temporary cow. The caller treats any exception as "not
 * verified", so each check only has to throw.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.level.storage.loot.LootTable;

/** Verifies the original risk dependencies: catalog, entities, disease, items, damage type, loot and milk behaviour. */
public final class NativeDisruptionDependencies {
    public static void verify(MinecraftServer server) {
        // Requires exactly 21 catalog entries, every one reporting implemented().
        if (NativeStatueDisruptions.CATALOG.size() != 21 || NativeStatueDisruptions.CATALOG.stream().anyMatch(disruption -> !disruption.implemented())) {
            throw new IllegalStateException("incomplete original21 risk catalog");
        }
        for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values()) {
            // An unregistered id makes orElseThrow throw NoSuchElementException rather than
            // IllegalStateException. The comparison is by identity, so a different type registered
            // under the same id also fails.
            if (BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("abyssalcraft:" + kind.id)).orElseThrow()
                    != NativeRiskMobs.TYPES.get(kind).get()) throw new IllegalStateException("incorrect original entity " + kind.id);
        }
        for (EntityType<? extends Entity> type : List.of(NativeCoraliumUndead.ZOMBIE.get(), NativeCoraliumUndead.GHOUL.get(), NativeCoraliumSquid.TYPE.get(), NativeCoraliumInk.TYPE.get(), NativeRiskFireball.TYPE.get(), NativeRiskTnt.TYPE.get(), NativeDisruptionFlash.TYPE.get(), NativeShoggoths.TYPE.get())) {
            // Round-trips each type through its registry key, so a type that was never put into
            // the entity registry fails.
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(BuiltInRegistries.ENTITY_TYPE.getKey(type))) throw new IllegalStateException("missing risk entity");
        }
        // Identity comparison: the effect under this id must be exactly the plague object held by
        // NativeCoraliumPlague.
        if (BuiltInRegistries.MOB_EFFECT.getValue(Identifier.parse("abyssalcraft:cplague")) != NativeCoraliumPlague.PLAGUE.get()) throw new IllegalStateException("missing original disease");
        for (String id : List.of("antidote", "corflesh", "corbone", "dsword", "dghead", "phead", "whead", "ohead")) {
            // Both an unknown id (orElseThrow) and a lookup that resolves to air count as missing.
            if (BuiltInRegistries.ITEM.getOptional(Identifier.parse("abyssalcraft:" + id)).orElseThrow() == Items.AIR) throw new IllegalStateException("missing original drop/cure " + id);
        }
        // Throws if the plague damage key is absent from the server's dynamic damage-type
        // registry.
        server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(NativeCoraliumPlague.DAMAGE);
        for (String id : List.of("abyssalzombie", "coraliumsquid", "evilcow", "evilchicken", "evilpig", "evilsheep",
                "demoncow", "demonchicken", "demonpig", "demonsheep", "depthsghoul", "depthsghoul_pete", "depthsghoul_wilson", "depthsghoul_orange")) {
            // A table id that does not resolve comes back as the LootTable.EMPTY sentinel, which
            // is checked by identity.
            if (server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.parse("abyssalcraft:entities/" + id))) == LootTable.EMPTY) throw new IllegalStateException("missing original loot " + id);
        }
        // The cow is created in the overworld but not added to it here. It only serves as a target
        // for effects.
        Cow cow = EntityTypes.COW.create(server.overworld(), EntitySpawnReason.TRIGGERED);
        cow.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
        cow.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        // Applies the milk bucket's clear-all consume effect as if the cow had drunk it.
        ClearAllStatusEffectsConsumeEffect.INSTANCE.apply(server.overworld(), new ItemStack(Items.MILK_BUCKET), cow);
        // Passes only when milk removed weakness but left the plague. The plague must survive milk
        // while ordinary effects are cleared.
        if (!cow.hasEffect(NativeCoraliumPlague.holder()) || cow.hasEffect(MobEffects.WEAKNESS)) throw new IllegalStateException("native milk compatibility missing");
    }
    private NativeDisruptionDependencies() { }
}
