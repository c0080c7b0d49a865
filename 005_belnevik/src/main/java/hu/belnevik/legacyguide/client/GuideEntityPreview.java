/*
 * Builds client-side living entities for guide previews from a spec that holds an entity id and
 * optional SNBT data. The public create splits the spec, resolves the id through the catalog's
 * "entities" aliases and parses the data. The private create then spawns the entity in the current
 * client level, loads the tag into it and fills hand and armor slots through the caller's item
 * lookup. It builds passengers recursively and mounts each one. Any failure at any step returns
 * null instead of a partial entity.
 */
package hu.belnevik.legacyguide.client;

import hu.belnevik.legacyguide.GuideCatalog;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;

import twilightforest.entity.boss.Lich;

public final class GuideEntityPreview {
    // spec is an entity id, optionally followed by SNBT data starting at '{'
    public static LivingEntity create(String spec, Function<String, ItemStack> itemLookup) {
        // For "minecraft:pig{Saddle:1b}" the brace is at index 13, so the id is "minecraft:pig"
        // and "{Saddle:1b}" is parsed; with no brace the whole spec is the id and the tag stays
        // empty.
        int args = spec.indexOf('{');
        String id = GuideCatalog.alias("entities", args < 0 ? spec : spec.substring(0, args));
        CompoundTag tag = new CompoundTag();
        if (args >= 0) {
            // Malformed data fails the preview rather than spawning the entity with no data.
            try { tag = TagParser.parseCompoundFully(spec.substring(args)); } catch (Exception ignored) { return null; }
        }
        return create(id, tag, itemLookup);
    }

    private static LivingEntity create(String id, CompoundTag tag, Function<String, ItemStack> itemLookup) {
        Minecraft minecraft = Minecraft.getInstance();
        Identifier key = Identifier.tryParse(id);
        // A client level must be loaded, since the entity is created inside it.
        if (minecraft.level == null || key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return null;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(key);
        if (!(type.create(minecraft.level, EntitySpawnReason.TRIGGERED) instanceof LivingEntity entity)) return null;
        // Rejects an entity whose type or registry key differs from the one requested.
        if (entity.getType() != type || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(key)) return null;
        // Called again once passengers are mounted, so the tree is covered both before and after
        // riders join.
        GuideDisplayIds.assignTree(entity);
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, minecraft.level.registryAccess(), tag));
        ListTag hand = tag.getList("HandItems").orElse(new ListTag());
        // Only the first two HandItems entries count: index 0 is the main hand and 1 the off hand.
        // Only each entry's "id" is read, and a missing id falls back to "minecraft:air".
        for (int i = 0; i < Math.min(2, hand.size()); i++) entity.setItemSlot(i == 0 ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, itemLookup.apply(hand.getCompoundOrEmpty(i).getString("id").orElse("minecraft:air")));
        ListTag armor = tag.getList("ArmorItems").orElse(new ListTag());
        // Order matches the ArmorItems list, feet first; entries past the fourth are ignored.
        EquipmentSlot[] slots = new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        for (int i = 0; i < Math.min(4, armor.size()); i++) entity.setItemSlot(slots[i], itemLookup.apply(armor.getCompoundOrEmpty(i).getString("id").orElse("minecraft:air")));
        // Shield strength changes only when the tag has "permshields", so a Lich without it keeps
        // its default.
        if (entity instanceof Lich lich) { var shield = tag.getCompoundOrEmpty("ForgeCaps").getCompoundOrEmpty("twilightforest:cap_shield"); if (shield.contains("permshields")) lich.setShieldStrength(shield.getInt("permshields").orElse(0)); }
        // every passenger must be valid and mount successfully, otherwise the whole preview fails
        for (Tag passengerTag : tag.getList("Passengers").orElse(new ListTag())) {
            // Non-compound entries are skipped quietly, but a compound with a blank id fails the
            // whole preview.
            if (!(passengerTag instanceof CompoundTag passenger)) continue;
            String passengerId = passenger.getString("id").orElse("");
            if (passengerId.isBlank()) return null;
            // The whole passenger tag is passed on, including its own Passengers, so riders can
            // nest to any depth.
            var passengerEntity = create(GuideCatalog.alias("entities", passengerId), passenger, itemLookup);
            if (passengerEntity == null || !passengerEntity.startRiding(entity)) return null;
        }
        GuideDisplayIds.assignTree(entity);
        return entity;
    }

    private GuideEntityPreview() {}
}
