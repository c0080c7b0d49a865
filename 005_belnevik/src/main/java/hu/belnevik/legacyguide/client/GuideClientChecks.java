/*
 * Runs an in-client self-check of the guide book screen and writes the results as a JSON report.
 * runClient first checks the catalog: gate authorization, page counts, text surviving pagination
 * in both blueprint modes, preview resolution, egg icons and tints, and legacy NBT previews. It
 * then arms a sweep that tick drives. The sweep walks every index page, then every spread of every
 * entry, then the portal multiblock with its blueprint active, and calls inspectFrame each time
 * layoutSerial changes. finish merges the book render checks and writes the report. All state is
 * static and shared, so runClient must run on the main thread with the guide screen open, and tick
 * must then be called each client tick.
 */
package hu.belnevik.legacyguide.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import hu.belnevik.legacyguide.GuideCatalog;
import hu.belnevik.legacyguide.GuideEggChecks;
import hu.belnevik.legacyguide.GuideEggIcons;
import hu.belnevik.legacyguide.GuideMarkup;
import hu.belnevik.legacyguide.GuideMenu;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.Constant;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import twilightforest.entity.boss.Lich;

public final class GuideClientChecks {
    /**
     * Named check results, kept in insertion order for the report; check also appends every false
     * result to errors.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();
    private static final Map<String, Object> details = new LinkedHashMap<>();
    private static GuideScreen screen;
    /**
     * Entry ids queued in catalog order by runClient and consumed one at a time by nextEntry.
     */
    private static final Deque<String> entries = new ArrayDeque<>();
    /**
     * Expected ids that runClient collects from authored pages; finish compares them with what
     * GuideScreen actually extracted.
     */
    private static final Set<String> expectedEntities = new HashSet<>();
    private static final Set<String> expectedGalleries = new HashSet<>();
    private static final Set<String> expectedMultiblocks = new HashSet<>();
    private static final Set<String> expectedEggIcons = new HashSet<>();
    private static final Set<String> expectedPages = new HashSet<>();
    /**
     * Keys in "entry/pageIndex" form, gathered from layouts seen during the sweep.
     */
    private static final Set<String> renderedPages = new HashSet<>();
    private static final Set<String> renderedTypes = new HashSet<>();
    /**
     * Insertion-ordered with no duplicates, and capped at 100 entries by inspectFrame.
     */
    private static final Set<String> layoutErrors = new LinkedHashSet<>();
    private static final Map<String, Object> layoutSamples = new LinkedHashMap<>();
    /**
     * delay counts ticks so work happens every third tick; frames counts distinct layouts
     * inspected; the start values are GuideScreen frame counters snapshotted so finish can tell
     * whether rendering happened during the sweep.
     */
    private static int delay, frames, indexCursor, startEntity, startGallery, startMultiblock;
    /**
     * Last layoutSerial seen; a layout is inspected only when the serial differs from this.
     */
    private static long lastSerial;
    private static boolean active;
    /**
     * Sweep stage: "index", then "entries", then "clear" for the final portal blueprint spread.
     */
    private static String phase;

    /**
     * Removes every whitespace code point, so "a b\nc" becomes "abc"; text compares equal no
     * matter where wrapping put spaces or line breaks.
     */
    private static String compact(String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().filter(codePoint -> !Character.isWhitespace(codePoint)).forEach(out::appendCodePoint);
        return out.toString();
    }

