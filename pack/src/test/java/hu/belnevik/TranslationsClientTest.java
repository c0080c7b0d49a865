/*
 * Checks on the client that item names and the Hauling skill guide show translated text rather
 * than lang keys. Six items from several namespaces must exist in the item registry and have hover
 * names without their dotted key form. The guide screen is then opened, and each page's drawn text
 * lines are collected while clicking forward; the collected lines must hold no aoa3.guide. key and
 * at least one Loot bag row.
 */
package hu.belnevik;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.SkillGuideScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;

/** The client shows the pack's names and texts from its lang files, not their keys. */
@Tag("client")
class TranslationsClientTest {
    @Test
    void itemNamesAndTheHaulingGuideShowText() {
        Client.player();
        for (String id : List.of("abyssalcraft:necronomicon", "futureminecraf:netheritesword", "spartanshields:shield_basic_iron",
                "hexxitgear:tribal_helmet", "dungeontactics:coin_cannon", "legacy_tf_guide:naga_egg")) {
            Identifier key = Identifier.parse(id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(key), id);
            String name = new ItemStack(BuiltInRegistries.ITEM.getValue(key)).getHoverName().getString();
            // A name that still showed its lang key would contain the id in dotted form, such as
            // legacy_tf_guide.naga_egg.
            assertFalse(name.contains(key.getNamespace() + "." + key.getPath()), id + " shows " + name);
        }

        // Every page of the Hauling guide: its milestone rows (loot bags, then the catches) are text.
        var screen = new SkillGuideScreen(null, NativeSkillState.Skill.HAULING);
        Minecraft.getInstance().gui.setScreen(screen);
        List<String> lines = new ArrayList<>();
        // Reads at most 20 pages and stops once a click has not moved the screen on: with three
        // pages, pages 0 to 2 are read, and at page 3 the screen still reports 2.
        for (int page = 0; page < 20 && (page == 0 || screen.page() == page); page++) {
            Client.frame(0, 0).drawn.stream().filter(line -> line.startsWith("text ")).forEach(lines::add);
            ClientHost.click(screen.width - 8 - 30, screen.height - 20, 0, 0);
        }
        // Clears the screen before asserting, so a failure does not leave the guide open.
        Minecraft.getInstance().gui.setScreen(null);
        assertTrue(lines.stream().noneMatch(line -> line.contains("aoa3.guide.")), String.join("\n", lines));
        assertTrue(lines.stream().anyMatch(line -> line.contains("Loot bag")), String.join("\n", lines));
    }
}
