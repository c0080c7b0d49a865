/*
 * Renders the smithing screen once, off-screen, and verifies its exact geometry, writing a JSON
 * report under qa/. runClient builds a menu over a throwaway three-slot container and the player's
 * inventory, creates the screen through the registered factory, and extracts one frame into a
 * fresh GuiRenderState. The screen is never opened and the menu never becomes the player's. It
 * then checks slot bindings, the output slot, one background fill and one fill per slot via
 * matchesNativeFill, and rough item and text counts. Afterwards it confirms that the player's
 * inventory, menu and current screen are unchanged.
 */
package hu.belnevik.futurepreservation.client.smithing;

import com.google.gson.GsonBuilder;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.LegacySmithingMenu;
import hu.belnevik.futurepreservation.client.LegacySmithingScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fc;

public final class SmithingRenderGeometryChecks {
    private SmithingRenderGeometryChecks() {
    }

    /**
     * Must run on the client thread with a level and player; otherwise the first check fails and
     * the fixture aborts into the error path.
     */
    public static void runClient(Minecraft minecraft) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        ArrayList<String> errors = new ArrayList<>();
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        // Captured before the try so the finally block can compare against it even after an
        // exception.
        AbstractContainerMenu originalMenu = minecraft.player == null ? null : minecraft.player.containerMenu;
        Screen originalScreen = minecraft.gui.screen();
        try {
            checks.put("native_client_thread_and_world", minecraft.isSameThread() && minecraft.level != null && minecraft.player != null);
            // Throwing skips every later check; the catch records the error and the finally block
            // still runs.
            if (!Boolean.TRUE.equals(checks.get("native_client_thread_and_world"))) throw new IllegalStateException("Native client world/thread unavailable");
            Inventory inventory = minecraft.player.getInventory();
            ArrayList<ItemStack> inventorySnapshot = new ArrayList<>();
            // Stacks are copied so the later comparison is not made against the same mutable
            // objects.
            for (int i = 0; i < inventory.getContainerSize(); i++) inventorySnapshot.add(inventory.getItem(i).copy());
            // Slots 0 and 1 hold the two inputs; slot 2, the output, stays empty.
            SimpleContainer banks = new SimpleContainer(3);
            banks.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
            banks.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot")));
            LegacySmithingMenu menu = new LegacySmithingMenu(17_302, inventory, banks);
            Component title = Component.literal("Independent native smithing geometry QA");
            // orElseThrow raises if no factory is registered for the menu type, and that lands in
            // the catch.
            Screen screen = MenuScreens.getScreenFactory(FuturePreservation.SMITHING_MENU.get(), minecraft, menu.containerId, title)
                    .orElseThrow().create(menu, inventory, title);
            checks.put("actual_registered_screen_factory", screen instanceof LegacySmithingScreen);
            if (!(screen instanceof LegacySmithingScreen legacy)) throw new IllegalStateException("Original registered smithing screen unavailable");
            // With an 854x480 screen and a 176x166 image, the origin works out to left (854-176)/2
            // = 339 and top (480-166)/2 = 157.
            legacy.init(854, 480);
            // 39 slots are 3 container slots plus the 36 player inventory slots.
            boolean bindings = menu.slots.size() == 39 && legacy.getXSize() == 176 && legacy.getYSize() == 166;
            // Compared by reference: the first three slots must point at banks, all others at the
            // player inventory.
            for (int i = 0; i < menu.slots.size(); i++) bindings &= menu.getSlot(i).container == (i < 3 ? banks : inventory);
            checks.put("original_three_bank_plus_36_inventory_bindings", bindings);
            checks.put("original_output_slot_rejects_placement", !menu.getSlot(2).mayPlace(new ItemStack(Items.DIAMOND)));
            GuiRenderState raw = new GuiRenderState();
            // A fresh render state ensures only this screen's elements are counted.
            GuiGraphicsExtractor ordinary = new GuiGraphicsExtractor(minecraft, raw, 0, 0);
            legacy.extractRenderStateWithTooltipAndSubtitles(ordinary, 0, 0, .5F);
            ArrayList<ColoredRectangleRenderState> rectangles = new ArrayList<>();
            // Index 0 counts items, 1 texts, and 2 every element in all traverse ranges.
            int[] counts = new int[3];
            raw.forEachItem(item -> counts[0]++);
            raw.forEachText(text -> counts[1]++);
            raw.forEachElement(element -> {
                counts[2]++;
                if (element instanceof ColoredRectangleRenderState r) rectangles.add(r);
            }, GuiRenderState.TraverseRange.ALL);
            int left = legacy.getGuiLeft(), top = legacy.getGuiTop();
            long backgroundCount = rectangles.stream().filter(r -> matchesNativeFill(r, left, top, left + 176, top + 166,
                    0xFFC6C6C6, RenderPipelines.GUI)).count();
            checks.put("one_exact_native_fill_background_176x166", backgroundCount == 1);
            ArrayList<Map<String, Object>> slots = new ArrayList<>();
            for (int i = 0; i < menu.slots.size(); i++) {
                Slot slot = menu.getSlot(i);
                // For a slot at (8, 84) this gives x0 = 339+8-1 = 346, y0 = 157+84-1 = 240, x1 =
                // 364, y1 = 258, the square the screen fills.
                int x0 = left + slot.x - 1, y0 = top + slot.y - 1, x1 = x0 + 18, y1 = y0 + 18;
                long count = rectangles.stream().filter(r -> matchesNativeFill(r, x0, y0, x1, y1, 0xFF777777, RenderPipelines.GUI)).count();
                checks.put("one_exact_native_fill_slot_" + i, count == 1);
                // The native keys put the max corner in x0/y0, mirroring matchesNativeFill. Map.of
                // accepts at most ten pairs, and this call already uses ten, so another key needs
                // a different builder.
                slots.add(Map.of("slot", i, "canonical_x", x0, "canonical_y", y0, "width", 18, "height", 18,
                        "expected_native_x0", x1, "expected_native_y0", y1, "expected_native_x1", x0,
                        "expected_native_y1", y0, "matching_rectangles", count));
            }
            checks.put("two_native_input_items_extracted", counts[0] >= 2);
            // Expects at least the "+" and "→" glyphs plus the title and inventory labels.
            checks.put("operators_and_title_inventory_labels_extracted", counts[1] >= 4);
            ArrayList<Map<String, Object>> actualRectangles = new ArrayList<>();
            for (ColoredRectangleRenderState r : rectangles) {
                LinkedHashMap<String, Object> item = new LinkedHashMap<>();
                item.put("native_raw_x0", r.x0());
                item.put("native_raw_y0", r.y0());
                item.put("native_raw_x1", r.x1());
                item.put("native_raw_y1", r.y1());
                // Colours are recorded as 8-digit hex ARGB.
                item.put("col1", String.format("%08x", r.col1()));
                item.put("col2", String.format("%08x", r.col2()));
                item.put("gui_pipeline", r.pipeline() == RenderPipelines.GUI);
                item.put("pose", List.of(r.pose().m00(), r.pose().m01(), r.pose().m10(), r.pose().m11(), r.pose().m20(), r.pose().m21()));
                // Bounds may be null, so they are only recorded when present.
                if (r.bounds() != null) item.put("bounds", List.of(r.bounds().left(), r.bounds().top(), r.bounds().width(), r.bounds().height()));
                actualRectangles.add(item);
            }
            // The size is compared first so the loop below never reads past the inventory.
            boolean untouched = inventorySnapshot.size() == inventory.getContainerSize();
            for (int i = 0; i < inventorySnapshot.size(); i++) untouched &= ItemStack.matches(inventorySnapshot.get(i), inventory.getItem(i));
            checks.put("original_inventory_untouched", untouched);
            checks.put("original_menu_and_screen_untouched", minecraft.player.containerMenu == originalMenu && minecraft.gui.screen() == originalScreen);
            details.put("native_frame_entrypoint", "Screen.extractRenderStateWithTooltipAndSubtitles");
            details.put("native_fill_winding", "x0=maxX, y0=maxY, x1=minX, y1=minY; bounds canonicalized by ScreenRectangle.transformMaxBounds");
            details.put("render_items", counts[0]);
            details.put("render_texts", counts[1]);
            details.put("render_elements", counts[2]);
            details.put("matching_backgrounds", backgroundCount);
            details.put("slots", slots);
            details.put("actual_native_rectangles", actualRectangles);
        } catch (Throwable throwable) {
            errors.add(throwable.toString());
            checks.put("fixture_completed_without_exception", false);
        } finally {
            checks.put("original_menu_reference_unchanged", minecraft.player != null && minecraft.player.containerMenu == originalMenu);
            checks.put("original_screen_reference_unchanged", minecraft.gui.screen() == originalScreen);
        }
        // Every false check is also echoed as an error, so any false check shows up in the errors
        // list.
        for (var check : checks.entrySet()) if (!check.getValue()) errors.add(check.getKey() + ": false");
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", details);
        report.put("passed", !checks.isEmpty() && !checks.containsValue(false) && errors.isEmpty());
        report.put("frozen_production_and_original_helper_modified", false);
        // Constant flags; the report never claims pixel-level acceptance.
        report.put("gpu_framebuffer_visually_accepted", false);
        try {
            Path out = Path.of("qa/legacy-preservation-future-smithing-geometry.json");
            Files.createDirectories(out.getParent());
            Files.writeString(out, new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            // Write failures propagate to the caller as an unchecked exception.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Matches only a rectangle stored max corner first (x0/y0 = max, x1/y1 = min), in one solid
     * colour on the given pipeline, under an identity pose, and with bounds equal to the
     * min-corner rectangle. For the background, that means minX 339, minY 157, maxX 515, maxY 323,
     * and bounds of width 176 and height 166.
     */
    public static boolean matchesNativeFill(ColoredRectangleRenderState r, int minX, int minY, int maxX, int maxY,
                                            int color, RenderPipeline pipeline) {
        Matrix3x2fc p = r.pose();
        ScreenRectangle bounds = r.bounds();
        return r.pipeline() == pipeline && r.x0() == maxX && r.y0() == maxY && r.x1() == minX && r.y1() == minY
                && r.col1() == color && r.col2() == color && p.m00() == 1 && p.m11() == 1 && p.m01() == 0 && p.m10() == 0
                && p.m20() == 0 && p.m21() == 0 && bounds != null && bounds.left() == minX && bounds.top() == minY
                && bounds.width() == maxX - minX && bounds.height() == maxY - minY;
    }
}
