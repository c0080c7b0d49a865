/*
 * Draws a two-page book screen from JSON catalog data. With no entry open it shows an index of
 * categories and entries; otherwise it shows the open entry's pages, split into sheets and laid
 * out two per spread. Every frame, extractContents rebuilds the clickable hit list and the layout
 * rectangles, so mouseClicked only acts on regions drawn in the latest frame. plan wraps each
 * page's markup at 116 pixels and cuts it into sheets sized by metrics, and drawSheet places the
 * same pieces. Footer buttons, keys, scrolling and links all share the navigation fields, which
 * are clamped on the next render.
 */
package hu.belnevik.legacyguide.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hu.belnevik.legacyguide.GuideCatalog;
import hu.belnevik.legacyguide.GuideEggIcons;
import hu.belnevik.legacyguide.GuideMarkup;
import hu.belnevik.legacyguide.GuideMenu;
import hu.belnevik.legacyguide.GuideMod;
import hu.belnevik.legacyguide.GuideProgress;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Registered on the client event bus so that setup runs during client setup.
 */
@Mod.EventBusSubscriber(modid = "legacy_tf_guide", value = Dist.CLIENT)
public final class GuideScreen extends AbstractContainerScreen<GuideMenu> {
  private static final Identifier BOOK =
      Identifier.parse("legacy_tf_guide:textures/gui/book_green.png");
  private static final Identifier FILLER =
      Identifier.parse("legacy_tf_guide:textures/gui/page_filler.png");
  private static final int INK = 0xFF383028;
  private static final int LINK = 0xFF325B27;
  /**
   * A clickable screen region and its action; the list of these is rebuilt each frame and only
   * read by mouseClicked.
   */
  private record Hit(int x, int y, int width, int height, Runnable click) {}
  /** One rendered page side: a slice of a source page's wrapped lines. */
  public record Sheet(JsonObject source, List<FormattedCharSequence> lines, int textY,
      boolean first, boolean locked) {}
  /**
   * page is 0 for the left page, 1 for the right page, -1 for the footer and -2 for the search
   * bar; layoutIssues picks the bounds to check from this value, and kind is TEXT, CONTROL or
   * IMAGE.
   */
  public record LayoutRect(String kind, String owner, int page,
      int x, int y, int width, int height) {}
  /**
   * All vertical values are offsets from the page's top y, so planning and drawing share them
   * without knowing screen coordinates.
   */
  private record LayoutMetrics(int visualY, int visualHeight, int textY,
      int gridWidth, int gridHeight, int controlsY, boolean controlsTwoRows) {}
  /**
   * Snapshot of the last rendered frame (keys of drawn pages, rectangles, entry, spread, index
   * mode), exposed through the layout accessors for checks.
   */
  private final Set<String> layoutPages = new LinkedHashSet<>();
  private final List<LayoutRect> layoutRects = new ArrayList<>();
  private long layoutSerial;
  private String layoutEntry = "";
  private int layoutSpread;
  private boolean layoutIndex;
  private final List<Hit> hits = new ArrayList<>();
  /**
   * Entity previews cached by id and never evicted; computeIfAbsent stores nothing when the
   * factory returns null, so unresolved ids are retried on each call.
   */
  private final Map<String, LivingEntity> entities = new HashMap<>();

  private EditBox search;
  private String category = "";
  private String entry = "";
  private int spread;
  private int indexPage;
  /**
   * One layer index shared by every multiblock page; multiblock wraps it into range before each
   * draw.
   */
  private int layer;
  /**
   * Stack of previously open entry ids, pushed by openEntry and the home button and popped by
   * back.
   */
  private final Deque<String> history = new ArrayDeque<>();
  private boolean qaAuthored;
  /**
   * Static counters and id sets that only ever grow here, recording which illustrations were
   * actually drawn.
   */
  public static int bookFrames;
  public static int entityFrames;
  public static int galleryFrames;
  public static int multiblockFrames;
  public static final Set<String> itemIllustrations = new HashSet<>();
  public static final Set<String> entityIllustrations = new HashSet<>();
  public static final Set<String> galleryIllustrations = new HashSet<>();
  public static final Set<String> multiblockIllustrations = new HashSet<>();
  public GuideScreen(GuideMenu menu, Inventory inventory, Component title) {
    // Image size 272x180 matches the book texture region blitted in extractBackground.
    super(menu, inventory, title, 272, 180);
  }

  @SubscribeEvent
  public static void setup(FMLClientSetupEvent event) {
    // The menu-screen factory is registered through enqueueWork rather than directly inside the
    // event handler.
    event.enqueueWork(
        () ->
            MenuScreens.register(
                GuideMod.MENU.get(),
                (menu, inventory, title) -> new GuideScreen(menu, inventory, title)));

    // Runs the client check hook after every client tick, independent of whether this screen is
    // open. With the QA property set, the first guide screen opened starts the client checks.
    boolean[] qaStarted = {!Boolean.getBoolean("hexxit26.legacy_preservation.qa")};
    TickEvent.ClientTickEvent.Post.BUS.addListener(post -> {
      if (!qaStarted[0] && Minecraft.getInstance().gui.screen() instanceof GuideScreen) {
        qaStarted[0] = true;
        GuideClientChecks.runClient();
      }
      GuideClientChecks.tick();
    });
  }

  @Override
  protected void init() {
    super.init();
    // The search box sits 22 pixels above the book; layoutIssues checks it against a 272x18 band
    // at that height.
    search = new EditBox(font, leftPos + 10, topPos - 22, 252, 18,
        Component.literal("Search the logbook"));
    search.setMaxLength(100);
    // Any edit closes the open entry without pushing history and returns the index to its first
    // page, because the index list is filtered by this text.
    search.setResponder(value -> {
      entry = "";
      indexPage = 0;
    });
    addRenderableWidget(search);
  }

  /**
   * Draws nothing, so no labels appear on top of the book.
   */
  protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {}

