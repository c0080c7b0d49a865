/*
 * Tests the legacy guide book from item use to screen drawing. Server-side tests join a player,
 * act, and then check entry visibility. They call GuideCatalog.visible with an entry's JSON and a
 * predicate backed by GuideProgress.done for that player. The client-tagged test builds a
 * GuideScreen over a GuideMenu and inspects the text lines recorded by a GuiGraphicsExtractor. The
 * last test pins pure helpers: markup stripping, old-id aliasing, legacy item ids and gallery
 * placement.
 */
package hu.belnevik.legacyguide;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.legacyguide.client.GuideScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;
import testing.Game;

class GuideTest {
    @Test
    void usingTheGuideStoresTheCompletionAndOpensTheBook() {
        ServerPlayer player = Game.join("Reader");
        ItemStack guide = new ItemStack(GuideMod.GUIDE.get());
        // Using the guide writes the reader's completed share into the stack's custom model data
        // floats and opens the menu.
        Game.use(player, guide);
        // One of the six catalog entries has no gate, so a fresh player has read a sixth.
        assertEquals(1F / 6F, guide.get(DataComponents.CUSTOM_MODEL_DATA).floats().getFirst(), 1e-6);
        // The guide opens a GuideMenu with no slots, since it shows pages rather than items.
        GuideMenu menu = assertInstanceOf(GuideMenu.class, player.containerMenu);
        assertTrue(menu.slots.isEmpty());
        assertFalse(menu.done("legacy_tf_guide:progress/portal_lore"));
        Game.leave(player);
    }

    @Test
    void holdingADiamondAwardsTheCriteriaAndUnlocksTheGatedEntry() {
        ServerPlayer player = Game.join("Seeker");
        var lore = GuideCatalog.ENTRIES.getAsJsonObject("world/portal_lore");
        assertFalse(GuideCatalog.visible(lore, key -> GuideProgress.done(player, key)));
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        // Twenty ticks let the inventory criterion fire and the advancements that depend on it
        // follow.
        Game.tick(20);
        // The inventory criterion, then the has_advancement chain that depends on it.
        assertTrue(GuideProgress.done(player, "twilightforest:alt/progress/portal_materials"));
        assertTrue(GuideCatalog.visible(lore, key -> GuideProgress.done(player, key)));
        // An unknown advancement key answers -1, which keeps it distinct from a not-yet-done one.
        assertEquals(-1, GuideProgress.state(player, "legacy_tf_guide:does_not_exist"));
        Game.leave(player);
    }

    @Test
    void killingAZombieUnlocksItsBestiaryEntry() {
        ServerPlayer player = Game.join("Slayer");
        var entry = GuideCatalog.ENTRIES.getAsJsonObject("bestiary/zombie");
        assertFalse(GuideCatalog.visible(entry, key -> GuideProgress.done(player, key)));
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, player.blockPosition().east(2));
        // 100 damage from a player-attack source kills the zombie in one hit and credits the kill
        // to the player.
        zombie.hurtServer(Game.level(), player.damageSources().playerAttack(player), 100.0F);
        assertTrue(zombie.isDeadOrDying());
        assertTrue(GuideCatalog.visible(entry, key -> GuideProgress.done(player, key)));
        Game.leave(player);
    }

    @Test
    @Tag("client")
    void theGuideScreenHeadsItsIndexWithTheTitleInTheClientsLanguage() {
        LocalPlayer player = Client.player();
        // Container id 3 and an empty title: the title checked below must come from the screen
        // itself, not from this component.
        GuideScreen screen = new GuideScreen(new GuideMenu(3, player.getInventory()), player.getInventory(), Component.empty());
        Minecraft.getInstance().gui.setScreen(screen);
        // A 427 by 240 canvas; drawn collects each text line the screen emits.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        screen.extractContents(graphics, 0, 0, 0.0F);
        // endsWith accepts any prefix before the title, and the message lists every drawn line if
        // nothing matches.
        assertTrue(graphics.drawn.stream().anyMatch(line -> line.endsWith(" Traveller's Logbook")), graphics.drawn.toString());
        // Clears the screen so later client tests start with none open.
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Test
    void markupKeepsTextAndLinksAndTheCatalogAliasesOldIds() {
        // Formatting tags vanish, $(br) becomes a newline, and link tags are dropped while their
        // text stays: A + B + newline + C.
        assertEquals("AB\nC", GuideMarkup.plain("A$(bold)B$()$(br)$(l:world/portal)C$(/l)"));
        // The doubled treasures segment of an old id maps to the current single-segment id.
        assertEquals("twilightforest:alt/treasures/magic_map", GuideCatalog.alias("advancements", "twilightforest:alt/treasures/treasures/magic_map"));
        // The legacy red_flower id with metadata 1 maps to minecraft:blue_orchid.
        assertEquals("minecraft:blue_orchid", GuideProgress.normalizedItem("minecraft:red_flower", 1));
        assertEquals(18, GuideCatalog.galleryX(6, 10, 6));
    }
}
