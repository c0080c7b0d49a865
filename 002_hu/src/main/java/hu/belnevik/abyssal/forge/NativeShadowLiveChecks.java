/*
 * Drives a scripted in-game check of the shadow mobs against a real connected player, and only
 * when the hexxit26.abyssal.client.qa system property is set. Calls run in two chains: prepare,
 * moveForAttack, then checkAttack once the player's attack lands; and prepareDeath, afterRespawn,
 * then checkGraveRecovery once the player clicks the grave. Each step publishes its outcome
 * through volatile static fields so another thread can poll them: a ready flag set last, a map of
 * named pass/fail booleans, or the error string. The spawned mobs, the dying player's UUID and the
 * grave position stay in static state between steps.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRules;

public final class NativeShadowLiveChecks {
    /**
     * Set only as the final step of prepare, after ids and health are filled, so a poller that
     * sees true can read both.
     */
    public static volatile boolean ready;
    /**
     * Holds the toString of the last Throwable caught by any step; a failing step leaves its own
     * ready flag or result unset.
     */
    public static volatile String error;
    public static volatile int[] ids;
    public static volatile float[] health;
    public static volatile Map<String, Boolean> result;
    /**
     * The three spawned mobs in spawn order, one per shadow type index 0 to 2; checkAttack reads
     * them by that index.
     */
    private static final List<NativeShadowMob> mobs = new ArrayList<>();
    public static volatile boolean deathReady, respawnReady;
    public static volatile BlockPos gravePos;
    public static volatile Map<String, Boolean> graveResult;
    /**
     * Collects checks from prepareDeath, afterRespawn and checkGraveRecovery in insertion order;
     * it is copied into graveResult only at the end of the last step.
     */
    private static final Map<String, Boolean> deathChecks = new LinkedHashMap<>();
    private static UUID deathOwner;

    public static void prepare(ServerPlayer player) {
        try {
            // Both setup steps refuse to run unless the JVM was started with this property set to
            // true.
            if (!Boolean.getBoolean("hexxit26.abyssal.client.qa")) {
                throw new IllegalStateException("QA denied");
            }
            var level = player.level();
            // Empties an 11 by 11 by 6 block box around the arena (x and z 35 to 45, y 181 to 186)
            // so the player and mobs stand in open air.
            for (int x = 35; x <= 45; x++) {
                for (int z = 35; z <= 45; z++) {
                    for (int y = 181; y <= 186; y++) {
                        level.setBlock(new BlockPos(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            player.setGameMode(GameType.CREATIVE);
            player.getInventory().clearContent();
            // Places the player at 40.5, 181, 42.5 facing yaw 180, toward negative z, which is
            // where the mobs are spawned.
            player.connection.teleport(40.5, 181, 42.5, 180, 10);
            // Spawns shadow types 0, 1 and 2 three blocks apart on x (37.5, 40.5, 43.5) at z 36.5;
            // AI is off so they stay put and never attack.
            for (int i = 0; i < 3; i++) {
                var mob = NativeAbyssalPort.SHADOW_TYPES.get(i).get().create(level, EntitySpawnReason.TRIGGERED);
                mob.absSnapTo(37.5 + i * 3, 181, 36.5, 0, 0);
                mob.setNoAi(true);
                level.addFreshEntity(mob);
                mobs.add(mob);
            }
            ids = mobs.stream().mapToInt(Entity::getId).toArray();
            // Baseline health per mob, compared later in checkAttack to see which mobs took
            // damage.
            health = new float[]{mobs.get(0).getHealth(), mobs.get(1).getHealth(), mobs.get(2).getHealth()};
            player.containerMenu.broadcastChanges();
            ready = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    /**
     * Puts the first mob at 40.5, 181, 40.5, two blocks straight ahead of the player's spawn
     * point, so only it is within reach of the client's attack.
     */
    public static void moveForAttack() {
        mobs.getFirst().absSnapTo(40.5, 181, 40.5);
    }

    public static void checkAttack() {
        try {
            var out = new LinkedHashMap<String, Boolean>();
            // Passes only if the first mob lost health yet is still alive, meaning the hit
            // registered without killing it.
            out.put("native_client_attack_packet_hurts_original_shadow_creature",
                    mobs.getFirst().getHealth() < health[0] && mobs.getFirst().getHealth() > 0);
            out.put("other_shadow_mobs_not_hurt_by_player_packet",
                    mobs.get(1).getHealth() == health[1] && mobs.get(2).getHealth() == health[2]);
            result = Map.copyOf(out);
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    public static void prepareDeath(ServerPlayer player) {
        try {
            var level = player.level();
            if (!Boolean.getBoolean("hexxit26.abyssal.client.qa")) {
                throw new IllegalStateException("QA denied");
            }
            // Removes loose item entities around the arena so later counts see only what the grave
            // returns.
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(24, 170, 24, 57, 195, 57))) {
                drop.discard();
            }
            // Remembered so afterRespawn can confirm the respawned player is the same identity.
            deathOwner = player.getUUID();
            player.closeContainer();
            player.getInventory().clearContent();
            player.setGameMode(GameType.SURVIVAL);
            player.setHealth(player.getMaxHealth());
            player.connection.teleport(40.5, 181, 42.5, 180, 10);
            // Keep-inventory is turned off so the death must move the items elsewhere instead of
            // leaving them on the player.
            level.getGameRules().set(GameRules.KEEP_INVENTORY, false, level.getServer());
            player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
            ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            // Gives the book a distinct energy value, 321.25, which checkGraveRecovery compares
            // exactly after the round trip.
            NativePotentialEnergy.set(book, 321.25F);
            book.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(book, (NativeNecronomiconItem) book.getItem()));
            player.getInventory().setItem(1, book);
            player.containerMenu.broadcastChanges();
            // Deals 10,000 of the shadow damage type, far past full health, so the player dies
            // through the shadow damage path; the check needs both the hit to be accepted and the
            // player to be dying.
            deathChecks.put("actual_shadow_damage_kills_connected_player",
                    player.hurtServer(level, NativeShadowMob.shadowDamage(level), 10_000) && player.isDeadOrDying());
            // Scans x and z 35 to 45, y 179 to 185 for the hexxit26:grave block; finding a second
            // one throws, since the later checks assume exactly one grave.
            for (BlockPos pos : BlockPos.betweenClosed(35, 179, 35, 45, 185, 45)) {
                if (BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())
                        .equals(net.minecraft.resources.Identifier.parse("hexxit26:grave"))) {
                    if (gravePos != null) {
                        throw new IllegalStateException("More than one grave in the isolated death fixture");
                    }
                    gravePos = pos.immutable();
                }
            }
            deathChecks.put("shadow_player_death_creates_pack_grave", gravePos != null);
            // Looks for kind 1 shadow mobs carrying the player's name; the check wants exactly
            // one, and it must be marked persistent.
            List<NativeShadowMob> monsters = level.getEntitiesOfClass(NativeShadowMob.class,
                    new net.minecraft.world.phys.AABB(35, 180, 35, 46, 187, 46)).stream()
                    .filter(m -> m.kind() == 1 && m.hasCustomName()
                            && m.getCustomName().getString().equals(player.getName().getString()))
                    .toList();
            deathChecks.put("shadow_player_death_creates_one_named_monster",
                    monsters.size() == 1 && monsters.getFirst().isPersistenceRequired());
            // Freezes any such monster in a corner at 36.5, 181, 36.5 so it cannot reach the
            // player after respawn.
            for (NativeShadowMob monster : monsters) {
                monster.setNoAi(true);
                monster.absSnapTo(36.5, 181, 36.5, 0, 0);
            }
            deathReady = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    public static void afterRespawn(ServerPlayer player) {
        try {
            // Runs after the client has respawned; the player must be alive and carry the UUID
            // recorded at death.
            deathChecks.put("shadow_death_respawn_preserves_player_identity",
                    player.isAlive() && player.getUUID().equals(deathOwner));
            // Both counts must be zero: with keep-inventory off, the diamonds and book may only
            // come back through the grave.
            deathChecks.put("grave_items_not_duplicated_into_respawn_inventory",
                    player.getInventory().countItem(Items.DIAMOND) == 0
                            && player.getInventory().countItem(NativeAbyssalPort.BOOKS.get(0).get()) == 0);
            // Moves the player to z 44.5 with pitch 20 before the grave is clicked.
            player.connection.teleport(40.5, 181, 44.5, 180, 20);
            respawnReady = true;
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    public static void checkGraveRecovery(ServerPlayer player) {
        try {
            // Expects exactly the 3 diamonds given before death, neither lost nor doubled.
            deathChecks.put("native_grave_click_restores_exact_diamonds",
                    player.getInventory().countItem(Items.DIAMOND) == 3);
            // Gathers every book stack of the given type from the non-equipment slots, so copies
            // spread across slots are caught.
            List<ItemStack> books = player.getInventory().getNonEquipmentItems().stream()
                    .filter(stack -> stack.is(NativeAbyssalPort.BOOKS.get(0).get()))
                    .toList();
            deathChecks.put("native_grave_click_restores_one_abyssal_book",
                    books.size() == 1 && books.getFirst().getCount() == 1);
            // The energy must still equal 321.25 exactly and the written pages must still be
            // attached.
            deathChecks.put("grave_roundtrip_keeps_book_energy_and_pages",
                    books.size() == 1 && NativePotentialEnergy.get(books.getFirst()) == 321.25F
                            && books.getFirst().has(DataComponents.WRITTEN_BOOK_CONTENT));
            // The grave block at the recorded position must be gone once its contents have been
            // taken.
            deathChecks.put("claimed_shadow_death_grave_is_removed",
                    !BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(gravePos).getBlock())
                            .equals(net.minecraft.resources.Identifier.parse("hexxit26:grave")));
            // Publishing the map signals that the death chain finished; a throw before this point
            // leaves graveResult unset and error filled.
            graveResult = Map.copyOf(deathChecks);
        } catch (Throwable t) {
            error = t.toString();
        }
    }

    private NativeShadowLiveChecks() {
    }
}
