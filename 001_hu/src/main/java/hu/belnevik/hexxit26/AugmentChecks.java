/*
 * Runs a live self-test of three station augments (resonant, resin and lining) against a running
 * server and an online player, then writes the results as JSON. run first snapshots the player's
 * equipment, effects and cooldown entry, plus one block position. It then places a real tool
 * station and crafts through the real menu, using the assemble and craft helpers. It goes on to
 * test poison reduction, melee glow and the shared cooldown, disk persistence and the sulfur
 * recipe, recording each result in the static checks map. The finally block restores the snapshots
 * before the report goes to qa/augment-runtime.json.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.block.ForgeweaveBlocks;
import dev.torretec.forgeweave.block.ToolStationBlockEntity;
import dev.torretec.forgeweave.item.ArmorPieceItem;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ForgeweaveItems;
import dev.torretec.forgeweave.item.ToolItem;
import dev.torretec.forgeweave.menu.ToolAssemblyRecipes;
import dev.torretec.forgeweave.menu.ToolStationMenu;
import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

public final class AugmentChecks {
    /**
     * Insertion order makes the JSON list checks in the order run records them. The map is never
     * cleared, so results from an earlier run in the same process stay in it, and a repeated name
     * keeps its first position but takes the latest value.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static void check(String name, boolean pass) { checks.put(name, pass); }
    /**
     * requireNonNull throws before any state is touched when the player is offline, so nothing
     * needs restoring and no report is written.
     */
    static void run(MinecraftServer server, UUID playerId) {
        ServerPlayer player = Objects.requireNonNull(server.getPlayerList().getPlayer(playerId));
        ServerLevel level = player.level();
        var oldEquipment = new EnumMap<EquipmentSlot, ItemStack>(EquipmentSlot.class);
        // Each stack is copied, so later changes to worn stacks, such as setting BROKEN on armor,
        // don't alter the snapshot that finally puts back.
        for (EquipmentSlot slot : EquipmentSlot.values()) oldEquipment.put(slot, player.getItemBySlot(slot).copy());
        // Each active effect is copied through the MobEffectInstance copy constructor, so
        // removeAllEffects and later additions leave the saved list intact.
        List<MobEffectInstance> oldEffects = player.getActiveEffects().stream().map(MobEffectInstance::new).toList();
        ArrayList<Entity> targets = new ArrayList<>();
        // Removing the entry starts the test with no pending cooldown; the removed value is kept
        // so finally can reinstate it, or leave it absent if there was none.
        PackAugments.Cooldowns cooldowns = PackAugments.cooldowns(server); var previousReady = cooldowns.ready.remove(playerId);
        // The fixture sits 10 blocks below the level's max Y and 2 blocks off on x and z from the
        // player; check 72 confirms the space is air before anything is placed.
        BlockPos pos = player.blockPosition().atY(level.getMaxY() - 10).offset(2, 0, 2); BlockState oldBlock = level.getBlockState(pos);
        var report = new LinkedHashMap<String, Object>();
        try {
            // When the space is occupied, the AssertionError goes to catch, and finally leaves the
            // block alone because oldBlock is not air.
            check("fixture_station_space_is_air", oldBlock.isAir()); if (!oldBlock.isAir()) throw new AssertionError("QA station space occupied");
            level.setBlockAndUpdate(pos, ForgeweaveBlocks.TOOL_STATION.get().defaultBlockState());
            ToolStationBlockEntity station = (ToolStationBlockEntity) level.getBlockEntity(pos);
            // craft copies this sword into the station, so the sword itself stays unmodified and
            // serves as the plain base for the later resolve calls and the damage comparison.
            ItemStack sword = assemble(player, new ItemStack(ForgeweaveItems.TOOL_BROADSWORD.get()), "wood");
            ItemStack resonance = craft(player, pos, station, sword, List.of(new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT)));
            // An empty container after the take shows that the tool and exactly two amethyst plus
            // one copper were consumed, with nothing left over.
            check("resonant_real_station_applies_and_consumes_exact_cost", ForgeweaveModifiers.entry(resonance, PackAugments.RESONANT).level() == 1 && station.container().isEmpty());
            check("resonant_one_slot", ForgeweaveModifiers.occupiedSlots(resonance) == 1);
            // An absent Optional means no recipe matched and counts as a pass through
            // orElse(true); a present outcome passes only if its output lacks a RESONANT entry.
            check("resonant_missing_copper_not_applied", ModifierApplication.resolve(level.registryAccess(), sword, List.of(new ItemStack(Items.AMETHYST_SHARD, 2))).map(outcome -> ForgeweaveModifiers.entry(outcome.output(), PackAugments.RESONANT) == null).orElse(true));
            check("resonant_insufficient_amethyst_not_applied", ModifierApplication.resolve(level.registryAccess(), sword, List.of(new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.COPPER_INGOT))).map(outcome -> ForgeweaveModifiers.entry(outcome.output(), PackAugments.RESONANT) == null).orElse(true));
            // Here the rule is stricter: only a present outcome with an empty output passes, and
            // an absent Optional fails through orElse(false), so a repeat must be rejected as an
            // empty result rather than as no match.
            check("resonant_second_level_rejected", ModifierApplication.resolve(level.registryAccess(), resonance, List.of(new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT))).map(outcome -> outcome.output().isEmpty()).orElse(false));
            ItemStack resin = craft(player, pos, station, sword, List.of(new ItemStack(Items.RESIN_CLUMP, 4)));
            check("resin_real_station_exact_cost", ForgeweaveModifiers.entry(resin, PackAugments.RESIN).level() == 1 && station.container().isEmpty());
            // The chance is compared within 1e-5 of 0.05 to allow for floating-point rounding.
            check("resin_one_slot_and_five_percent", ForgeweaveModifiers.occupiedSlots(resin) == 1 && Math.abs(ForgeweaveModifiers.durabilityNegationChance(resin) - .05) < 1e-5);
            check("resin_second_level_rejected", ModifierApplication.resolve(level.registryAccess(), resin, List.of(new ItemStack(Items.RESIN_CLUMP, 4))).map(outcome -> outcome.output().isEmpty()).orElse(false));
            // Each call applies one point of wear, and a return of 0 counts as prevented. At a 5%
            // chance, 10,000 rolls give about 500, so the 350–650 window at 88 allows ±150.
            int saved = 0; for (int i = 0; i < 10_000; i++) if (ToolItem.damageKeepingItem(resin, 1, player) == 0) saved++;
            report.put("resin_native_rolls", 10_000); report.put("resin_prevented_wear", saved);
            check("resin_native_wear_rolls_near_five_percent", saved >= 350 && saved <= 650);
            // Both the damage value and the TOOL_STATS component are compared with the untouched
            // sword.
            check("resin_does_not_repair_or_raise_damage", resin.getDamageValue() == sword.getDamageValue() && Objects.equals(resin.get(ForgeweaveDataComponents.TOOL_STATS.get()), sword.get(ForgeweaveDataComponents.TOOL_STATS.get())));
            // Takes the first assembly entry whose tool is a helmet and throws if none exists.
            var armor = ToolAssemblyRecipes.ENTRIES.stream().filter(candidate -> candidate.tool().get() instanceof ArmorPieceItem piece && piece.getType() == ArmorType.HELMET).findFirst().orElseThrow();
            // Every assembly slot gets forgeweave:iron; orElseThrow fails the run if assembly is
            // refused.
            ItemStack helmet = ToolAssemblyRecipes.assemble(level.registryAccess(), armor, Collections.nCopies(armor.slotCount(), Identifier.parse("forgeweave:iron"))).orElseThrow();
            ItemStack lining = craft(player, pos, station, helmet, List.of(new ItemStack(Hexxit26.SULFUR_POWDER.get(), 4), new ItemStack(Items.RESIN_CLUMP, 2)));
            check("lining_real_station_exact_cost_and_one_slot", ForgeweaveModifiers.entry(lining, PackAugments.LINING).level() == 1 && ForgeweaveModifiers.occupiedSlots(lining) == 1 && station.container().isEmpty());
            check("lining_on_weapon_rejected", ModifierApplication.resolve(level.registryAccess(), sword, List.of(new ItemStack(Hexxit26.SULFUR_POWDER.get(), 4), new ItemStack(Items.RESIN_CLUMP, 2))).map(outcome -> outcome.output().isEmpty()).orElse(false));
            check("resonance_on_armor_rejected", ModifierApplication.resolve(level.registryAccess(), helmet, List.of(new ItemStack(Items.AMETHYST_SHARD, 2), new ItemStack(Items.COPPER_INGOT))).map(outcome -> outcome.output().isEmpty()).orElse(false));
            // All four armor slots and all effects are cleared, so only the lined helmet can
            // affect the poison checks below.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) player.setItemSlot(slot, ItemStack.EMPTY); player.removeAllEffects(); player.setItemSlot(EquipmentSlot.HEAD, lining);
            // Adds 100 ticks of poison at amplifier 1, not ambient, with the particles hidden and
            // the icon shown; with lining, the applied duration should be 85, a 15% cut.
            var poison = new MobEffectInstance(MobEffects.POISON, 100, 1, false, false, true); player.addEffect(poison);
            check("native_poison_application_reduced_to_85", player.getEffect(MobEffects.POISON).getDuration() == 85);
            // The instance passed in must still read 100, so the reduction lands on what the
            // player holds and not on the caller's object, with amplifier and visibility flags
            // kept.
            check("poison_source_instance_and_flags_preserved", poison.getDuration() == 100 && player.getEffect(MobEffects.POISON).getAmplifier() == 1 && !player.getEffect(MobEffects.POISON).isVisible() && player.getEffect(MobEffects.POISON).showIcon());
            // Re-adding poison must give 85 again, not 85 × 0.85 ≈ 72, so a refresh does not
            // reduce an already-reduced effect.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1)); check("poison_refresh_does_not_compound", player.getEffect(MobEffects.POISON).getDuration() == 85);
            // Equips a lined piece in every armor type that has an assembly entry, overwriting the
            // helmet; types without an entry are skipped.
            for (ArmorType type : ArmorType.values()) {
                var armorEntry = ToolAssemblyRecipes.ENTRIES.stream().filter(candidate -> candidate.tool().get() instanceof ArmorPieceItem piece && piece.getType() == type).findFirst();
                if (armorEntry.isEmpty()) continue;
                var entry = armorEntry.get();
                ItemStack piece = ToolAssemblyRecipes.assemble(level.registryAccess(), entry, Collections.nCopies(entry.slotCount(), Identifier.parse("forgeweave:iron"))).orElseThrow();
                var result = ModifierApplication.resolve(level.registryAccess(), piece, List.of(new ItemStack(Hexxit26.SULFUR_POWDER.get(), 4), new ItemStack(Items.RESIN_CLUMP, 2))).orElseThrow();
                check("lining_valid_armor_" + type.getName(), !result.output().isEmpty());
                player.setItemSlot(type.getSlot(), result.output());
            }
            // With several lined pieces worn, poison must still be 85 rather than compounding, for
            // example 100 × 0.85⁴ ≈ 52.
            player.removeEffect(MobEffects.POISON); player.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
            check("full_armor_still_capped_at_15_percent", player.getEffect(MobEffects.POISON).getDuration() == 85);
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 100)); player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100));
            check("wither_and_nausea_unchanged", player.getEffect(MobEffects.WITHER).getDuration() == 100 && player.getEffect(MobEffects.NAUSEA).getDuration() == 100);
            // A duration of -1 is infinite and must stay infinite, not be shortened or dropped.
            player.removeEffect(MobEffects.POISON); player.addEffect(new MobEffectInstance(MobEffects.POISON, MobEffectInstance.INFINITE_DURATION));
            check("infinite_poison_is_not_immunity", player.getEffect(MobEffects.POISON).isInfiniteDuration());
            // Marks every worn piece BROKEN; check 117 then expects the full 100 ticks, showing
            // broken lining gives no reduction.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) { ItemStack piece = player.getItemBySlot(slot); if (!piece.isEmpty()) piece.set(ForgeweaveDataComponents.BROKEN.get(), true); }
            player.removeEffect(MobEffects.POISON); player.addEffect(new MobEffectInstance(MobEffects.POISON, 100)); check("broken_lining_has_no_effect", player.getEffect(MobEffects.POISON).getDuration() == 100); player.removeAllEffects();

            player.setItemSlot(EquipmentSlot.MAINHAND, resonance);
            // The zombie has no AI or gravity, so it stays in place, and EliteRules.mark is
            // applied before it is spawned 2 blocks along x.
            Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND); zombie.setNoAi(true); zombie.setNoGravity(true); EliteRules.mark(zombie);
            zombie.snapTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0); level.addFreshEntity(zombie); targets.add(zombie);
            // Resetting the attack strength ticker gives a full-strength swing, so the hit lands
            // with real damage.
            float before = zombie.getHealth(); player.resetAttackStrengthTicker(); player.attack(zombie);
            // Glowing for 20 ticks is one second at 20 ticks per second.
            check("real_melee_hit_activates_one_second_glow", zombie.getHealth() < before && zombie.hasEffect(MobEffects.GLOWING) && zombie.getEffect(MobEffects.GLOWING).getDuration() == 20);
            // The expected ready time is overworld game time plus 160 ticks; all of these attacks
            // run within the same tick.
            long now = server.overworld().getGameTime(); check("cooldown_is_160_server_ticks", Objects.equals(cooldowns.ready.get(playerId), now + 160));
            // Clearing damageCooldownTime lets the zombie take another hit, and a fresh copy of
            // the weapon shows the cooldown is tied to the player, not the stack.
            zombie.removeEffect(MobEffects.GLOWING); zombie.damageCooldownTime = 0; player.setItemSlot(EquipmentSlot.MAINHAND, resonance.copy()); player.attack(zombie);
            check("weapon_swap_cannot_bypass_global_cooldown", !zombie.hasEffect(MobEffects.GLOWING));
            // Setting the ready time to now tests that the exact boundary tick allows activation;
            // the entry is then removed so the next checks can see whether one is created.
            cooldowns.ready.put(playerId, now); zombie.damageCooldownTime = 0; player.attack(zombie); check("cooldown_boundary_allows_next_melee_hit", zombie.hasEffect(MobEffects.GLOWING)); cooldowns.ready.remove(playerId);
            // The cow and the wither spawn at the zombie's position; neither may glow or create a
            // cooldown entry.
            Cow cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND); cow.setNoAi(true); cow.snapTo(zombie.position(), 0, 0); level.addFreshEntity(cow); targets.add(cow);
            player.attack(cow); check("passive_mob_not_marked_or_charged", !cow.hasEffect(MobEffects.GLOWING) && !cooldowns.ready.containsKey(playerId));
            var boss = EntityTypes.WITHER.create(level, EntitySpawnReason.COMMAND); boss.setNoAi(true); boss.snapTo(zombie.position(), 0, 0); level.addFreshEntity(boss); targets.add(boss);
            player.attack(boss); check("story_boss_not_marked_or_charged", !boss.hasEffect(MobEffects.GLOWING) && !cooldowns.ready.containsKey(playerId));
            // Uses the level-1 seam directly to test its hooks outside a real attack.
            var seam = new PackAugments.Resonant().combatSeam(1).orElseThrow();
            // preHit receives 7 and 7 and must return 7 unchanged.
            check("resonance_does_not_add_damage", seam.preHit(new CombatHit(level, resonance, player, zombie, player.damageSources().playerAttack(player)), 7, 7) == 7);
            // An onHit with 0 damage must neither add glow nor start a cooldown.
            zombie.removeEffect(MobEffects.GLOWING); seam.onHit(new CombatHit(level, resonance, player, zombie, player.damageSources().playerAttack(player)), 0);
            check("zero_damage_hit_does_not_activate", !zombie.hasEffect(MobEffects.GLOWING) && !cooldowns.ready.containsKey(playerId));
            // Writes a known entry, marks the data dirty and saves synchronously, so the file is
            // on disk before it is read.
            cooldowns.ready.put(playerId, now + 160); cooldowns.setDirty(); server.getDataStorage().saveAndJoin();
            // Resolves the saved-data id, with a .dat suffix, under the world's data directory.
            Path path = PackAugments.COOLDOWNS.id().withSuffix(".dat").resolveAgainst(server.getWorldPath(LevelResource.ROOT).resolve("data"));
            CompoundTag disk = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            // The payload sits under the "data" key; getOrThrow sends a decode failure to catch.
            var decoded = PackAugments.Cooldowns.CODEC.parse(NbtOps.INSTANCE, disk.getCompoundOrEmpty("data")).getOrThrow();
            check("player_wide_cooldown_survives_native_disk_save", Objects.equals(decoded.ready.get(playerId), now + 160));
            // Comparing with AIR also catches an unregistered id, for which the item registry
            // falls back to air.
            var sulfur = BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:sulfur")); check("sulfur_source_is_real_vanilla_item", sulfur != null && sulfur != Items.AIR);
            // The crafting input is a 1×1 grid holding a single sulfur item.
            var recipeInput = CraftingInput.of(1, 1, List.of(new ItemStack(sulfur)));
            var recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, recipeInput, level).orElseThrow();
            ItemStack powder = recipe.value().assemble(recipeInput); check("native_sulfur_recipe_yields_two_powder", powder.is(Hexxit26.SULFUR_POWDER.get()) && powder.getCount() == 2);
            // Set only when the body finishes without throwing; it passes only if no recorded
            // check is false.
            report.put("passed", !checks.containsValue(false));
        } catch (Throwable failure) { report.put("passed", false); var trace = new StringWriter(); failure.printStackTrace(new PrintWriter(trace)); report.put("error", trace.toString()); }
        finally {
            // Restore the player, the cooldown entry and the fixture block
            for (Entity target : targets) target.remove(Entity.RemovalReason.DISCARDED);
            // Effects are cleared first, so effects added during the test don't linger, then the
            // slots are emptied so worn lining can't shorten them, the copies are re-added and
            // every equipment slot is restored.
            player.removeAllEffects(); for (EquipmentSlot slot : EquipmentSlot.values()) player.setItemSlot(slot, ItemStack.EMPTY); for (MobEffectInstance effect : oldEffects) player.addEffect(effect); oldEquipment.forEach(player::setItemSlot);
            // setDirty ensures the restored entry, or its absence, is saved over the test value
            // written at 136.
            if (previousReady == null) cooldowns.ready.remove(playerId); else cooldowns.ready.put(playerId, previousReady); cooldowns.setDirty();
            // Only a space that was air gets reset, which removes the station; an occupied space
            // was never changed.
            if (oldBlock.isAir()) level.setBlockAndUpdate(pos, oldBlock);
        }
        // Added after finally, so the report carries partial check results even when the body
        // threw.
        report.put("checks", checks);
        // The relative qa path resolves against the process working directory; a write failure is
        // rethrown unchecked after the state has already been restored.
        try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/augment-runtime.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n"); }
        catch (Exception error) { throw new IllegalStateException(error); }
    }
    /**
     * Fills every slot of the item's assembly entry with forgeweave:<material> and throws if there
     * is no entry or the assembly is refused.
     */
    private static ItemStack assemble(ServerPlayer player, ItemStack item, String material) {
        var entry = ToolAssemblyRecipes.entryFor(item).orElseThrow();
        return ToolAssemblyRecipes.assemble(player.registryAccess(), entry, Collections.nCopies(entry.slotCount(), Identifier.parse("forgeweave:" + material))).orElseThrow();
    }
    private static ItemStack craft(ServerPlayer player, BlockPos pos, ToolStationBlockEntity station, ItemStack tool, List<ItemStack> reagents) {
        // Tool goes in slot 0, reagents follow from slot 1; menu slot 6 holds the result
        station.container().clearContent(); station.container().setItem(0, tool.copy());
        // Copies keep the caller's stacks, such as sword and helmet, unchanged for later checks.
        for (int i = 0; i < reagents.size(); i++) station.container().setItem(i + 1, reagents.get(i).copy());
        var menu = new ToolStationMenu(0, player.getInventory(), station.container(), ContainerLevelAccess.create(player.level(), pos), null, false);
        // Takes one item from result slot 6 and calls onTake, so the menu's take handling runs;
        // callers then check that the container is empty to confirm the inputs were consumed.
        menu.broadcastChanges(); var output = menu.getSlot(6).remove(1); if (output.isEmpty()) throw new AssertionError("Native station rejected augment recipe: " + reagents); menu.getSlot(6).onTake(player, output); return output;
    }
    private AugmentChecks() { }
}
