/*
 * Drives a client-side visual QA run from the client tick, but only when the system property
 * hexxit26.augment.client.qa is true and a player and level exist. It first checks that every
 * guide page text in both language files fits the book page. It then waits until every server-side
 * runtime report in qa/ exists and passed, and queues the screens to capture. Each queued frame is
 * opened, screenshotted on its 20th tick and checked on its 30th before the next one opens, with
 * static fields carrying this state across ticks. The results, or the first thrown error, go to
 * qa/augment-client-runtime.json and the client is then stopped.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.torretec.forgeweave.client.book.BookContent;
import dev.torretec.forgeweave.client.book.BookPage;
import dev.torretec.forgeweave.client.book.BookScreen;
import dev.torretec.forgeweave.client.book.BookSection;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class AugmentClientChecks {
    /**
     * A named screenshot target; the supplier both opens the screen and returns it, so calling it
     * switches the GUI.
     */
    private record Frame(String name, Supplier<Screen> screen) {}
    private static final List<Frame> frames = new ArrayList<>();
    /**
     * Check results in insertion order; a repeated name overwrites its earlier result, and any
     * false fails the report.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static boolean started;
    private static boolean done;
    private static boolean layoutChecked;
    /**
     * total counts every tick since a player and level existed, including ticks spent waiting for
     * reports; ticks counts within the current frame, and index points at that frame.
     */
    private static int total;
    private static int ticks;
    private static int index;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent.Post event) {
        // done stays true after finish, so the run never restarts within the session.
        if (!Boolean.getBoolean("hexxit26.augment.client.qa") || done) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;
        try {
            // Bounds the whole run, report waiting included, to 3600 ticks; the error is caught
            // below and written as a failed report.
            if (++total > 3600) throw new AssertionError("Augment client QA timed out");
            if (!layoutChecked) {
                for (String language : new String[] {"hu_hu", "en_us"}) {
                    try (InputStream input = AugmentClientChecks.class.getResourceAsStream(
                            "/assets/hexxit26/lang/" + language + ".json")) {
                        JsonObject translations = JsonParser.parseReader(new InputStreamReader(
                                Objects.requireNonNull(input), StandardCharsets.UTF_8)).getAsJsonObject();
                        // Each of pages 0 to 28 is wrapped at 114 pixels, and its line count times
                        // the font line height must stay within 128; with a 9-pixel line height,
                        // 14 lines give 126 and pass, while 15 give 135 and fail.
                        for (int page = 0; page < 29; page++) {
                            String text = translations.get("guide.hexxit26.handbook_" + page).getAsString();
                            String check = "guide_fits_" + language + "_" + page;
                            check(check, minecraft.font.split(Component.literal(text), 114).size()
                                    * minecraft.font.lineHeight <= 128);
                        }
                    }
                }
                // Set only after both languages are checked, so the layout runs once; a missing
                // file or key throws and ends the run instead.
                layoutChecked = true;
            }
            if (!started) {
                for (String name : new String[] {"network", "backpack", "port-support", "entity-data", "condition",
                        "fluid", "elite", "drawers", "forgeweave", "grave", "loot", "wear", "augment"}) {
                    Path report = Path.of("qa/" + name + "-runtime.json");
                    // Returns without starting while any base report is missing, so this branch
                    // retries on every later tick until all reports exist or the timeout hits.
                    if (!Files.exists(report)) return;
                    JsonObject value = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
                    if (!value.get("passed").getAsBoolean()) throw new AssertionError("Failed base QA: " + name + " " + value);
                }
                BookViewScreen.BookAccess book = Objects.requireNonNull(
                        BookViewScreen.BookAccess.fromItem(Hexxit26.GUIDE.get().getDefaultInstance()));
                // The native guide must have exactly 29 pages, matching the 29 pages the
                // layout loop checks.
                check("native_guide_has_twenty_nine_pages", book.getPageCount() == 29);
                // Frames are built lazily: each screen is created only when its turn comes, and
                // setPage runs after setScreen.
                for (int page : new int[] {0, 8, 9, 10}) {
                    frames.add(new Frame("augment-guide-" + page, () -> {
                        BookViewScreen screen = new BookViewScreen(book);
                        minecraft.gui.setScreen(screen);
                        screen.setPage(page);
                        return screen;
                    }));
                }
                var sections = BookContent.sections(minecraft.level.registryAccess());
                for (Identifier id : List.of(PackAugments.RESONANT, PackAugments.RESIN, PackAugments.LINING)) {
                    var page = sections.stream()
                            .flatMap(section -> section.pages().stream())
                            .filter(BookPage.ModifierPage.class::isInstance)
                            .map(BookPage.ModifierPage.class::cast)
                            .filter(modifier -> modifier.id().equals(id))
                            .findFirst()
                            .orElseThrow();
                    // Always true here, since orElseThrow above already aborted the run if the
                    // modifier page was missing.
                    check("native_book_includes_" + id.getPath(), true);
                    String key = "modifier.hexxit26." + id.getPath() + ".description";
                    // An untranslated key renders as the key itself, so equality means no
                    // translation exists.
                    check("modifier_description_translated_" + id.getPath(),
                            !Component.translatable(key).getString().equals(key));
                    // Each modifier frame opens a one-section book that holds only that modifier's
                    // page.
                    frames.add(new Frame("augment-forgeweave-" + id.getPath(), () -> {
                        BookScreen screen = new BookScreen(List.of(new BookSection(
                                "modifier.hexxit26." + id.getPath() + ".name",
                                () -> Items.BOOK.getDefaultInstance(),
                                List.of(page))));
                        minecraft.gui.setScreen(screen);
                        screen.openSpread(1);
                        return screen;
                    }));
                }
                started = true;
                // Opens the first frame at once; frames is never empty because the four guide
                // pages are always queued first.
                frames.get(0).screen.get();
                ticks = 0;
                return;
            }
            // ticks is reset to zero whenever a frame opens, so the screenshot lands on that
            // frame's 20th tick and the check on its 30th.
            if (++ticks == 20) {
                Screenshot.grab(minecraft.gameDirectory, frames.get(index).name + ".png",
                        minecraft.gameRenderer.mainRenderTarget(), 1, component -> {});
            }
            if (ticks < 30) return;
            // Only confirms that some screen is still open at that moment.
            check("screen_rendered_" + frames.get(index).name, minecraft.gui.screen() != null);
            // Advancing past the last frame writes the report; with the 7 queued frames, index
            // reaches 7 after the seventh check.
            if (++index < frames.size()) {
                frames.get(index).screen.get();
                ticks = 0;
            } else finish(null);
        } catch (Throwable error) {
            // Any failure, timeout included, ends the run with the error in the report; if finish
            // itself throws inside the try, finish runs again here with that error.
            finish(error);
        }
    }

    private static void check(String name, boolean pass) {
        checks.put(name, pass);
    }

    private static void finish(Throwable error) {
        done = true;
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        // Passes only with no error and no false check; an empty check map with no error would
        // pass.
        report.put("passed", error == null && !checks.containsValue(false));
        report.put("checks", checks);
        // Lists every queued frame name, whether or not its screenshot was taken before a failure.
        report.put("screenshots", frames.stream().map(frame -> frame.name + ".png").toList());
        if (error != null) {
            StringWriter writer = new StringWriter();
            error.printStackTrace(new PrintWriter(writer));
            report.put("error", writer.toString());
        }
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/augment-client-runtime.json"), new GsonBuilder()
                    .setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception io) {
            throw new IllegalStateException(io);
        }
        // Reached only after the report was written, because a write failure throws first.
        Minecraft.getInstance().stop();
    }

    private AugmentClientChecks() {}
}
