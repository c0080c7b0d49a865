/*
 * Gathers render diagnostics for the guide book screen. begin resets all counters and checks that
 * the book and filler textures are unchanged: it compares resource bytes, GPU texture sizes and
 * decoded parchment pixels. capture is then called once per drawn frame with the book's top-left
 * corner and the layout rectangles. It reads the queued GUI render state through reflection,
 * validates the book quad, filler quads and text colors, and adds to shared counters. checks and
 * details read those counters afterwards, so begin must run first, and reflection fields it sets
 * are used by capture.
 */
package hu.belnevik.legacyguide.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.resources.Identifier;

public final class GuideBookRenderChecks {
    private static final Identifier BOOK = Identifier.parse("legacy_tf_guide:textures/gui/book_green.png");
    private static final Identifier FILLER = Identifier.parse("legacy_tf_guide:textures/gui/page_filler.png");
    /**
     * Problems in first-seen order; identical messages collapse, and issue stops adding after 100
     * distinct entries.
     */
    private static final Set<String> issues = new LinkedHashSet<>();
    private static final Map<String, Object> details = new LinkedHashMap<>();

    /**
     * Counters for captured frames, validated book quads, validated filler quads and in-book text
     * states; checks compares them.
     */
    private static int frames;
    private static int books;
    private static int fillers;
    private static int texts;
    /**
     * Becomes true only if every texture check in begin passes.
     */
    private static boolean sourceTextures;

    /**
     * Private fields of GuiGraphicsExtractor and GuiTextRenderState, made accessible in begin and
     * read in capture.
     */
    private static Field stateField;
    private static Field textColor;
    private static Field textX;
    private static Field textY;

    private static void issue(String message) {
        if (issues.size() < 100) {
            issues.add(message);
        }
    }