  @Override
  public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractBackground(graphics, mouseX, mouseY, partialTick);
    // Copies the 272x180 region at the texture origin from a 512x256 sheet onto the book position.
    graphics.blit(
        RenderPipelines.GUI_TEXTURED,
        BOOK,
        leftPos,
        topPos,
        0.0F,
        0.0F,
        imageWidth,
        imageHeight,
        272,
        180,
        512,
        256);
    bookFrames++;
  }

  @Override
  public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractContents(graphics, mouseX, mouseY, partialTick);
    // Hits and rectangles from the previous frame are dropped first, so only what this frame draws
    // can be clicked or checked.
    hits.clear();
    layoutRects.clear();
    layoutPages.clear();
    layoutEntry = entry;
    layoutIndex = entry.isBlank();
    // Recorded explicitly because the search widget is drawn by the superclass, not through rect.
    rect("CONTROL", "search", -2, leftPos + 10, topPos - 22, 252, 18);
    if (entry.isBlank()) {
      index(graphics, mouseX, mouseY);
    } else {
      pages(graphics, mouseX, mouseY);
    }
    // Home pushes the open entry so that back or previous can return to it.
    button(graphics, "⌂", leftPos + 128, topPos + 162, "footer.home", -1, () -> {
      if (!entry.isBlank()) {
        history.push(entry);
      }
      entry = "";
      spread = 0;
    });
    // Previous turns a spread back inside an entry and an index page back on the index; otherwise
    // it calls back, which reopens the last history entry even from index page 0.
    button(graphics, "‹", leftPos + 14, topPos + 162, "footer.previous", -1, () -> {
      if (!entry.isBlank() && spread > 0) {
        spread--;
      } else if (entry.isBlank() && indexPage > 0) {
        indexPage--;
      } else {
        back();
      }
    });
    // Next increments without an upper bound; index and pages clamp the value on the next frame.
    button(graphics, "›", leftPos + 248, topPos + 162, "footer.next", -1, () -> {
      if (entry.isBlank()) {
        indexPage++;
      } else {
        spread++;
      }
    });
    // Recorded after pages has clamped spread, so it reflects the spread actually drawn.
    layoutSpread = spread;
    layoutSerial++;
    // The full rectangle snapshot is captured only when the check hook asks for render state.
    if (GuideClientChecks.collectRenderState()) {
      GuideBookRenderChecks.capture(graphics, leftPos, topPos, layoutSnapshot());
    }
  }

  private void rect(String kind, String owner, int page, int x, int y, int width, int height) {
    // Zero-sized rectangles, such as text with width 0, are not recorded, so they never count as
    // overlaps.
    if (width <= 0 || height <= 0) {
      return;
    }
    layoutRects.add(new LayoutRect(kind, owner, page, x, y, width, height));
  }

  private void text(GuiGraphicsExtractor graphics, FormattedCharSequence value, int x, int y,
      int color, String owner, int page) {
    graphics.text(font, value, x, y, color, false);
    rect("TEXT", owner, page, x, y, font.width(value), font.lineHeight);
  }

  private void text(GuiGraphicsExtractor graphics, String value, int x, int y, int color,
      String owner, int page) {
    text(graphics, Component.literal(value).getVisualOrderText(), x, y, color, owner, page);
  }

  /**
   * The hit box is padded by 2 pixels on every side, with a minimum width of 12; for example a
   * label 6 wide gets a 12-wide box starting at x-2. The CONTROL and TEXT rectangles share an
   * owner, so layoutIssues treats them as a label pair rather than an overlap.
   */
  private void button(GuiGraphicsExtractor graphics, String label, int x, int y, String owner,
      int page, Runnable action) {
    graphics.text(font, label, x, y, LINK, false);
    int width = Math.max(12, font.width(label) + 4);
    hits.add(new Hit(x - 2, y - 2, width, font.lineHeight + 4, action));
    rect("CONTROL", owner, page, x - 2, y - 2, width, font.lineHeight + 4);
    rect("TEXT", owner, page, x, y, font.width(label), font.lineHeight);
  }

  /**
   * Truncates to a prefix that fits before an ellipsis; with maximum 92 the prefix gets 92 minus
   * the ellipsis width, so the result stays within 92.
   */
  private String fit(String value, int maximum) {
    return font.width(value) <= maximum
        ? value
        : font.plainSubstrByWidth(value, Math.max(0, maximum - font.width("…"))) + "…";
  }

  private void index(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    List<FormattedCharSequence> heading =
        font.split(Component.translatable("container.legacy_tf_guide.book"), 116);
    for (int i = 0; i < heading.size(); i++) {
      FormattedCharSequence line = heading.get(i);
      // Centers each heading line inside the 116-wide left page, which starts at leftPos+16.
      int centeredX = leftPos + 16 + (116 - font.width(line)) / 2;
      text(graphics, line, centeredX, topPos + 12 + i * font.lineHeight, INK,
          "index.title." + i, 0);
    }
    int categoryRow = 0;
    // Categories start at least 31 pixels down, or 2 pixels below the heading; with a 9-pixel line
    // height and two heading lines that is 12+18+2 = 32.
    int categoryTop = Math.max(31, 12 + heading.size() * font.lineHeight + 2);
    // Sorted by sortnum, with 0 when it is missing; the sort of an ordered stream is stable, so
    // ties keep the catalog's key order.
    for (String key : GuideCatalog.CATEGORIES.keySet().stream()
        .sorted(Comparator.comparingInt(id -> {
          JsonObject data = GuideCatalog.CATEGORIES.getAsJsonObject(id);
          return data.has("sortnum") ? data.get("sortnum").getAsInt() : 0;
        }))
        .toList()) {
      JsonObject category = GuideCatalog.CATEGORIES.getAsJsonObject(key);
      // Categories whose flag fails are skipped before the row counter advances, so shown rows
      // stay contiguous.
      if (!GuideCatalog.flag(GuideCatalog.text(category, "flag"))) {
        continue;
      }
      int y = topPos + categoryTop + categoryRow++ * 16;
      String owner = "index.category." + key;
      item(graphics, GuideCatalog.text(category, "icon"), leftPos + 16, y, mouseX, mouseY,
          owner, 0);
      // Choosing a category filters the entry list on the right page and restarts it at page 0.
      button(graphics, fit(GuideCatalog.text(category, "name"), 92), leftPos + 36, y + 4,
          owner, 0, () -> {
            this.category = key;
            indexPage = 0;
          });
      // The hover band covers the icon and the label across the left page's 16-pixel row.
      if (mouseX >= leftPos + 14 && mouseX < leftPos + 132 && mouseY >= y && mouseY < y + 16) {
        graphics.setTooltipForNextFrame(font,
            GuideMarkup.parse(
                GuideCatalog.text(category, "name") + "$(br2)" + GuideCatalog.text(category, "description")),
            mouseX, mouseY);
      }
    }

    // Entries are filtered by the selected category and the search text, then by their flag.
    List<String> entries =
        GuideCatalog.entries(category, search.getValue()).stream()
            .filter(id -> GuideCatalog.flag(
                GuideCatalog.text(GuideCatalog.ENTRIES.getAsJsonObject(id), "flag")))
            .toList();
    // Nine entries per page: 0 entries give lastPage 0, and 19 entries give (19-1)/9 = 2, so three
    // pages.
    int lastPage = Math.max(0, (entries.size() - 1) / 9);
    // Pulls back any index page pushed out of range by the next button, keys, scrolling or a
    // filter change.
    indexPage = Math.clamp(indexPage, 0, lastPage);
    for (int i = indexPage * 9; i < Math.min(entries.size(), indexPage * 9 + 9); i++) {
      String id = entries.get(i);
      JsonObject data = GuideCatalog.ENTRIES.getAsJsonObject(id);
      // Visibility is decided by the entry data together with the menu's advancement-completion
      // predicate.
      boolean visible = GuideCatalog.visible(data, menu::done);
      String title = visible ? GuideCatalog.text(data, "name") : "???";
      int y = topPos + 18 + (i % 9) * 16;
      String owner = "index.entry." + id;
      if (visible) {
        item(graphics, GuideCatalog.text(data, "icon"), leftPos + 141, y - 2, mouseX, mouseY,
            owner, 1);
      }
      // Hidden entries still get a hit box showing "???", but clicking it does nothing.
      button(graphics, fit(title, 92), leftPos + 160, y, owner, 1, () -> {
        if (visible) {
          openEntry(id);
        }
      });
      if (mouseX >= leftPos + 140 && mouseX < leftPos + 256 && mouseY >= y - 2 && mouseY < y + 14) {
        graphics.setTooltipForNextFrame(Component.literal(visible
            ? title
            : "Discover more of the Twilight Forest to unlock this entry."), mouseX, mouseY);
      }
    }
    text(graphics, (indexPage + 1) + " / " + (lastPage + 1), leftPos + 188, topPos + 162, INK,
        "footer.page", -1);
  }

  /**
   * Reads the heading that planForLayout stores on its page copy, wrapped to the 116-pixel page
   * width.
   */
  private List<FormattedCharSequence> headings(JsonObject page) {
    String markup = GuideCatalog.text(page, "__guide_heading");
    return markup.isBlank()
        ? List.of()
        : font.split(GuideMarkup.parse(markup), 116);
  }

  /** Returns the page-local metrics for both heading-aware rendering and page planning. */
  private LayoutMetrics metrics(JsonObject page, boolean blueprintActive) {
    String type = GuideCatalog.text(page, "type");
    int heading = headings(page).size() * font.lineHeight;
    int visualY = 0;
    int illustrationHeight = 0;
    // Plain pages start their body at 24, or 6 pixels below a taller heading.
    int textY = Math.max(24, heading + 6);
    int gridWidth = 0;
    int gridHeight = 0;
    int controls = 0;
    boolean stacked = false;

    // Entities with passengers get an 80-pixel area to fit the rider; entity draws its mount 18
    // pixels lower to match.
    if (type.equals("entity")) {
      visualY = Math.max(12, heading + 4);
      illustrationHeight = GuideCatalog.text(page, "entity").contains("Passengers") ? 80 : 62;
      textY = Math.max(77, visualY + illustrationHeight + 6);
    } else if (type.contains("spotlight")) {
      visualY = Math.max(20, heading + 4);
      illustrationHeight = 16;
      textY = Math.max(44, visualY + illustrationHeight + 6);
    } else if (type.contains("gallery")) {
      // An empty item_list still splits into one element. Height is rows minus one times 18, plus
      // 16: if galleryColumns returned 4 for 8 items, that gives 2 rows and 34 pixels.
      int total = GuideCatalog.text(page, "item_list").split("\\|").length;
      int columns = GuideCatalog.galleryColumns(6, total);
      visualY = Math.max(16, heading + 4);
      illustrationHeight = ((total + columns - 1) / columns - 1) * 18 + 16;
      textY = Math.max(38, visualY + illustrationHeight + 6);
    } else if (type.equals("multiblock")) {
      // Grid size is the widest row and tallest layer across all layers, so the reserved space
      // stays the same whichever layer is shown.
      JsonArray pattern = page.getAsJsonObject("multiblock").getAsJsonArray("pattern");
      for (JsonElement layerValue : pattern) {
        JsonArray layer = layerValue.getAsJsonArray();
        gridHeight = Math.max(gridHeight, layer.size() * 16);
        for (JsonElement row : layer) {
          gridWidth = Math.max(gridWidth, row.getAsString().length() * 16);
        }
      }
      visualY = Math.max(16, heading + 4);
      illustrationHeight = gridHeight;
      controls = visualY + gridHeight + 4;
      // The label is measured with the layer count in both places, giving the widest form "Layer
      // N/N" for any current layer.
      String layerLabel = "Layer " + pattern.size() + "/" + pattern.size();
      String visualizeLabel = blueprintActive ? "Clear blueprint" : "Visualize";
      // The controls stack into two rows only when visualize is enabled and both buttons plus a
      // 4-pixel gap exceed 116 pixels.
      stacked = (!page.has("enable_visualize") || page.get("enable_visualize").getAsBoolean())
          && Math.max(12, font.width(layerLabel) + 4)
              + Math.max(12, font.width(visualizeLabel) + 4) + 4 > 116;
      // Example with a 9-pixel line and no heading: controls = 16+48+4 = 68, so one row gives
      // 68+13+5 = 86, raised to 102, and two rows give 68+26+4+5 = 103.
      textY = Math.max(102, controls + (stacked ? 2 : 1)
          * (font.lineHeight + 4) + (stacked ? 4 : 0) + 5);
    }
    return new LayoutMetrics(visualY, illustrationHeight, textY, gridWidth, gridHeight,
        controls, stacked);
  }

  /** Splits the entry's pages into sheets after native markup wrapping. */
  public List<Sheet> plan(String entry, Predicate<String> completed, boolean qaAllPages) {
    // The authored sweep flag widens planning like qaAllPages, and any active blueprint switches
    // the visualize label, which can change the stacked layout.
    return planForLayout(entry, completed,
        qaAllPages || qaAuthored, GuideBlueprint.activeCount() > 0);
  }

  /** Plans with explicit completion and blueprint state for layout checks. */
  public List<Sheet> planForLayout(String entry, Predicate<String> completed,
      boolean qaAllPages, boolean blueprintActive) {
    // An unknown entry gives an empty sheet list, which pages then shows as two filler images.
    JsonObject data = GuideCatalog.ENTRIES.getAsJsonObject(GuideCatalog.path(entry));
    List<Sheet> sheets = new ArrayList<>();
    if (data == null) {
      return sheets;
    }
    int sourceIndex = 0;
    for (JsonElement value : data.getAsJsonArray("pages")) {
      JsonObject page = value.getAsJsonObject();
      // The index counts every source page, including skipped ones, so page keys stay the same
      // whether or not flags hide pages.
      int index = sourceIndex++;
      if (qaAllPages || GuideCatalog.flag(GuideCatalog.text(page, "flag"))) {
        // Work is done on a copy, so the __guide properties added below never reach the shared
        // catalog objects.
        JsonObject render = page.deepCopy();
        // The heading falls back from title to name, and on the first source page to the entry's
        // own name.
        String itemHeading = GuideCatalog.text(render, "title");
        if (itemHeading.isBlank()) {
          itemHeading = GuideCatalog.text(render, "name");
        }
        if (itemHeading.isBlank() && index == 0) {
          itemHeading = GuideCatalog.text(data, "name");
        }
        render.addProperty("__guide_heading", itemHeading);
        render.addProperty("__guide_index", index);
        render.addProperty("__guide_key", GuideCatalog.path(entry) + "/" + index);
        render.addProperty("__guide_clear", blueprintActive);
        // A page is locked only when it names an advancement the predicate reports as not
        // completed; the body is then replaced by the locked notice.
        boolean hidden = !GuideCatalog.text(render, "advancement").isBlank()
            && !completed.test(GuideCatalog.text(render, "advancement"));
        String type = GuideCatalog.text(render, "type");
        String body = hidden
            ? "This page is locked until its discovery is complete."
            : GuideCatalog.text(render, "text");
        // For editable pages the first component supplies the body through GuideCatalog.revisable,
        // whether or not the page is locked.
        if (type.equals("twilightforest:editable")) {
          JsonArray components = GuideCatalog.components(render);
          if (!components.isEmpty()) {
            body = GuideCatalog.revisable(components.get(0).getAsJsonObject(), completed);
          }
        }
        List<FormattedCharSequence> lines =
            font.split(GuideMarkup.parse(body), 116);
        // A page with no text still yields one empty line, so every kept page produces at least
        // one sheet.
        if (lines.isEmpty()) {
          lines = List.of(FormattedCharSequence.EMPTY);
        }
        int cursor = 0;
        boolean first = true;
        while (cursor < lines.size()) {
          // The first sheet starts below the heading and illustration, and later sheets start at
          // 18. With a 9-pixel line, textY 24 gives (150-24)/9 = 14 lines, and entity textY 77
          // gives 8; at least one line always fits.
          int contentY = first ? metrics(render, blueprintActive).textY() : 18;
          int visible = Math.max(1, (150 - contentY) / font.lineHeight);
          int end = Math.min(lines.size(), cursor + visible);
          // subList is a view of lines, so it is copied before being kept in the sheet.
          sheets.add(new Sheet(render, List.copyOf(lines.subList(cursor, end)), contentY, first, hidden));
          cursor = end;
          first = false;
        }
      }
    }
    return sheets;
  }

  private void pages(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    List<Sheet> sheets = plan(entry, menu::done, false);
    // Two sheets per spread: 5 sheets give (5-1)/2 = 2, so three spreads, and 0 sheets give a
    // single empty spread.
    int maxSpread = Math.max(0, (sheets.size() - 1) / 2);
    spread = Math.clamp(spread, 0, maxSpread);
    for (int side = 0; side < 2; side++) {
      int pageIndex = spread * 2 + side;
      // A side with no sheet shows a 96x96 filler scaled from a 128x128 texture.
      if (pageIndex >= sheets.size()) {
        int x = leftPos + (side == 0 ? 26 : 150);
        int fillerY = topPos + 38;
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            FILLER,
            x,
            fillerY,
            0.0F,
            0.0F,
            96,
            96,
            128,
            128,
            128,
            128);
        rect("IMAGE", "filler." + side, side, x, fillerY, 96, 96);
        continue;
      }
      // The left page starts at x+16 and the right at x+140; both are 116 wide, matching the wrap
      // width.
      int pageX = leftPos + (side == 0 ? 16 : 140);
      drawSheet(graphics, sheets.get(pageIndex), pageX, topPos + 10, mouseX, mouseY, side);
    }
    text(graphics, (spread + 1) + " / " + (maxSpread + 1), leftPos + 190, topPos + 162, INK,
        "footer.page", -1);
  }

  private void drawSheet(GuiGraphicsExtractor graphics, Sheet sheet, int x, int y, int mouseX, int mouseY,
      int side) {
    JsonObject page = sheet.source();
    layoutPages.add(GuideCatalog.text(page, "__guide_key"));
    String type = GuideCatalog.text(page, "type");
    String owner = GuideCatalog.text(page, "__guide_key") + ".side" + side;
    // Metrics use the blueprint state stored during planning, so the illustration lines up with
    // the textY the sheet was cut for.
    LayoutMetrics metrics = metrics(page, page.get("__guide_clear").getAsBoolean());
    if (sheet.first()) {
      List<FormattedCharSequence> centeredHeading = headings(page);
      for (int line = 0; line < centeredHeading.size(); line++) {
        FormattedCharSequence heading = centeredHeading.get(line);
        text(graphics, heading, x + (116 - font.width(heading)) / 2,
            y + line * font.lineHeight, INK, owner + ".heading." + line, side);
      }
    }
    // Illustrations go only on the first sheet of an unlocked page.
    if (sheet.first() && !sheet.locked()) {
      String media = owner + ".visual";
      if (type.equals("entity")) {
        entity(graphics, GuideCatalog.text(page, "entity"), x, y + metrics.visualY(), mouseX, mouseY,
            media, side);
      }
      if (type.equals("spotlight") || type.equals("twilightforest:headed_spotlight")) {
        // x+50 centers a 16-pixel icon in the 116-pixel page: (116-16)/2 = 50.
        item(graphics, GuideCatalog.text(page, "item"), x + 50, y + metrics.visualY(),
            mouseX, mouseY, media, side);
      }
      if (type.equals("twilightforest:headed_spotlight2")) {
        // Icons at 38 and 62 span 38 to 78 with an 8-pixel gap, centered on 58, the page's middle.
        item(graphics, GuideCatalog.text(page, "item0"), x + 38, y + metrics.visualY(),
            mouseX, mouseY, media, side);
        item(graphics, GuideCatalog.text(page, "item1"), x + 62, y + metrics.visualY(),
            mouseX, mouseY, media, side);
      }
      if (type.contains("gallery")) {
        String[] items = GuideCatalog.text(page, "item_list").split("\\|");
        int columns = GuideCatalog.galleryColumns(6, items.length);
        for (int i = 0; i < items.length; i++) {
          // Gallery rows are 18 pixels apart; the horizontal place of each icon comes from
          // GuideCatalog.galleryX, shifted 5 pixels right.
          item(graphics, items[i], x + 5 + GuideCatalog.galleryX(i, items.length, columns),
              y + metrics.visualY() + (i / columns) * 18, mouseX, mouseY, media, side);
        }
        galleryFrames++;
        galleryIllustrations.add(GuideCatalog.text(page, "item_list"));
      }
      if (type.equals("multiblock")) {
        multiblock(graphics, page, x, y, metrics, mouseX, mouseY, owner, side);
        multiblockIllustrations.add(GuideCatalog.text(page, "name"));
      }
    }
    for (int line = 0; line < sheet.lines().size(); line++) {
      FormattedCharSequence value = sheet.lines().get(line);
      int lineY = y + sheet.textY() + line * font.lineHeight;
      String lineOwner = owner + ".line." + line;
      text(graphics, value, x, lineY, INK, lineOwner, side);
      // Each body line is scanned for link runs after it is drawn, so links get hit boxes over the
      // exact text.
      links(value, x, lineY, lineOwner, side);
    }
  }

  /**
   * One-element arrays let the visitor lambda update the running width, the start of the current
   * run and its target. Whenever the click target changes, the finished run becomes a link. For
   * example, in "see Foo now" with only Foo linked, the run for Foo is emitted when the space
   * after it is reached.
   */
  private void links(FormattedCharSequence value, int x, int y, String owner, int page) {
    int[] width = {0};
    int[] start = {0};
    String[] target = {""};
    value.accept((position, style, codePoint) -> {
      // Only run-command click events with the legacyguide: prefix count as links, and the prefix
      // is removed to leave the entry path.
      String current = style.getClickEvent() instanceof ClickEvent.RunCommand command
              && command.command().startsWith("legacyguide:")
          ? command.command().substring("legacyguide:".length())
          : "";
      if (!current.equals(target[0])) {
        // The very first change emits a zero-width or untargeted run, which link ignores.
        link(x + start[0], y, width[0] - start[0], target[0], owner, page);
        target[0] = current;
        start[0] = width[0];
      }
      // Width is measured per code point with its own style, so styled text such as bold advances
      // by its styled width.
      width[0] += font.width(
          Component.literal(new String(Character.toChars(codePoint))).setStyle(style));
      return true;
    });
    // Emits the run still open when the line ends.
    link(x + start[0], y, width[0] - start[0], target[0], owner, page);
  }

  private void link(int x, int y, int linkWidth, String path, String owner, int page) {
    // Plain text runs and empty runs produce no hit or rectangle.
    if (path.isBlank() || linkWidth <= 0) {
      return;
    }
    hits.add(new Hit(x, y, linkWidth, font.lineHeight, () -> openEntry(path)));
    rect("CONTROL", owner, page, x, y, linkWidth, font.lineHeight);
  }

  /**
   * Turns a catalog item string of the form id, optional :meta suffix, optional {nbt} into a
   * stack; any failure gives ItemStack.EMPTY, which callers draw as "?".
   */
  public ItemStack stack(String itemId) {
    String selected = itemId.split("\\{", 2)[0];
    int metadataSeparator = selected.lastIndexOf(':');
    int meta = -1;
    // The last colon counts as a metadata separator only when it comes after the first one:
    // "minecraft:wool:14" gives meta 14, while "minecraft:stone" keeps meta -1. A suffix that is
    // not a number stays in the id.
    if (metadataSeparator > selected.indexOf(':')) {
      try {
        meta = Integer.parseInt(selected.substring(metadataSeparator + 1));
        selected = selected.substring(0, metadataSeparator);
      } catch (NumberFormatException ignored) {}
    }
    // The id and meta are mapped by GuideProgress.normalizedItem, and anything missing from the
    // item registry is rejected.
    Identifier id = Identifier.tryParse(GuideProgress.normalizedItem(selected, meta));
    if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
      return ItemStack.EMPTY;
    }
    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
    // Spawn eggs need an EntityTag compound with an id in the nbt part; the entity id goes through
    // the entities alias table before lookup.
    if (selected.equals("minecraft:spawn_egg")) {
      if (!itemId.contains("EntityTag") || itemId.indexOf('{') < 0) {
        return ItemStack.EMPTY;
      }
      try {
        String entityId = TagParser.parseCompoundFully(itemId.substring(itemId.indexOf('{')))
            .getCompoundOrEmpty("EntityTag").getString("id").orElse("");
        if (entityId.isBlank()) {
          return ItemStack.EMPTY;
        }
        Identifier entityIdentifier = Identifier.tryParse(GuideCatalog.alias("entities", entityId));
        if (entityIdentifier == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entityIdentifier)) {
          return ItemStack.EMPTY;
        }
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(entityIdentifier);
        // Rejects any lookup whose returned type is registered under a different key than the one
        // requested.
        if (!BuiltInRegistries.ENTITY_TYPE.getKey(entityType).equals(entityIdentifier)) {
          return ItemStack.EMPTY;
        }
        stack = GuideEggIcons.resolve(entityId, entityType);
        if (stack.isEmpty()) {
          return ItemStack.EMPTY;
        }
      } catch (Exception ignored) {
        return ItemStack.EMPTY;
      }
    }
    // Plate ids naming that material get a material data component, but only when the component
    // type is registered.
    if (itemId.startsWith("tconstruct:large_plate") && itemId.contains("fierymetal")) {
      DataComponentType<Object> material = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE
          .getValue(Identifier.parse("forgeweave:material"));
      if (material != null) {
        stack.set(material, Identifier.parse("forgeweave:fiery"));
      }
    }
    return stack;
  }

  private void item(GuiGraphicsExtractor graphics, String id, int x, int y, int mouseX, int mouseY,
      String owner, int page) {
    // Every call records a 16x16 IMAGE rectangle, even for unresolved ids, so layout checks cover
    // the placeholder too.
    ItemStack stack = stack(id);
    if (!stack.isEmpty()) {
      itemIllustrations.add(id);
    }
    rect("IMAGE", owner, page, x, y, 16, 16);
    if (stack.isEmpty()) {
      // An unresolved id shows a "?" and a tooltip with the raw id string.
      graphics.text(font, "?", x + 4, y + 4, 0xFFAA3333, false);
      if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
        graphics.setTooltipForNextFrame(Component.literal(id), mouseX, mouseY);
      }
      return;
    }
    graphics.item(stack, x, y);
    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
      graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
    }
  }

  public LivingEntity preview(String id) {
    // Built once per id through GuideEntityPreview.create, which is given stack for any items it
    // needs.
    return entities.computeIfAbsent(id, entry -> GuideEntityPreview.create(entry, this::stack));
  }

  private void entity(GuiGraphicsExtractor graphics, String id, int x, int y, int mouseX, int mouseY,
      String owner, int page) {
    LivingEntity preview = preview(id);
    // A preview with passengers uses the taller 80-pixel area, matching the passenger-based height
    // chosen in metrics.
    boolean flex = preview != null && !preview.getPassengers().isEmpty();
    rect("IMAGE", owner, page, x, y, 116, flex ? 80 : 62);
    if (preview != null) {
      // Scale fits the bounding box into 58x102 and is clamped to 3 to 28; a box 1.8 tall and 0.6
      // wide gives min(32.2, 170), which is clamped to 28.
      int scale = (int) Math.max(3.0F, Math.min(28.0F, Math.min(
          58.0F / preview.getBbHeight(), 102.0F / preview.getBbWidth())));
      // With passengers the mount moves 18 pixels down, and each living passenger is drawn in the
      // top 47 pixels using the same scale.
      int mainY = flex ? y + 18 : y;
      InventoryScreen.extractEntityInInventoryFollowsMouse(
          graphics, x, mainY, x + 116, mainY + 62, scale, 0.0625F, mouseX, mouseY, preview);
      for (Entity passenger : preview.getPassengers()) {
        if (passenger instanceof LivingEntity living) {
          InventoryScreen.extractEntityInInventoryFollowsMouse(
              graphics, x, y, x + 116, y + 47, scale, 0.0625F, mouseX, mouseY, living);
        }
      }
      entityFrames++;
      entityIllustrations.add(id);
    } else {
      graphics.text(font, "?", x + 54, y + 20, 0xFFAA3333, false);
      if (mouseX >= x && mouseX < x + 116 && mouseY >= y && mouseY < y + 62) {
        graphics.setTooltipForNextFrame(Component.literal("Unresolved original entity: " + id),
            mouseX, mouseY);
      }
    }
  }

  private void multiblock(GuiGraphicsExtractor graphics, JsonObject page, int x, int y,
      LayoutMetrics metrics, int mouseX, int mouseY, String owner, int index) {
    JsonObject multiblock = page.getAsJsonObject("multiblock");
    JsonArray pattern = multiblock.getAsJsonArray("pattern");
    // floorMod wraps both overflow and negatives; for example layer 3 with three layers shows
    // layer 0.
    layer = Math.floorMod(layer, pattern.size());
    JsonArray pieces = pattern.get(layer).getAsJsonArray();
    JsonObject mapping = multiblock.getAsJsonObject("mapping");
    // Centers the grid using the widest row of any layer, so columns do not shift between layers.
    int gridX = x + (116 - metrics.gridWidth()) / 2;
    int gridY = y + metrics.visualY();
    for (int row = 0; row < pieces.size(); row++) {
      String line = pieces.get(row).getAsString();
      for (int column = 0; column < line.length(); column++) {
        // Each character of a row is looked up in the mapping to get what that 16x16 cell shows.
        String value = mapping.get(line.substring(column, column + 1)).getAsString();
        int cellX = gridX + column * 16;
        int cellY = gridY + row * 16;
        // ANY and AIR cells are faint fills, two named fluid or portal blocks get solid colored
        // fills with translated tooltips, and everything else is drawn as an item icon.
        if (value.equals("ANY") || value.equals("AIR")) {
          graphics.fill(cellX, cellY, cellX + 16, cellY + 16,
              value.equals("AIR") ? 0x20999999 : 0x10999999);
          rect("IMAGE", owner + ".visual", index, cellX, cellY, 16, 16);
        } else if (value.equals("minecraft:water") || value.equals("twilightforest:twilight_portal")) {
          graphics.fill(cellX, cellY, cellX + 16, cellY + 16,
              value.equals("minecraft:water") ? 0xAA3377CC : 0xAA8B40C9);
          rect("IMAGE", owner + ".visual", index, cellX, cellY, 16, 16);
          if (mouseX >= cellX && mouseX < cellX + 16 && mouseY >= cellY && mouseY < cellY + 16) {
            graphics.setTooltipForNextFrame(Component.translatable(value.equals("minecraft:water")
                    ? "block.minecraft.water"
                    : "block.twilightforest.twilight_portal"), mouseX, mouseY);
          }
        } else {
          item(graphics, value, cellX, cellY, mouseX, mouseY, owner + ".visual", index);
        }
      }
    }
    String layerLabel = "Layer " + (layer + 1) + "/" + pattern.size();
    String visualizeLabel = GuideBlueprint.activeCount() > 0 ? "Clear blueprint" : "Visualize";
    int labelWidth = Math.max(12, font.width(visualizeLabel) + 4);
    int controlY = y + metrics.controlsY() + 2;
    boolean enabled = !page.has("enable_visualize") || page.get("enable_visualize").getAsBoolean();
    // Advances the shared layer, which wraps on the next draw.
    button(graphics, layerLabel, x + 2, controlY, owner + ".layer", index, () -> layer++);
    if (enabled) {
      // On one row the visualize button is right-aligned: its hit box runs from x+116-labelWidth
      // to x+116, the page edge. On two rows it sits under the layer button.
      int sizedVisualizeX = metrics.controlsTwoRows()
          ? x + 2
          : x + 118 - labelWidth;
      int visualizeY = metrics.controlsTwoRows()
          ? controlY + font.lineHeight + 8
          : controlY;
      // Toggles the blueprint for this page and then closes the screen.
      button(graphics, visualizeLabel, sizedVisualizeX, visualizeY, owner + ".visualize", index, () -> {
        GuideBlueprint.toggle(page);
        onClose();
      });
    }
    multiblockFrames++;
  }

  public Set<String> layoutSourcePages() {
    // Returns the __guide_key of every page drawn in the last frame.
    return Set.copyOf(layoutPages);
  }
  /**
   * Checks a planned sheet against the page's 116-by-150 box without drawing it. For example,
   * textY 24 with 14 lines of 9 ends at 150 and passes, while 15 lines end at 159 and are
   * reported.
   */
  public List<String> plannedSheetLayoutIssues(Sheet sheet) {
    List<String> issues = new ArrayList<>();
    if (sheet.textY() + sheet.lines().size() * font.lineHeight > 150) {
      issues.add("body exceeds page: " + (sheet.textY() + sheet.lines().size() * font.lineHeight));
    }
    for (FormattedCharSequence line : sheet.lines()) {
      if (font.width(line) > 116) {
        issues.add("native wrapped line exceeds116");
      }
    }
    if (sheet.first()) {
      JsonObject page = sheet.source();
      LayoutMetrics metrics = metrics(page, page.get("__guide_clear").getAsBoolean());
      int headingEnd = headings(page).size() * font.lineHeight;
      for (FormattedCharSequence heading : headings(page)) {
        if (font.width(heading) > 116) {
          issues.add("native heading exceeds116");
        }
      }
      if (headingEnd > sheet.textY()) {
        issues.add("heading enters body");
      }
      if (metrics.visualHeight() > 0
          && (metrics.visualY() < headingEnd
              || metrics.visualY() + metrics.visualHeight() > sheet.textY())) {
        issues.add("illustration enters heading/body");
      }
      if (GuideCatalog.text(page, "type").equals("multiblock")) {
        // Same controls height as in metrics, without the 5-pixel margin, so a controls block that
        // just fits ends before textY.
        int controlsEnd = metrics.controlsY() + (metrics.controlsTwoRows() ? 2 : 1)
            * (font.lineHeight + 4) + (metrics.controlsTwoRows() ? 4 : 0);
        if (controlsEnd > sheet.textY()) {
          issues.add("multiblock interaction enters body");
        }
        if (metrics.gridWidth() > 116) {
          issues.add("multiblock exceeds page width");
        }
      }
    }
    return issues;
  }
  public List<LayoutRect> layoutSnapshot() {
    return List.copyOf(layoutRects);
  }
  public long layoutSerial() {
    return layoutSerial;
  }
  public String layoutEntry() {
    return layoutEntry;
  }
  public int layoutSpread() {
    return layoutSpread;
  }
  public boolean layoutIsIndex() {
    return layoutIndex;
  }
  public int nativeLineHeight() {
    return font.lineHeight;
  }
  public int nativeTextWidth(FormattedCharSequence value) {
    return font.width(value);
  }

  /** Resets to the unfiltered index at the given page. */
  public void qaIndex(int page) {
    entry = "";
    category = "";
    search.setValue("");
    indexPage = page;
  }

  /** Includes flag-hidden pages in planning and opens entries by advancement alone. */
  public void qaAuthoredSweep(boolean enabled) {
    qaAuthored = enabled;
  }

  public int qaIndexPages() {
    // Ceiling of the unfiltered, flag-passing entry count over 9, and at least 1: 19 entries give
    // 27/9 = 3, and none give 1.
    return Math.max(1, (GuideCatalog.entries("", "").stream()
        .filter(id -> GuideCatalog.flag(GuideCatalog.text(GuideCatalog.ENTRIES.getAsJsonObject(id), "flag")))
        .toList().size() + 8) / 9);
  }

  /**
   * Half-open intervals on both axes, so rectangles that only touch at an edge do not overlap.
   */
  private static boolean overlap(LayoutRect a, LayoutRect b) {
    return a.x() < b.x() + b.width() && b.x() < a.x() + a.width()
        && a.y() < b.y() + b.height() && b.y() < a.y() + a.height();
  }

  /**
   * Only meaningful after a render, since it reads the rectangles of the last frame. Each
   * rectangle must lie inside the region for its page value: page 0 or 1 in its 116x150 page, -2
   * in the 272x18 search band, and others in the 272x20 footer band. Then every pair is compared.
   */
  public List<String> layoutIssues() {
    List<String> warnings = new ArrayList<>();
    for (LayoutRect layout : layoutRects) {
      int guideX = layout.page() == 0 ? leftPos + 16
          : layout.page() == 1 ? leftPos + 140 : leftPos;
      int guideY = layout.page() >= 0 ? topPos + 10
          : layout.page() == -2 ? topPos - 22 : topPos + 160;
      int guideWidth = layout.page() >= 0 ? 116
          : layout.page() == -2 ? 272 : 272;
      int guideHeight = layout.page() >= 0 ? 150
          : layout.page() == -2 ? 18 : 20;
      if (layout.x() < guideX || layout.y() < guideY
          || layout.x() + layout.width() > guideX + guideWidth
          || layout.y() + layout.height() > guideY + guideHeight) {
        warnings.add("outside: " + layout);
      }
    }
    for (int first = 0; first < layoutRects.size(); first++) {
      for (int second = first + 1; second < layoutRects.size(); second++) {
        LayoutRect a = layoutRects.get(first);
        LayoutRect b = layoutRects.get(second);
        if (!overlap(a, b)) {
          continue;
        }
        // A button's own CONTROL and TEXT rectangles, and two images, may overlap; any other
        // overlap involving text or a control is reported.
        boolean label = a.owner().equals(b.owner())
            && (a.kind().equals("CONTROL") && b.kind().equals("TEXT")
                || b.kind().equals("CONTROL") && a.kind().equals("TEXT"));
        boolean iconOverlay = a.kind().equals("IMAGE") && b.kind().equals("IMAGE");
        if (!label && !iconOverlay && (a.kind().equals("CONTROL") || b.kind().equals("CONTROL")
            || a.kind().equals("TEXT") || b.kind().equals("TEXT"))) {
          warnings.add("overlap: " + a + " vs " + b);
        }
      }
    }
    return warnings;
  }

  /**
   * Strips any '#' fragment before lookup. Unknown or unavailable entries are ignored; in authored
   * sweep mode only an incomplete advancement blocks the entry, otherwise GuideCatalog.visible
   * decides.
   */
  public void openEntry(String requested) {
    String id = GuideCatalog.path(requested);
    int fragment = id.indexOf('#');
    if (fragment >= 0) {
      id = id.substring(0, fragment);
    }
    if (!GuideCatalog.ENTRIES.has(id)
        || (qaAuthored
            ? !GuideCatalog.text(GuideCatalog.ENTRIES.getAsJsonObject(id), "advancement").isBlank()
                && !menu.done(GuideCatalog.text(GuideCatalog.ENTRIES.getAsJsonObject(id), "advancement"))
            : !GuideCatalog.visible(GuideCatalog.ENTRIES.getAsJsonObject(id), menu::done))) {
      return;
    }
    if (!entry.isBlank()) {
      history.push(entry);
    }
    entry = id;
    spread = 0;
  }

  /** Current entry and spread, readable and settable for QA checks. */
  public String qaEntry() {
    return entry;
  }

  public int qaSpread() {
    return spread;
  }

  public void qaSpread(int qaSpread) {
    spread = qaSpread;
  }

  /**
   * Pops the previous entry, or returns to the index when the history is empty, always starting at
   * the first spread.
   */
  private void back() {
    if (history.isEmpty()) {
      entry = "";
    } else {
      entry = history.pop();
    }
    spread = 0;
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // Only the left button is handled. The first matching hit in draw order wins, and focus leaves
    // the search box so later keys go to navigation.
    if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
      for (Hit hit : hits) {
        if (event.x() >= hit.x
            && event.x() < hit.x + hit.width
            && event.y() >= hit.y
            && event.y() < hit.y + hit.height) {
          search.setFocused(false);
          hit.click.run();
          return true;
        }
      }
    }
    return super.mouseClicked(event, doubleClick);
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // While the search box has focus, every key goes to the superclass so typing is not taken for
    // navigation.
    if (search.isFocused()) {
      return super.keyPressed(event);
    }
    // The left arrow key acts like previous, except that on the index it stops at page 0 instead of
    // calling back.
    if (event.key() == GLFW.GLFW_KEY_LEFT) {
      if (entry.isBlank()) {
        indexPage = Math.max(0, indexPage - 1);
      } else if (spread > 0) {
        spread--;
      } else {
        back();
      }
      return true;
    }
    // The right arrow key acts like next; the upper bound is applied on the next render.
    if (event.key() == GLFW.GLFW_KEY_RIGHT) {
      if (entry.isBlank()) {
        indexPage++;
      } else {
        spread++;
      }
      return true;
    }
    // Key code 259 always goes back through history.
    if (event.key() == 259 && !search.isFocused()) {
      back();
      return true;
    }
    return super.keyPressed(event);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
    // Scrolling down moves forward and scrolling up moves back, never below 0; the upper limit is
    // applied at render.
    if (deltaY != 0.0) {
      if (entry.isBlank()) {
        indexPage = Math.max(0, indexPage + (deltaY < 0.0 ? 1 : -1));
      } else {
        spread = Math.max(0, spread + (deltaY < 0.0 ? 1 : -1));
      }
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
  }
}
