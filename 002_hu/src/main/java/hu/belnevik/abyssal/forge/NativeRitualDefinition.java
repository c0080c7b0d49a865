/*
 * Defines an immutable ritual entry that pairs a NativeRitualSpec with exactly one outcome: an
 * item stack to produce or an entity id to summon. It also holds a player unlock predicate, a
 * completion-lightning flag and the custom-data keys to carry over from the offering. The compact
 * constructor enforces the one-outcome rule and stores the item as a single-count copy. The
 * shorter constructors and summoning fill in defaults. summonAt spawns the entity above an altar,
 * and createResult copies the stored item and merges in the inherited keys.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public record NativeRitualDefinition(
    NativeRitualSpec spec,
    ItemStack result,
    List<String> inheritedTags,
    Predicate<ServerPlayer> unlocked,
    boolean completionLightning,
    Optional<Identifier> summon
) {
    public NativeRitualDefinition {
        Objects.requireNonNull(spec);
        Objects.requireNonNull(unlocked);
        Objects.requireNonNull(summon);
        // Both outcomes empty, or both present, are rejected; a null result fails here too.
        if (result.isEmpty() == summon.isEmpty())
            throw new IllegalArgumentException("Ritual needs exactly one item or entity result");
        // Keeps a private count-1 copy, so later changes to the caller's stack do not reach the
        // stored stack.
        result = result.isEmpty() ? ItemStack.EMPTY : result.copyWithCount(1);
        // List.copyOf makes the list immutable and rejects a null list or null elements.
        inheritedTags = List.copyOf(inheritedTags);
    }

    public NativeRitualDefinition(NativeRitualSpec spec, ItemStack result, List<String> inheritedTags,
                                  Predicate<ServerPlayer> unlocked, boolean completionLightning) {
        this(spec, result, inheritedTags, unlocked, completionLightning, Optional.empty());
    }

    public NativeRitualDefinition(NativeRitualSpec spec, ItemStack result, List<String> inheritedTags,
                                  Predicate<ServerPlayer> unlocked) {
        this(spec, result, inheritedTags, unlocked, false);
    }

    /**
     * Summoning rituals have no inherited tags, are always unlocked and have no completion
     * lightning.
     */
    public static NativeRitualDefinition summoning(NativeRitualSpec spec, Identifier entityId) {
        return new NativeRitualDefinition(spec, ItemStack.EMPTY, List.of(), player -> true, false, Optional.of(entityId));
    }

    public boolean summonAt(ServerLevel level, BlockPos altar) {
        if (summon.isEmpty()) return false;
        var type = BuiltInRegistries.ENTITY_TYPE.getValue(summon.get());
        // containsKey is checked as well as null, because lookups in the entity type registry can
        // fall back to a default entry for unknown ids.
        if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(summon.get())) return false;
        // Types whose instance is not a Mob are not summoned and report false.
        if (!(type.create(level, EntitySpawnReason.TRIGGERED) instanceof Mob mob)) return false;
        // Places the mob at the altar block's corner coordinates, one block up, not at the block
        // centre.
        mob.setPos(altar.getX(), altar.getY() + 1, altar.getZ());
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(altar.above()),
            EntitySpawnReason.TRIGGERED, null);
        mob.setPortalCooldown();
        if (!level.addFreshEntity(mob)) return false;
        // Every server player within 5 blocks of the mob's bounding box gets the summoned-entity
        // advancement trigger.
        for (var player : level.getEntitiesOfClass(ServerPlayer.class,
            mob.getBoundingBox().inflate(5.0D))) {
            CriteriaTriggers.SUMMONED_ENTITY.trigger(player, mob);
        }
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the stored stack.
     */
    @Override public ItemStack result() { return result.copy(); }

    /**
     * For each listed key present in the offering's custom data, copies that value into the
     * result's data, overwriting the same key. With keys ["story"] and an offering holding story
     * and owner, only story is carried over. Data is set only when something ends up in it.
     */
    public ItemStack createResult(ItemStack offering) {
        ItemStack created = result.copy();
        CompoundTag source = offering.getOrDefault(DataComponents.CUSTOM_DATA,
            CustomData.EMPTY).copyTag();
        CompoundTag target = created.getOrDefault(DataComponents.CUSTOM_DATA,
            CustomData.EMPTY).copyTag();
        for (String key : inheritedTags) {
            if (source.contains(key)) target.put(key, source.get(key).copy());
        }
        if (!target.isEmpty()) created.set(DataComponents.CUSTOM_DATA, CustomData.of(target));
        return created;
    }
}