    /**
     * All state is reset before setup, so a new begin discards results from earlier captures.
     */
    public static void begin() {
        issues.clear();
        details.clear();
        frames = 0;
        books = 0;
        fillers = 0;
        texts = 0;
        sourceTextures = false;

        try {
            stateField = GuiGraphicsExtractor.class.getDeclaredField("guiRenderState");
            stateField.setAccessible(true);
            textColor = GuiTextRenderState.class.getDeclaredField("color");
            textX = GuiTextRenderState.class.getDeclaredField("x");
            textY = GuiTextRenderState.class.getDeclaredField("y");
            for (Field field : List.of(textColor, textX, textY)) {
                field.setAccessible(true);
            }

            Minecraft client = Minecraft.getInstance();
            List<Map<String, Object>> textures = new ArrayList<>();

            // For each texture, the resource bytes must hash to a fixed SHA-256 value. The
            // resident GPU view must be open and have level-0 size 512x256 for the book or 128x128
            // for the filler. The decoded PNG must match that size.
            for (Identifier texture : List.of(BOOK, FILLER)) {
                byte[] active;
                try (var stream = client.getResourceManager().getResource(texture).orElseThrow().open()) {
                    active = stream.readAllBytes();
                }
                // Hex digest of the bytes served by the active resource manager, so a resource
                // pack replacing the file fails here.
                String activeSha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(active));
                String expected = texture.equals(BOOK)
                        ? "54004a1eb30db41daa7a313c4c472da29e68bd0fb097530614cf71b3f44caa04"
                        : "feb9be8233a3551b24676e6643d82b41d0a31befb897c70bfa9e48d8ba3e9330";
                if (!activeSha.equals(expected)) {
                    throw new IllegalStateException("Active ResourceManager texture differs from original: " + texture);
                }

                GpuTextureView view = client.getTextureManager().getTexture(texture).getTextureView();
                int width = texture.equals(BOOK) ? 512 : 128;
                int height = texture.equals(BOOK) ? 256 : 128;
                if (view == null || view.isClosed() || view.getWidth(0) != width || view.getHeight(0) != height) {
                    throw new IllegalStateException("Resident GPU texture size mismatch: " + texture);
                }

                try (NativeImage decoded = NativeImage.read(active)) {
                    if (decoded.getWidth() != width || decoded.getHeight() != height) {
                        throw new IllegalStateException("Decoded PNG size mismatch");
                    }
                    if (texture.equals(BOOK)) {
                        int checked = 0;
                        // Both parchment page areas must be fully opaque and light
                        for (int pageX : new int[] {16, 140}) {
                            for (int x = pageX; x < pageX + 116; x++) {
                                for (int y = 10; y < 160; y++) {
                                    int pixel = decoded.getPixel(x, y);
                                    // The lightness test takes the minimum of the three color
                                    // channels, so it does not depend on their order. A pixel
                                    // passes only if fully opaque with every channel at least 208.
                                    int alpha = pixel >>> 24 & 255;
                                    int minimumRgb = Math.min(pixel >>> 16 & 255, Math.min(pixel >>> 8 & 255, pixel & 255));
                                    if (alpha != 255 || minimumRgb < 208) {
                                        throw new IllegalStateException("Authored parchment pixel is not opaque/light at " + x + "," + y);
                                    }
                                    checked++;
                                }
                            }
                        }
                        details.put("opaque_light_parchment_pixels", checked);
                    }
                }

                Map<String, Object> textureInfo = new LinkedHashMap<>();
                textureInfo.put("texture", texture.toString());
                textureInfo.put("active_resource_sha256", activeSha);
                textureInfo.put("native_gpu_width", view.getWidth(0));
                textureInfo.put("native_gpu_height", view.getHeight(0));
                textures.add(textureInfo);
            }

            details.put("active_original_texture_resources", textures);
            sourceTextures = true;
        } catch (Throwable error) {
            issue("texture/reflection setup: " + error);
        }
    }

    /**
     * Float UVs are compared within one millionth rather than exactly.
     */
    private static boolean near(float actual, float expected) {
        return Math.abs(actual - expected) < 0.000001F;
    }

    /**
     * Snapshot of a quad's corners, UVs, color, pipeline and clip bounds, used in issue messages
     * and details.
     */
    private static Map<String, Object> record(BlitRenderState blit) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("xyxy", List.of(blit.x0(), blit.y0(), blit.x1(), blit.y1()));
        result.put("u0u1v0v1", List.of(blit.u0(), blit.u1(), blit.v0(), blit.v1()));
        result.put("color_argb", blit.color());
        result.put("native_pipeline_gui_textured", blit.pipeline() == RenderPipelines.GUI_TEXTURED);
        result.put("native_bounds", List.of(blit.bounds().left(), blit.bounds().top(), blit.bounds().width(), blit.bounds().height()));
        return result;
    }

    /**
     * A quad passes when it uses the textured GUI pipeline, has opaque white tint, and covers
     * exactly x to x+width and y to y+height. Its UVs must run from 0 to u1 and v1, and its bounds
     * must equal that same rectangle. The last quad seen per name is recorded whether it passes or
     * not.
     */
    private static void validate(BlitRenderState blit, int x, int y, int width, int height, float u1, float v1, String name) {
        if (blit.pipeline() != RenderPipelines.GUI_TEXTURED
                || blit.color() != 0xFFFFFFFF
                || blit.x0() != x
                || blit.y0() != y
                || blit.x1() != x + width
                || blit.y1() != y + height
                || !near(blit.u0(), 0.0F) || !near(blit.u1(), u1)
                || !near(blit.v0(), 0.0F) || !near(blit.v1(), v1)
                || blit.bounds().left() != x || blit.bounds().top() != y || blit.bounds().width() != width || blit.bounds().height() != height) {
            issue("Native " + name + " BlitRenderState differs: " + record(blit));
        }
        details.put("last_native_" + name + "_quad", record(blit));
    }

    /**
     * Runs once per frame after the screen has queued its elements; x and y are the book's
     * top-left in GUI coordinates.
     */
    public static void capture(GuiGraphicsExtractor graphics, int x, int y, List<GuideScreen.LayoutRect> rectangles) {
        frames++;
        try {
            Minecraft client = Minecraft.getInstance();
            GpuTextureView book = client.getTextureManager().getTexture(BOOK).getTextureView();
            GpuTextureView filler = client.getTextureManager().getTexture(FILLER).getTextureView();
            GuiRenderState state = (GuiRenderState) stateField.get(graphics);

            List<BlitRenderState> bookBlits = new ArrayList<>();
            List<BlitRenderState> fillerBlits = new ArrayList<>();
            // Blits are matched to the two textures by identity of the texture view, across every
            // layer of the render state.
            state.forEachElement(element -> {
                if (element instanceof BlitRenderState blit) {
                    if (blit.textureSetup().texure0() == book) {
                        bookBlits.add(blit);
                    }
                    if (blit.textureSetup().texure0() == filler) {
                        fillerBlits.add(blit);
                    }
                }
            }, GuiRenderState.TraverseRange.ALL);

            // books increases only when exactly one book quad is queued, even if validate then
            // logs a mismatch; checks needs books to equal frames.
            if (bookBlits.size() != 1) {
                issue("Expected exactly one original native book quad, got " + bookBlits.size());
            } else {
                // The book quad is 272x180 taken from a 512x256 texture, so u1 = 272/512 = 0.53125
                // and v1 = 180/256 = 0.703125.
                validate(bookBlits.getFirst(), x, y, 272, 180, 0.53125F, 0.703125F, "book");
                books++;
            }

            // Only layout rectangles whose owner starts with "filler." are expected to have a
            // filler quad.
            List<GuideScreen.LayoutRect> expectedFillers = rectangles.stream()
                    .filter(rectangle -> rectangle.owner().startsWith("filler.")).toList();
            if (fillerBlits.size() != expectedFillers.size()) {
                issue("Native filler count differs: " + fillerBlits.size() + " vs " + expectedFillers.size());
            }
            for (GuideScreen.LayoutRect rectangle : expectedFillers) {
                // Matching is by top-left corner only; the first blit at that corner is taken.
                var match = fillerBlits.stream().filter(blit -> blit.x0() == rectangle.x() && blit.y0() == rectangle.y()).findFirst();
                if (match.isEmpty()) {
                    issue("Missing native filler at " + rectangle);
                } else {
                    // Each filler draws the whole 128x128 texture, UV 0 to 1, scaled into a 96x96
                    // box.
                    validate(match.get(), rectangle.x(), rectangle.y(), 96, 96, 1.0F, 1.0F, "filler");
                    fillers++;
                }
            }

            state.forEachText(text -> {
                try {
                    int textQuadX = textX.getInt(text);
                    int textQuadY = textY.getInt(text);
                    // Only text whose anchor lies inside the 272x180 book rectangle is counted,
                    // and its color's top byte must be 255.
                    if (textQuadX >= x && textQuadX < x + 272 && textQuadY >= y && textQuadY < y + 180) {
                        texts++;
                        if ((textColor.getInt(text) >>> 24) != 255) {
                            issue("Nonopaque native book text color: " + Integer.toHexString(textColor.getInt(text)));
                        }
                    }
                } catch (Throwable error) {
                    // A read failure on one text state is logged and the remaining texts are still
                    // checked.
                    issue("Native text state read: " + error);
                }
            });

            details.put("book_gui_rect", List.of(x, y, 272, 180));
            details.put("gui_scale", client.getWindow().getGuiScale());
            details.put("gui_window", List.of(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight()));
        } catch (Throwable error) {
            issue("Native queued state read: " + error);
        }
    }

    /**
     * Every check except the first also needs the issue set to be empty, so any issue from any
     * frame fails all three.
     */
    public static Map<String, Boolean> checks() {
        Map<String, Boolean> checks = new LinkedHashMap<>();
        checks.put("active_original_texture_bytes_nativeimage_opaque_parchment_and_resident_gpu_dimensions", sourceTextures);
        checks.put("every_captured_native_book_quad_has_exact_bounds_uv_pipeline_and_opaque_color",
                frames > 0 && books == frames && issues.isEmpty());
        checks.put("actual_native_full_image_fillers_are_queued_and_validated", fillers > 0 && issues.isEmpty());
        checks.put("actual_native_book_text_render_state_is_fully_opaque", texts > 0 && issues.isEmpty());
        return checks;
    }

    public static Map<String, Object> details() {
        Map<String, Object> result = new LinkedHashMap<>(details);
        result.put("captured_render_frames", frames);
        result.put("actual_native_book_quads", books);
        result.put("actual_native_filler_quads", fillers);
        result.put("actual_native_book_text_states", texts);
        // The issue set is stored as is, not copied.
        result.put("issues", issues);
        result.put("pixel_acceptance", "Separate required screenshot pixel gate plus manual review; a queued quad alone is not final visual acceptance.");
        return result;
    }

    private GuideBookRenderChecks() {
    }
}
