/*
 * Adds the outlaw music disc item and its sound. drop() gives the disc when a creeper's killer is
 * a skeletal_cowman.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.AoaSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;

final class CreeponiaOutlaw {
    private static final ResourceKey<JukeboxSong> SONG = ResourceKey.create(Registries.JUKEBOX_SONG, AoaLegacy.id("outlaw"));

    private CreeponiaOutlaw() {
    }

    static void register() {
        AoaSounds.original("item.disc.outlaw");
        // Single-stack disc that plays SONG in a jukebox.
        AoaLootItems.item("outlaw_disc", properties -> new Item(properties.stacksTo(1).jukeboxPlayable(SONG)));
    }

    static void drop(CreeponiaCreeper creeper, ServerLevel level, DamageSource source) {
        Entity entity = source.getEntity();
        // A damage source with no entity, such as the environment, gives no disc.
        if (entity != null
                && entity.typeHolder().is(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("skeletal_cowman")))) {
            creeper.spawnAtLocation(level, new ItemStack(AoaLegacy.item("outlaw_disc")));
        }
    }
}