    /**
     * Collects the code points of a styled line and drops the styles; returning true from the
     * visitor keeps the walk going to the end.
     */
    private static String plain(FormattedCharSequence line) {
        StringBuilder out = new StringBuilder();
        line.accept((ignored, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public static void runClient() {
        Minecraft client = Minecraft.getInstance();
        // Screen state and rendering may only be touched on the client thread, so a call from
        // anywhere else is rejected.
        if (!client.isSameThread()) throw new IllegalStateException("Client QA requires render/main thread");
        if (!(client.gui.screen() instanceof GuideScreen opened)) throw new IllegalStateException("Open the actual Traveller's Logbook item before client QA");
        screen = opened;
        // Book render checks start before the sweep so their results cover the same frames that
        // finish later merges.
        GuideBookRenderChecks.begin();
        // Switches the screen into the authored sweep mode; openSample and finish switch it back
        // to normal visibility.
        screen.qaAuthoredSweep(true);
        // Every static collection is cleared so a repeated run starts from an empty report.
        checks.clear(); errors.clear(); details.clear(); entries.clear(); delay = 0;
        expectedEggIcons.clear(); GuideScreen.itemIllustrations.clear();
        expectedEntities.clear(); expectedGalleries.clear(); expectedMultiblocks.clear(); expectedPages.clear(); renderedPages.clear(); renderedTypes.clear(); layoutErrors.clear(); layoutSamples.clear();
        GuideScreen.entityIllustrations.clear(); GuideScreen.galleryIllustrations.clear(); GuideScreen.multiblockIllustrations.clear();

        // Gates the menu does not report as done; the later entry sweep can only open entries the
        // server has authorized.
        List<String> blocked = GuideCatalog.GATES.stream().filter(gate -> !((GuideMenu) screen.getMenu()).done(gate)).toList();
        check("all_166_source_gates_are_server_authorized_before_bulk_render", GuideCatalog.GATES.size() == 166 && blocked.isEmpty());
        details.put("not_server_authorized_source_gates", blocked);
        int pageCount = 0, planned = 0, entityPages = 0, itemPages = 0;
        List<String> unresolved = new ArrayList<>();
        List<String> visualOverlaps = new ArrayList<>();
        List<String> authoredTextChanges = new ArrayList<>();
        Set<String> types = new HashSet<>();
        for (String id : GuideCatalog.ENTRIES.keySet()) {
            JsonObject entry = GuideCatalog.ENTRIES.getAsJsonObject(id);
            // Include mod-conditional text in authored-corpus checks.
            for (boolean multiblockReady : List.of(false, true)) {
                // The predicate accepts every gate, so planning ignores progress and covers all
                // authored content.
                List<GuideScreen.Sheet> sheets = screen.planForLayout(id, ignored -> true, true, multiblockReady);
                if (!multiblockReady) planned += sheets.size();
                // A long page can span several sheets; their text is concatenated under the page's
                // source index in sheet order.
                Map<Integer, StringBuilder> renderedSourceText = new HashMap<>();
                for (GuideScreen.Sheet sheet : sheets) {
                    int sourceIndex = sheet.source().get("__guide_index").getAsInt();
                    StringBuilder renderedText = renderedSourceText.computeIfAbsent(sourceIndex, unused -> new StringBuilder());
                    for (FormattedCharSequence line : sheet.lines()) renderedText.append(plain(line));
                    screen.plannedSheetLayoutIssues(sheet).forEach(issue -> visualOverlaps.add(
                            id + "/" + sourceIndex + "/clear=" + multiblockReady + ": " + issue));
                }
                // authoredIndex walks the pages in authored order and is matched against
                // __guide_index. A page with no sheets compares against an empty string, so it
                // fails unless its compacted text is empty too. Example: authored "Hello world"
                // compacts to "Helloworld", and sheets "Hello" plus "world" rebuild "Helloworld",
                // which matches.
                int authoredIndex = 0;
                for (JsonElement item : entry.getAsJsonArray("pages")) {
                    // Authored Patchouli text must survive pagination/rich parsing/native
                    // wrapping in order. Spaces are wrapping whitespace, not content.
                    String authored = compact(GuideMarkup.plain(GuideCatalog.text(item.getAsJsonObject(), "text")));
                    if (!authored.equals(compact(renderedSourceText.getOrDefault(authoredIndex, new StringBuilder()).toString()))) {
                        authoredTextChanges.add(id + "/" + authoredIndex + "/clear=" + multiblockReady);
                    }
                    authoredIndex++;
                }
            }
            int sourcePage = 0;
            for (JsonElement item : entry.getAsJsonArray("pages")) {
                pageCount++; JsonObject page = item.getAsJsonObject(); types.add(GuideCatalog.text(page, "type"));
                if (page.has("entity")) {
                    entityPages++;
                    if (screen.preview(page.get("entity").getAsString()) == null) unresolved.add(id + ": entity " + page.get("entity"));
                }
                // Keys use the same "entry/page" form that inspectFrame reads from
                // layoutSourcePages, so finish can compare the two sets.
                expectedPages.add(id + "/" + sourcePage);
                // Only items on entries and pages enabled by their flags must resolve.
                if (GuideCatalog.flag(GuideCatalog.text(entry, "flag")) && GuideCatalog.flag(GuideCatalog.text(page, "flag"))) {
                    // A page may carry up to three item references, and each one counts separately
                    // toward itemPages.
                    for (String key : List.of("item", "item0", "item1")) {
                        if (page.has(key)) {
                            itemPages++;
                            if (screen.stack(page.get(key).getAsString()).isEmpty()) unresolved.add(id + ": " + key + " " + page.get(key));
                        }
                    }
                }
                sourcePage++;
            }
            // Every entry is queued for the render sweep, whatever its flags.
            entries.add(id);
            for (JsonElement item : entry.getAsJsonArray("pages")) {
                JsonObject page = item.getAsJsonObject();
                if (page.has("entity")) expectedEntities.add(GuideCatalog.text(page, "entity"));
                if (page.has("item_list")) expectedGalleries.add(GuideCatalog.text(page, "item_list"));
                if (GuideCatalog.text(page, "type").equals("multiblock")) expectedMultiblocks.add(GuideCatalog.text(page, "name"));
            }
        }
        // planned may exceed 190 because a long page adds continuation sheets, but it can never be
        // lower when each page plans at least one sheet.
        check("all_82_entries_190_authored_pages_and_7_types_planned_with_native_font",
                GuideCatalog.ENTRIES.size() == 82 && pageCount == 190 && planned >= 190 && types.size() == 7);
        check("body_heading_image_multiblock_controls_and_footer_fit_all_planned_sheets", visualOverlaps.isEmpty());
        check("all_authored_nonwhitespace_text_codepoints_preserved_in_order_in_both_blueprint_modes", authoredTextChanges.isEmpty());
        // Only entity failures count here; item failures are left to the next check, which demands
        // that nothing is unresolved at all.
        check("all_50_authored_entity_previews_resolve", entityPages == 50 && unresolved.stream().noneMatch(value -> value.contains(": entity ")));
        check("all_active_page_item_previews_resolve", unresolved.isEmpty());
        List<String> eggProblems = new ArrayList<>();
        List<Object> eggClientChecks = new ArrayList<>();
        int namedEggs = 0;
        for (Map.Entry<String, String> egg : GuideEggChecks.authored().entrySet()) {
            String entity = GuideEggChecks.originalEntity(egg.getValue());
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("source_path", egg.getKey());
            detail.put("source_spec", egg.getValue());
            eggClientChecks.add(detail);
            // An egg spec with no entity is an untyped icon and must resolve to an empty stack,
            // not a guessed entity egg.
            if (entity.isBlank()) {
                if (!screen.stack(egg.getValue()).isEmpty()) eggProblems.add("Original untyped castle icon was silently assigned an entity");
                continue;
            }
            namedEggs++;
            expectedEggIcons.add(egg.getValue());
            // The entity name is aliased first; tryParse returns null for a malformed id, which is
            // reported like an unregistered one.
            Identifier entityId = Identifier.tryParse(GuideCatalog.alias("entities", entity));
            if (entityId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) {
                eggProblems.add("Missing exact entity " + entity); continue;
            }
            ItemStack expected = GuideEggIcons.resolve(entity, BuiltInRegistries.ENTITY_TYPE.getValue(entityId));
            ItemStack actual = screen.stack(egg.getValue());
            detail.put("actual_item", actual.isEmpty() ? "MISSING" :
                    BuiltInRegistries.ITEM.getKey(actual.getItem()).toString());
            // Stacks are compared by item only; count and components are not checked.
            if (actual.isEmpty() || expected.isEmpty() || actual.getItem() != expected.getItem())
                eggProblems.add("Incorrect actual client icon " + entity);
        }
        check("all_17_named_egg_client_stacks_preserve_exact_native_or_original_display_icons",
                namedEggs == 17 && eggProblems.isEmpty());
        details.put("all_authored_egg_client_stacks", eggClientChecks);
        details.put("egg_client_problems", eggProblems);
        // Decode the egg item assets' tints through the vanilla tint codec and compare them with the original colours.
        List<String> eggTintProblems = new ArrayList<>();
        for (GuideEggIcons.Spec expectedEgg : GuideEggIcons.SPECS.values()) {
            try (InputStream json = GuideClientChecks.class.getResourceAsStream(
                    "/assets/legacy_tf_guide/items/" + expectedEgg.itemPath() + ".json")) {
                // A missing asset throws here and the catch below records it against this egg.
                if (json == null) throw new IllegalStateException("Missing source-backed item definition");
                JsonArray tints = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("model").getAsJsonArray("tints");
                // Tint slot 0 must hold the base colour and slot 1 the overlay colour.
                int[] exactTints = {expectedEgg.baseColor(), expectedEgg.overlayColor()};
                for (int index = 0; index < 2; index++) {
                    DataResult<ItemTintSource> result = ItemTintSources.CODEC.parse(JsonOps.INSTANCE,
                            tints.get(index));
                    // getOrThrow throws when decoding fails; the mask drops alpha before
                    // comparing, so 0xFF123456 becomes 0x123456.
                    if (!(result.getOrThrow() instanceof Constant actualTint) || (actualTint.value() & 0xFFFFFF) != exactTints[index])
                        throw new IllegalStateException("Actual native tint codec mismatch");
                }
            } catch (Throwable badTint) {
                // Each egg records its own failure, so one bad asset does not hide problems in the
                // rest.
                eggTintProblems.add(expectedEgg.originalEntity() + ": " + badTint);
            }
        }
        check("both_original_egg_colors_decode_through_actual_native_constant_tint_codec", eggTintProblems.isEmpty());
        details.put("native_egg_tint_codec_errors", eggTintProblems);
        // Build real preview entities from authored legacy NBT.
        LivingEntity equipped = screen.preview("twilightforest:armored_giant{ArmorItems:[{id:\"iron_boots\",Count:1},{id:\"iron_leggings\",Count:1},{id:\"iron_chestplate\",Count:1},{id:\"iron_helmet\",Count:1}],HandItems:[{id:\"stone_sword\",Count:1}]}");
        // The legacy ArmorItems and HandItems lists must come through: the head slot and main hand
        // both have to be filled.
        check("authored_legacy_armor_and_held_item_preserved", equipped != null
                && !equipped.getItemBySlot(EquipmentSlot.HEAD).isEmpty()
                && !equipped.getMainHandItem().isEmpty());
        // The lower knight must come back with exactly one passenger, built from the nested
        // Passengers list.
        LivingEntity knight = screen.preview("twilightforest:goblin_knight_lower{Passengers:[{id:\"twilightforest:goblin_knight_upper\",hasArmor:1b,hasShield:1b}],hasArmor:1b}");
        check("authored_goblin_knight_passenger_preserved", knight != null && knight.getPassengers().size() == 1);
        check("authored_lich_shield_capability_migrated", screen.preview("twilightforest:lich{ForgeCaps:{\"twilightforest:cap_shield\":{permshields:5}},HandItems:[{id:\"twilightforest:twilight_scepter\",Count:1}]}") instanceof Lich fixedLich && fixedLich.getShieldStrength() == 5);
        details.put("source_entries", 82); details.put("source_pages", pageCount); details.put("native_continuation_sheets", planned); details.put("source_entity_pages", entityPages); details.put("active_item_pages", itemPages);
        details.put("authored_page_types", types); details.put("unresolved_previews", unresolved);
        details.put("planned_layout_violations", visualOverlaps);
        details.put("changed_authored_text", authoredTextChanges);
        details.put("native_line_height", screen.nativeLineHeight());
        // Frame counters are snapshotted here so finish can require growth during the sweep
        // itself.
        startEntity = GuideScreen.entityFrames; startGallery = GuideScreen.galleryFrames; startMultiblock = GuideScreen.multiblockFrames;
        // lastSerial is set to the current serial, so the layout already on screen is not taken
        // for the requested index page.
        frames = 0; indexCursor = 0; phase = "index"; screen.qaIndex(0); lastSerial = screen.layoutSerial(); active = true;
    }

    private static void inspectFrame() {
        // An unchanged serial means no new layout, so the same frame is never counted twice.
        if (screen.layoutSerial() == lastSerial) return;
        lastSerial = screen.layoutSerial(); frames++;
        for (String issue : screen.layoutIssues())
            if (layoutErrors.size() < 100) layoutErrors.add(screen.layoutEntry() + "/" + screen.layoutSpread() + ": " + issue);
        renderedPages.addAll(screen.layoutSourcePages());
        for (String key : screen.layoutSourcePages()) {
            // Entry ids contain slashes, so the split uses the last one: "world/portal/3" gives
            // entry "world/portal" and page 3. Keys with no slash are skipped.
            int slash = key.lastIndexOf('/');
            if (slash < 0) continue;
            String entryId = key.substring(0, slash);
            int pageIndex = Integer.parseInt(key.substring(slash + 1));
            JsonObject page = GuideCatalog.ENTRIES.getAsJsonObject(entryId).getAsJsonArray("pages").get(pageIndex).getAsJsonObject();
            String type = GuideCatalog.text(page, "type");
            // Only the first snapshot of each page type is kept as its sample.
            renderedTypes.add(type); layoutSamples.putIfAbsent(type, screen.layoutSnapshot());
        }
        if (screen.layoutIsIndex()) layoutSamples.putIfAbsent("index", screen.layoutSnapshot());
    }

    public static boolean collectRenderState() {
        // Reports whether a sweep is in progress; finish clears it.
        return active;
    }

    public static void tick() {
        if (!active) return;
        try {
            Minecraft client = Minecraft.getInstance();
            // If the screen was replaced or closed, the sweep ends with an error instead of
            // driving a screen that is gone.
            if (client.gui.screen() != screen) {
                errors.add("Native guide screen closed during QA rendering");
                finish();
                return;
            }
            // delay is incremented before the test, so work happens on ticks where it reads 0, 3,
            // 6 and so on, and only once the screen has produced a new layout.
            if (delay++ % 3 != 0 || screen.layoutSerial() == lastSerial) return;
            if (phase.equals("index")) {
                // After qaIndex is called, the sweep waits until the screen really shows the index
                // before inspecting it.
                if (!screen.layoutIsIndex()) return;
                inspectFrame();
                // Once the last index page is inspected, the phase moves to entries and the first
                // queued entry opens.
                if (++indexCursor < screen.qaIndexPages()) { screen.qaIndex(indexCursor); return; }
                phase = "entries";
                nextEntry();
                return;
            }
            // The sweep waits until the layout on screen is the entry and spread it requested, so
            // a stale frame is never counted for the new target.
            if (!screen.layoutEntry().equals(screen.qaEntry()) || screen.layoutSpread() != screen.qaSpread()) return;
            inspectFrame();
            if (phase.equals("clear")) {
                check("actual_portal_clear_blueprint_control_and_body_disjoint",
                        screen.layoutIssues().isEmpty() && GuideBlueprint.activeCount() > 0);
                layoutSamples.put("multiblock_clear", screen.layoutSnapshot());
                GuideBlueprint.clear();
                finish();
                return;
            }
            // Move to the next spread, or to the next entry after the last spread.
            List<GuideScreen.Sheet> plan = screen.plan(screen.qaEntry(), ((GuideMenu) screen.getMenu())::done, false);
            if (screen.qaSpread() + 1 < (plan.size() + 1) / 2) screen.qaSpread(screen.qaSpread() + 1);
            else nextEntry();
        } catch (Throwable throwable) {
            // Any failure ends the sweep with the error recorded, so the tick loop cannot keep
            // running on a broken state.
            errors.add(throwable.toString());
            finish();
        }
    }

    private static void nextEntry() {
        if (!entries.isEmpty()) {
            String id = entries.removeFirst(); screen.openEntry(id);
            // openEntry leaves qaEntry unchanged when the entry is not authorized, and that is
            // reported as a gate problem.
            if (!screen.qaEntry().equals(id)) {
                errors.add("Server advancement state did not authorize QA entry: " + id);
                finish();
            }
            return;
        }
        // After all entries, open the portal multiblock spread with its blueprint active.
        screen.openEntry("world/portal");
        List<GuideScreen.Sheet> plan = screen.plan("world/portal", ((GuideMenu) screen.getMenu())::done, false);
        JsonObject multiblock = null; int spread = -1;
        // The first sheet of the multiblock page fixes the spread: sheet 5 gives spread 5/2 = 2.
        for (int i = 0; i < plan.size(); i++) if (plan.get(i).first()
                && GuideCatalog.text(plan.get(i).source(), "type").equals("multiblock")) {
            spread = i / 2; multiblock = plan.get(i).source(); break;
        }
        if (multiblock == null) throw new IllegalStateException("Original portal multiblock page not planned");
        // The blueprint is cleared before the toggle, so only the portal multiblock is active when
        // the clear phase checks it.
        GuideBlueprint.clear(); GuideBlueprint.toggle(multiblock); screen.qaSpread(spread); phase = "clear";
    }

    public static void openSample(String view) {
        if (!(Minecraft.getInstance().gui.screen() instanceof GuideScreen actual)) throw new IllegalStateException("Open actual logbook item");
        // Samples render with the normal visibility rather than the authored QA sweep.
        actual.qaAuthoredSweep(false);
        if (view.equals("index")) { actual.qaIndex(0); return; }
        if (view.equals("adherent_icon") || view.equals("harbinger_icon")) {
            String powerId = view.equals("adherent_icon") ? "entities/adherent" : "entities/harbinger_cube";
            List<String> powers = GuideCatalog.entries("", "").stream().filter(id -> GuideCatalog.flag(GuideCatalog.text(GuideCatalog.ENTRIES.getAsJsonObject(id), "flag"))).toList();
            // Index pages list nine entries each, so an entry at position 20 among flag-enabled
            // entries is on index page 2.
            int index = powers.indexOf(powerId); if (index < 0) throw new IllegalStateException("Missing original icon entry " + powerId);
            actual.qaIndex(index / 9); return;
        }
        String raw = switch (view) {
            // Picks the visible entry whose single longest page has the most plain-text
            // characters.
            case "longtext" -> GuideCatalog.ENTRIES.keySet().stream().filter(id -> GuideCatalog.visible(GuideCatalog.ENTRIES.getAsJsonObject(id), ((GuideMenu) actual.getMenu())::done)).max(Comparator.comparingInt(id -> {
                int length = 0; for (JsonElement page : GuideCatalog.ENTRIES.getAsJsonObject(id).getAsJsonArray("pages"))
                    length = Math.max(length, GuideMarkup.plain(GuideCatalog.text(page.getAsJsonObject(), "text")).length());
                return length;
            })).orElseThrow();
            case "entity" -> "bosses/minoshroom";
            case "crafting" -> "treasures/fiery_blood_tears";
            case "multiblock" -> "world/portal";
            default -> throw new IllegalArgumentException(view);
        };
        // Only the entity view falls back, to any entry id ending in minoshroom; any other missing
        // id fails at once.
        String target = raw; if (!GuideCatalog.ENTRIES.has(target)) {
            if (!view.equals("entity")) throw new IllegalStateException(target);
            target = GuideCatalog.ENTRIES.keySet().stream().filter(id -> id.endsWith("minoshroom")).findFirst().orElseThrow();
        }
        actual.openEntry(target);
        List<GuideScreen.Sheet> plan = actual.plan(target, ((GuideMenu) actual.getMenu())::done, false);
        int found = 0;
        // Finds the sheet with the longest source text, then the first continuation sheet of that
        // source page, so the sample shows text that carried over. If there is none, spread 0 is
        // shown.
        if (view.equals("longtext")) {
            int first = -1, length = -1;
            for (GuideScreen.Sheet sheet : plan) {
                int current = GuideMarkup.plain(GuideCatalog.text(sheet.source(), "text")).length();
                if (current > length) { length = current; first = sheet.source().get("__guide_index").getAsInt(); }
            }
            for (int i = 0; i < plan.size(); i++) if (plan.get(i).source().get("__guide_index").getAsInt() == first && !plan.get(i).first()) { found = i / 2; break; }
        } else for (int i = 0; i < plan.size(); i++) {
            String type = GuideCatalog.text(plan.get(i).source(), "type");
            // The first matching sheet decides; crafting matches spotlight or gallery pages.
            if (view.equals("entity") && type.equals("entity") || view.equals("crafting") && (type.contains("spotlight") || type.contains("gallery")) || view.equals("multiblock") && type.equals("multiblock")) { found = i / 2; break; }
        }
        actual.qaSpread(found);
    }

    private static void check(String name, boolean value) {
        // A false result is recorded twice: as a check entry and as an error line, and either one
        // fails the report.
        checks.put(name, value); if (!value) errors.add(name + ": false");
    }

    private static void finish() {
        // active is cleared first so tick stops driving the screen even if writing the report
        // throws.
        active = false;
        screen.qaAuthoredSweep(false);
        check("all_named_native_and_two_original_display_egg_icons_actually_extracted", GuideScreen.itemIllustrations.containsAll(expectedEggIcons));
        check("every_actual_text_control_image_rect_fits_and_has_no_unintended_overlap", layoutErrors.isEmpty());
        check("all_7_authored_types_actually_extracted", renderedTypes.size() == 7);
        // Requires exactly 190 expected pages and that the sweep rendered every one of them.
        check("all_190_authored_pages_actually_extracted", expectedPages.size() == 190 && renderedPages.containsAll(expectedPages));
        // Merge the book render checks into this report.
        for (Map.Entry<String, Boolean> bookCheck : GuideBookRenderChecks.checks().entrySet())
            check(bookCheck.getKey(), bookCheck.getValue());
        // The book render details are nested under their own key, apart from this class's details.
        details.put("native_book_render", GuideBookRenderChecks.details());
        // Each frame counter must have grown since runClient, proving the entity, gallery and
        // multiblock render paths ran during the sweep.
        check("native_entity_gallery_multiblock_paths_executed", GuideScreen.entityFrames > startEntity && GuideScreen.galleryFrames > startGallery && GuideScreen.multiblockFrames > startMultiblock);
        check("every_authored_entity_gallery_multiblock_extracted", GuideScreen.entityIllustrations.containsAll(expectedEntities) && GuideScreen.galleryIllustrations.containsAll(expectedGalleries) && GuideScreen.multiblockIllustrations.containsAll(expectedMultiblocks));
        details.put("actual_layout_violations", layoutErrors); details.put("actual_layout_samples", layoutSamples);
        details.put("actual_rendered_page_types", renderedTypes); details.put("actual_rendered_source_pages", renderedPages);
        details.put("expected_all_authored_source_pages", expectedPages.size());
        details.put("conditional_view_scope", "Only this QA screen renders all original mod-conditional variants; production flags remain authoritative.");
        details.put("actual_index_pages", indexCursor); details.put("render_iterations", frames);
        details.put("required_actual_png_samples", List.of("longtext", "entity", "crafting", "multiblock", "index"));
        details.put("png_acceptance_owner", "root GPU: GuideClientChecks.openSample(kind) then capture a rendered frame; crafting sample is the original crafting-instruction/gallery entry because this corpus has no crafting page type");
        Map<String, Object> report = new LinkedHashMap<>(); report.put("checks", checks); report.put("errors", errors); report.put("details", details);
        // passed is true only when no check failed and no error was recorded during the sweep.
        report.put("passed", errors.isEmpty()); report.put("actual_native_client", true);
        try {
            // The path is relative to the working directory; the directory is created if it does
            // not exist yet.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-patchouli-client.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            // Write failures are rethrown unchecked, so a missing report is never silent.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Holds only static state and methods, so it cannot be instantiated.
     */
    private GuideClientChecks() {
    }
}
