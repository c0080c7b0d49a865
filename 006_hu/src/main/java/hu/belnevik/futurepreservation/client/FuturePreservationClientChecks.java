/*
 * Runs a one-time set of client-side checks inside a live game session, then writes the results as
 * pretty-printed JSON to qa/legacy-preservation-future-client.json. Each check is a lambda passed
 * to check(), which files a pass or fail under its name and collects failure messages. Failure
 * details and measurements go into a shared details map. The checks cover custom item models,
 * every block state's baked model, the creative tab and its screen, the smithing screen layout,
 * the armor equipment assets and one jukebox sound. Control reaches run() only through the tick
 * listener that register() installs, or through a direct runClient() call.
 */
package hu.belnevik.futurepreservation.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.LegacySmithingMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix3x2fc;

/**
 * Registers static event handlers for the futureminecraf mod on the physical client only.
 */
@Mod.EventBusSubscriber(modid = "futureminecraf", value = Dist.CLIENT)
public final class FuturePreservationClientChecks {
    /**
     * Body of one check. A thrown exception counts as a failure, the same as returning false.
     */
    @FunctionalInterface private interface Gate { boolean run() throws Exception; }
    /**
     * Result state for one run. The insertion-ordered maps keep the report in the order the checks
     * ran. Reusing a name overwrites its map entry, but each failure still adds its own line to
     * errors.
     */
    private final Map<String,Boolean> checks = new LinkedHashMap<>(); private final List<String> errors = new ArrayList<>(); private final Map<String,Object> details = new LinkedHashMap<>();
    /**
     * JVM-wide state: installed stops register() from adding a second listener, ran limits
     * automatic runs to one, and warmup counts the ticks on which every other start condition
     * held.
     */
    private static boolean installed, ran; private static int warmup;
    /**
     * Catches Throwable, so Errors thrown inside a check are also recorded as failures instead of
     * ending the run. The stack trace goes to stderr, and the message keeps the exception's
     * toString.
     */
    private void check(String name, Gate gate) { try { boolean ok = gate.run(); checks.put(name, ok); if (!ok) errors.add(name + ": false"); } catch (Throwable t) { checks.put(name, false); errors.add(name + ": " + t); t.printStackTrace(); } }
    /**
     * enqueueWork moves registration onto the main thread after parallel setup, so the listener is
     * not added from a worker thread.
     */
    @SubscribeEvent public static void setup(FMLClientSetupEvent event) { event.enqueueWork(FuturePreservationClientChecks::register); }
    /**
     * The synchronized guard means repeated setup calls still leave exactly one tick listener.
     */
    public static synchronized void register() { if (installed) return; installed = true;
        // Thanks to && short-circuiting, warmup only goes up while the system property is true and
        // a world, a player and a loaded connection all exist. Ticks that fail those tests are
        // skipped but do not reset the count. The run therefore starts on the 120th qualifying
        // tick. Setting ran before runClient() means an exception inside the run is never retried.
        TickEvent.ClientTickEvent.Post.BUS.addListener(post -> { Minecraft mc = Minecraft.getInstance(); if (!ran && Boolean.getBoolean("hexxit26.future.client.qa") && mc.level != null && mc.player != null && mc.player.connection.hasClientLoaded() && ++warmup >= 120) { ran = true; runClient(mc); } });
    }
    /**
     * Each call uses a fresh instance, so results from earlier runs never leak into a new report.
     */
    public static void runClient(Minecraft mc) { new FuturePreservationClientChecks().run(mc); }
    private void run(Minecraft mc) {
        // If no level or player exists, this is the only check recorded. Its failure then makes
        // passed false.
        check("native_client_thread_and_world_ready", () -> mc.isSameThread() && mc.level != null && mc.player != null);
        if (mc.level != null && mc.player != null) { items(mc); blocks(mc); creative(mc); smithing(mc); equipment(mc); record(mc); }
        // gpu_framebuffer_visually_accepted is always false, because nothing here inspects
        // rendered pixels. passed also requires at least one check, so an empty run never counts
        // as a pass.
        LinkedHashMap<String,Object> report = new LinkedHashMap<>(); report.put("checks", checks); report.put("errors", errors); report.put("details", details); report.put("passed", errors.isEmpty() && !checks.isEmpty()); report.put("gpu_framebuffer_visually_accepted", false); report.put("remaining_visual_acceptance", List.of("Native GPU screenshot of preserved custom blocks, each facing, and representative custom items", "Visible smithing screen and creative tab in coordinated client"));
        // Both paths are relative to the process working directory. An IOException is rethrown
        // unchecked, so it escapes into the tick listener after ran has already been set.
        try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/legacy-preservation-future-client.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    /**
     * Files the failure detail under its own key and returns false, so a check body can end with
     * return modelFailure(...).
     */
    private boolean modelFailure(String name, Map<String,Object> data) { details.put(name, data); return false; }
    /**
     * A sprite is accepted only if it exists, is not the missing-texture placeholder, and has both
     * dimensions positive.
     */
    private static boolean valid(TextureAtlasSprite sprite) { return sprite != null && !sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation()) && sprite.contents().width() > 0 && sprite.contents().height() > 0; }

    /**
     * Checks each crosswalk entry in mode preserved_native_custom that has an item. The item must
     * resolve to something other than air, carry an ITEM_MODEL that the model manager knows and
     * that is not the missing model, and render in the GUI context with a valid particle sprite.
     * It passes only when the item definition JSON is also present.
     */
    private void items(Minecraft mc) {
        LinkedHashMap<String,Object> all = new LinkedHashMap<>();
        for (var crosswalkEntry : FuturePreservation.CROSSWALK.entrySet()) { JsonObject entry = crosswalkEntry.getValue().getAsJsonObject();
            // Every crosswalk entry must have mode and has_item keys, because these reads sit
            // outside any check and an exception here would stop the whole run.
            if (!entry.get("mode").getAsString().equals("preserved_native_custom") || !entry.get("has_item").getAsBoolean()) continue;
            String id = crosswalkEntry.getKey(); check("item_model_sprite_" + id, () -> { Item item = FuturePreservation.resolveItem(id); ItemStack stack = new ItemStack(item); Identifier model = stack.get(DataComponents.ITEM_MODEL);
                // Map.of rejects null values, which is why the model id is wrapped in
                // String.valueOf here.
                if (item == Items.AIR || model == null || !mc.getModelManager().getItemModels().containsKey(model) || mc.getModelManager().getItemModel(model) == mc.getModelManager().getMissingModel()) return modelFailure("item_model_failure/" + id, Map.of("stage", "native_item_model", "item", BuiltInRegistries.ITEM.getKey(item).toString(), "model_id", String.valueOf(model)));
                ItemStackRenderState render = new ItemStackRenderState(); mc.getItemModelResolver().updateForLiving(render, stack, ItemDisplayContext.GUI, mc.player);
                // The fixed seed makes the particle pick repeatable from run to run when a model
                // has several candidate materials.
                Material.Baked material = render.pickParticleMaterial(RandomSource.create(41)); if (render.isEmpty() || material == null || !valid(material.sprite())) return modelFailure("item_model_failure/" + id, Map.of("stage", "native_item_particle", "model_id", model.toString(), "render_state_empty", render.isEmpty(), "sprite", material == null ? "null" : material.sprite().contents().name().toString()));
                // Builds the definition path from the model id. For example, futureminecraf:foo
                // becomes futureminecraf:items/foo.json.
                Identifier definition = Identifier.fromNamespaceAndPath(model.getNamespace(), "items/" + model.getPath() + ".json"); boolean definitionLoaded = mc.getResourceManager().getResource(definition).isPresent();
                // Only items that got past both failure stages appear in the items detail map. A
                // missing definition still records the row but fails the check.
                all.put(id, Map.of("model", model.toString(), "sprite", material.sprite().contents().name().toString(), "item_definition_loaded", definitionLoaded, "model_bounds", String.valueOf(render.getModelBoundingBox()))); return definitionLoaded; });
        }
        details.put("items", all); }

    /**
     * For each preserved custom block, walks every possible state. Each state needs a real model
     * and valid particle sprites on the model and all its parts. Every quad on every face needs a
     * valid sprite. The block passes only if it has at least one state and at least one quad in
     * total.
     */
    private void blocks(Minecraft mc) {
        LinkedHashMap<String,Object> perBlock = new LinkedHashMap<>(); BlockStateModelSet models = mc.getModelManager().getBlockStateModelSet();
        for (var crosswalkEntry : FuturePreservation.CROSSWALK.entrySet()) { JsonObject entry = crosswalkEntry.getValue().getAsJsonObject();
            if (!entry.get("mode").getAsString().equals("preserved_native_custom") || !entry.get("kind").getAsString().equals("block")) continue;
            // The live states list is stored up front. If a failure returns early, the states
            // recorded so far stay visible. On success the entry is replaced with counts.
            String id = crosswalkEntry.getKey(); check("block_all_states_models_sprites_" + id, () -> { Block block = FuturePreservation.resolveBlock(id); ArrayList<Map<String,Object>> states = new ArrayList<>(); perBlock.put(id, Map.of("states", states)); int quads = 0;
                for (BlockState state : block.getStateDefinition().getPossibleStates()) { BlockStateModel model = models.get(state); if (model == null || model == models.missingModel()) return modelFailure("block_model_failure/" + id, Map.of("stage", "native_state_model", "state", state.toString(), "model_class", model == null ? "null" : model.getClass().getName())); if (!valid(model.particleMaterial().sprite())) return modelFailure("block_model_failure/" + id, Map.of("stage", "native_state_particle", "state", state.toString(), "model_class", model.getClass().getName(), "sprite", model.particleMaterial().sprite().contents().name().toString()));
                    // The fixed seed makes weighted model variants choose the same parts on every
                    // run, which keeps quad counts and hashes comparable.
                    ArrayList<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts = new ArrayList<>(); model.collectParts(RandomSource.create(41), parts); TreeSet<String> sprites = new TreeSet<>(); int stateQuads = 0; int fingerprint = 1;
                    // The extra null entry also collects each part's quads that are not tied to a
                    // face.
                    for (BlockStateModelPart part : parts) { if (!valid(part.particleMaterial().sprite())) return modelFailure("block_model_failure/" + id, Map.of("stage", "native_part_particle", "state", state.toString(), "part_class", part.getClass().getName(), "sprite", part.particleMaterial().sprite().contents().name().toString())); ArrayList<net.minecraft.core.Direction> directions = new ArrayList<>(java.util.Arrays.asList(net.minecraft.core.Direction.values())); directions.add(null);
                        // The fingerprint is a base-31 rolling hash over the four vertex positions
                        // of every quad, in visit order, and it wraps on int overflow. Starting
                        // from 1, a first vertex hashing to h gives 31 + h. The sorted TreeSet
                        // keeps the sprite list stable in the report.
                        for (net.minecraft.core.Direction direction : directions) for (BakedQuad quad : part.getQuads(direction)) { if (!valid(quad.materialInfo().sprite())) return modelFailure("block_model_failure/" + id, Map.of("stage", "native_quad_sprite", "state", state.toString(), "face", String.valueOf(direction), "sprite", quad.materialInfo().sprite().contents().name().toString())); sprites.add(quad.materialInfo().sprite().contents().name().toString()); for (int vertex = 0; vertex < 4; vertex++) fingerprint = fingerprint * 31 + quad.position(vertex).hashCode(); stateQuads++; }
                    }
                    // A state with no quads keeps the starting fingerprint and is reported with
                    // geometry_hash "1".
                    quads += stateQuads; states.add(Map.of("state", state.toString(), "quads", stateQuads, "geometry_hash", Integer.toHexString(fingerprint), "sprites", sprites, "particle", model.particleMaterial().sprite().contents().name().toString()));
                }
                perBlock.put(id, Map.of("state_count", states.size(), "quad_count", quads, "states", states)); return !states.isEmpty() && quads > 0; });
        } details.put("blocks_and_facings", perBlock); }

    /**
     * Builds the tab contents with the world's enabled features and permission flag true, so
     * entries that need operator rights are included too.
     */
    private void creative(Minecraft mc) { CreativeModeTab tab = FuturePreservation.TAB.get();
        check("native_creative_tab_contains_every_original_visible_item", () -> { tab.buildContents(new CreativeModeTab.ItemDisplayParameters(mc.level.enabledFeatures(), true, mc.level.registryAccess()));
            Set<Item> expected = new LinkedHashSet<>(); Set<Item> actual = new HashSet<>(); for (ItemStack stack : tab.getDisplayItems()) actual.add(stack.getItem());
            for (var crosswalkEntry : FuturePreservation.CROSSWALK.entrySet()) { JsonObject entry = crosswalkEntry.getValue().getAsJsonObject();
                // An item is expected when its entry is creative_visible, has_item, and has kind
                // item or block. A missing key throws inside the lambda and fails only this check.
                if (entry.get("creative_visible").getAsBoolean() && entry.get("has_item").getAsBoolean() && (entry.get("kind").getAsString().equals("item") || entry.get("kind").getAsString().equals("block"))) expected.add(FuturePreservation.resolveItem(crosswalkEntry.getKey())); }
            List<String> missing = expected.stream().filter(item -> !actual.contains(item)).map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).toList();
            details.put("creative", Map.of("expected_unique_items", expected.size(), "actual_unique_items", actual.size(), "missing", missing));
            // Set equality ignores order and implementation, so the check fails on any extra item
            // as well as any missing one. An entry that resolves to air fails it on its own.
            return !expected.contains(Items.AIR) && missing.isEmpty() && actual.equals(expected); });
        check("native_creative_screen_extracts_preserved_tab_without_exception", () -> creativeScreen(mc, tab)); }

    /**
     * Builds a real creative inventory screen for the given tab and compares its picker item count
     * with the tab's display items. The player must be in creative (instabuild) mode, otherwise
     * the check fails with an exception.
     */
    private boolean creativeScreen(Minecraft mc, CreativeModeTab tab) throws Exception {
        if (!mc.player.getAbilities().instabuild) throw new IllegalStateException("Coordinated QA client must use Creative mode for this native screen fixture");
        // The screen constructor and selectTab change live player state. The previous menu and the
        // static selected tab are saved so the finally block can put them back.
        AbstractContainerMenu previousMenu = mc.player.containerMenu;
        // selectedTab is a static field, so it is read and later restored with a null receiver.
        var selectedTabField = CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
        selectedTabField.setAccessible(true); Object previousTab = selectedTabField.get(null);
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(mc.player, mc.level.enabledFeatures(), true);
        // selectTab is private and reached by reflection after init() at a fixed 854x480 size.
        try { screen.init(854,480); var select = CreativeModeInventoryScreen.class.getDeclaredMethod("selectTab", CreativeModeTab.class); select.setAccessible(true); select.invoke(screen, tab);
            // The render state is extracted into a throwaway GuiRenderState. Nothing is drawn, but
            // exceptions in screen code still surface.
            GuiRenderState state = new GuiRenderState(); screen.extractRenderState(new GuiGraphicsExtractor(mc, state, 0, 0), 0, 0, 0.5F);
            int menuItems = screen.getMenu().items.size(); details.put("creative_screen", Map.of("class", screen.getClass().getName(), "menu_item_count", menuItems));
            return menuItems == tab.getDisplayItems().size();
        } finally { var listenerField = CreativeModeInventoryScreen.class.getDeclaredField("listener"); listenerField.setAccessible(true); if (listenerField.get(screen) instanceof ContainerListener listener) mc.player.inventoryMenu.removeSlotListener(listener); selectedTabField.set(null, previousTab); mc.player.containerMenu = previousMenu; }
    }

    /**
     * Builds a LegacySmithingMenu over a 3-slot container holding a diamond sword and the resolved
     * netheriteingot, plus the player's inventory. It opens it through the screen factory
     * registered for SMITHING_MENU, so the registration itself is tested as well as the screen.
     */
    private void smithing(Minecraft mc) { check("native_registered_smithing_screen_has_3_plus_36_slots_and_extracts", () -> {
            Inventory inventory = mc.player.getInventory(); SimpleContainer bank = new SimpleContainer(3); bank.setItem(0, new ItemStack(Items.DIAMOND_SWORD)); bank.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot")));
            LegacySmithingMenu menu = new LegacySmithingMenu(17301, inventory, bank); MutableComponent title = Component.literal("Future Versions smithing native QA");
            // The raw casts skip the generic bounds that would otherwise tie the menu type to a
            // specific screen class.
            var factory = (MenuScreens.ScreenConstructor) MenuScreens.getScreenFactory((MenuType) FuturePreservation.SMITHING_MENU.get(), mc, menu.containerId, title).orElseThrow();
            if (!(factory.create(menu, inventory, title) instanceof LegacySmithingScreen screen)) return false; screen.init(854, 480);
            // 39 slots means the 3 container slots plus 36 player inventory slots. The screen must
            // also be 176 by 166 pixels.
            if (screen.getMenu() != menu || menu.slots.size() != 39 || screen.getXSize() != 176 || screen.getYSize() != 166) return false;
            // Slot order matters: indices 0 to 2 must belong to the container and 3 to 38 to the
            // player inventory.
            for (int i = 0; i < 3; i++) if (menu.getSlot(i).container != bank) return false; for (int i = 3; i < 39; i++) if (menu.getSlot(i).container != inventory) return false;
            // Slot 2 must refuse a diamond. The frame is then extracted through the same entry
            // point that draws tooltips and subtitles.
            if (menu.getSlot(2).mayPlace(new ItemStack(Items.DIAMOND))) return false; GuiRenderState render = new GuiRenderState(); screen.extractRenderStateWithTooltipAndSubtitles(new GuiGraphicsExtractor(mc, render, 0, 0), 0, 0, 0.5F);
            // counts[0] = items, counts[1] = texts, counts[2] = all elements
            int[] counts = new int[3]; ArrayList<ColoredRectangleRenderState> rectangles = new ArrayList<>(); render.forEachItem(item -> counts[0]++); render.forEachText(item -> counts[1]++); render.forEachElement(element -> { counts[2]++; if (element instanceof ColoredRectangleRenderState rectangle) rectangles.add(rectangle); }, GuiRenderState.TraverseRange.ALL);
            // Exactly one solid GUI rectangle of colour 0xFFC6C6C6 may cover the whole 176 by 166
            // screen box.
            int left = screen.getGuiLeft(), top = screen.getGuiTop(); int background = 0xFFC6C6C6; long bodyRectangles = rectangles.stream().filter(rectangle -> rectangleMatches(rectangle, left, top, left + 176, top + 166, background)).count();
            int border = 0xFF777777; ArrayList<Integer> invalidSlots = new ArrayList<>(); ArrayList<Map<String,Object>> slotDetails = new ArrayList<>();
            // Each slot needs exactly one 18 by 18 rectangle in the border colour, starting one
            // pixel above and left of the slot. For example, a slot at (8,17) with left 100 and
            // top 50 needs (107,66) to (125,84). Zero or two matches both list the slot as
            // invalid.
            for (int index = 0; index < menu.slots.size(); index++) { Slot slot = menu.getSlot(index); int x = left + slot.x - 1; int y = top + slot.y - 1; long matches = rectangles.stream().filter(rectangle -> rectangleMatches(rectangle, x, y, x + 18, y + 18, border)).count(); if (matches != 1) invalidSlots.add(index); slotDetails.add(Map.of("slot", index, "x", x, "y", y, "width", 18, "height", 18, "native_matching_rectangles", matches)); }
            LinkedHashMap<String,Object> screenDetails = new LinkedHashMap<>(); screenDetails.put("class", screen.getClass().getName()); screenDetails.put("native_frame_entrypoint", "Screen.extractRenderStateWithTooltipAndSubtitles"); screenDetails.put("bank_slots", 3); screenDetails.put("player_inventory_slots", 36); screenDetails.put("render_items", counts[0]); screenDetails.put("render_texts", counts[1]); screenDetails.put("render_elements", counts[2]); screenDetails.put("native_background_rectangles", bodyRectangles); screenDetails.put("native_slot_rectangles", slotDetails); screenDetails.put("missing_or_duplicate_slot_rectangles", invalidSlots); screenDetails.put("rectangles_checked_before_sort_or_mesh_submission", true); details.put("smithing_screen", screenDetails);
            // Besides the layout, the frame must contain at least 2 items and at least 4 texts.
            return counts[0] >= 2 && counts[1] >= 4 && bodyRectangles == 1 && invalidSlots.isEmpty(); }); }

    /**
     * Matches only an untransformed, solid GUI rectangle. It needs the GUI pipeline, exact
     * corners, both gradient colours equal to the fill, an identity pose with no translation, and
     * scissor bounds equal to the rectangle. Gradients, offsets or scaling all cause a mismatch.
     */
    private static boolean rectangleMatches(ColoredRectangleRenderState rectangle, int x0, int y0, int x1, int y1, int fill) {
        Matrix3x2fc pose = rectangle.pose(); ScreenRectangle bounds = rectangle.bounds();
        return rectangle.pipeline() == RenderPipelines.GUI && rectangle.x0() == x0 && rectangle.y0() == y0 && rectangle.x1() == x1 && rectangle.y1() == y1 && rectangle.col1() == fill && rectangle.col2() == fill && pose.m00() == 1 && pose.m11() == 1 && pose.m01() == 0 && pose.m10() == 0 && pose.m20() == 0 && pose.m21() == 0 && bounds != null && bounds.left() == x0 && bounds.top() == y0 && bounds.width() == x1 - x0 && bounds.height() == y1 - y0;
    }

    /**
     * Reads the whole resource into memory. It throws if the resource is absent, and
     * try-with-resources closes the stream either way.
     */
    private static byte[] resourceBytes(Minecraft mc, Identifier id) throws IOException { try (var stream = mc.getResourceManager().getResourceOrThrow(id).open()) { return stream.readAllBytes(); } }
    /**
     * SHA-256 digest encoded as lowercase hexadecimal.
     */
    private static String sha(byte[] bytes) throws Exception { return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)); }

    /**
     * Checks each of the four armor items. The item must have an equippable asset id of
     * futureminecraf:netherite, and the renderer's asset manager must know that asset. The
     * equipment JSON must exist, and the single layer must point at the expected texture with the
     * fixed digest and positive dimensions. The check passes only if that texture is loaded on the
     * GPU.
     */
    private void equipment(Minecraft mc) { for (String itemId : List.of("netheritehelmet","netheritebody","netheritelegs","netheriteboots")) check("native_own_armor_equipment_asset_" + itemId, () -> {
            ItemStack stack = new ItemStack(FuturePreservation.resolveItem(itemId)); Equippable component = stack.get(DataComponents.EQUIPPABLE);
            if (component == null || component.assetId().isEmpty()) return false; var asset = component.assetId().orElseThrow(); if (!asset.identifier().equals(Identifier.parse("futureminecraf:netherite"))) return false;
            // equipmentAssets is private in EntityRenderDispatcher, so it is read reflectively
            // from the live dispatcher.
            var field = EntityRenderDispatcher.class.getDeclaredField("equipmentAssets"); field.setAccessible(true); var assets = (EquipmentAssetManager) field.get(mc.getEntityRenderDispatcher());
            EquipmentClientInfo info = assets.get(asset); if (info == EquipmentAssetManager.MISSING || mc.getResourceManager().getResource(Identifier.parse("futureminecraf:equipment/netherite.json")).isEmpty()) return false;
            // Only netheritelegs uses the leggings layer. Every other item uses the humanoid
            // layer, and the expected texture folder follows the same split.
            EquipmentClientInfo.LayerType layerType = itemId.equals("netheritelegs") ? EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS : EquipmentClientInfo.LayerType.HUMANOID;
            var layers = info.getLayers(layerType); if (layers.size() != 1) return false; Identifier texture = layers.getFirst().getTextureLocation(layerType);
            if (!texture.equals(Identifier.parse("futureminecraf:textures/entity/equipment/" + (itemId.equals("netheritelegs") ? "humanoid_leggings" : "humanoid") + "/netherite.png"))) return false;
            // The bytes are hashed before the image is decoded. try-with-resources releases the
            // decoded image once its size has been read.
            String expectedHash = itemId.equals("netheritelegs") ? "f27ebd400a29d35424eb21fd89940aff7460c117785527f884e3f693d6de77f7" : "64c470745fb791275064f8cfd5ba21f31d610e4860555cbba488712f8079f0e6"; byte[] bytes = resourceBytes(mc, texture); String sha = sha(bytes); if (!sha.equals(expectedHash)) return false; int width, height; try (TextureContents contents = TextureContents.load(mc.getResourceManager(), texture)) { width = contents.image().getWidth(); height = contents.image().getHeight(); if (width <= 0 || height <= 0) return false; }
            // Pass or fail depends only on whether the texture manager returns an object with both
            // a GPU texture and a view.
            var dynamicTexture = mc.getTextureManager().getTexture(texture); boolean uploaded = dynamicTexture != null && dynamicTexture.getTexture() != null && dynamicTexture.getTextureView() != null;
            details.put("equipment/" + itemId, Map.of("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), "asset", asset.identifier().toString(), "native_asset_manager_class", assets.getClass().getName(), "layer", layerType.toString(), "texture", texture.toString(), "original_png_sha256", sha, "native_png_width", width, "native_png_height", height, "native_texture_loaded", uploaded)); return uploaded; }); }

    /**
     * Resolves futureminecraf:pigstep through the sound manager and rejects a missing, zero-weight
     * or intentionally empty event. It then picks a sound with the fixed seed and checks that it
     * maps to the expected resource with the fixed digest. Finally, the duration measured from the
     * Ogg data must be within 1e-6 seconds of the expected length.
     */
    private void record(Minecraft mc) { check("native_own_pigstep_sound_manager_and_audio_resource_loaded", () -> {
            Identifier eventId = Identifier.parse("futureminecraf:pigstep"); WeighedSoundEvents events = mc.getSoundManager().getSoundEvent(eventId); if (events == null || events.getWeight() <= 0 || events == SoundManager.INTENTIONALLY_EMPTY_SOUND_EVENT) return false;
            Sound selected = events.getSound(RandomSource.create(41)); if (selected == null || selected == SoundManager.EMPTY_SOUND || selected == SoundManager.INTENTIONALLY_EMPTY_SOUND) return false;
            Identifier soundResource = selected.getPath(); if (!soundResource.equals(Identifier.parse("futureminecraf:sounds/igstep.ogg"))) return false;
            byte[] bytes = resourceBytes(mc, soundResource); String sha = sha(bytes); if (!sha.equals("bc891b42f28fb09d16194cee0f2c283c7e5fbd6d806ee1890a4a5628b328027d")) return false; double seconds = oggSeconds(bytes);
            details.put("pigstep_sound", Map.of("loaded_sound_manager_event", eventId.toString(), "selected_native_sound", selected.getLocation().toString(), "resource", soundResource.toString(), "original_ogg_sha256", sha, "measured_ogg_seconds", seconds, "sound_played_by_qa", false, "audible_acceptance", false)); return Math.abs(seconds - 147.95755102040818) < 0.000001; });
        // lookupOrThrow and getOrThrow raise an exception when the song is missing from the client
        // registry, which fails this check. The item's JukeboxPlayable must point at the same key,
        // and the song's length uses a looser 1e-4 tolerance than the measured file.
        check("native_client_registry_pigstep_jukebox_song_and_item_holder", () -> {
            ResourceKey<JukeboxSong> songKey = ResourceKey.create(Registries.JUKEBOX_SONG, Identifier.parse("futureminecraf:pigstep"));
            Holder.Reference<JukeboxSong> holder = mc.level.registryAccess().lookupOrThrow(Registries.JUKEBOX_SONG).getOrThrow(songKey); JukeboxSong song = holder.value();
            ItemStack stack = new ItemStack(FuturePreservation.resolveItem("pigstep")); JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE); if (playable == null || !playable.song().is(songKey)) return false;
            details.put("pigstep_client_song", Map.of("client_registry_holder", holder.unwrapKey().orElseThrow().identifier().toString(), "sound_event", song.soundEvent().value().location().toString(), "length_seconds", song.lengthInSeconds(), "comparator_output", song.comparatorOutput(), "native_item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), "audible_acceptance", false));
            return song.soundEvent().value().location().equals(Identifier.parse("futureminecraf:pigstep")) && Math.abs(song.lengthInSeconds() - 147.95755102040818) < 0.0001 && song.comparatorOutput() == 15; }); }

    /**
     * Finds the sample rate in the Vorbis identification header, walks every Ogg page for the
     * largest granule position, and returns granule divided by rate. For example, a final granule
     * of 441000 at 44100 Hz gives 10.0 seconds. Malformed input throws IllegalArgumentException.
     */
    private static double oggSeconds(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN); int sampleRate = -1;
        // The header is marked by packet type 1 followed by "vorbis". The little-endian rate sits
        // 12 bytes after the type byte, after the 4-byte version and the channel byte. The loop
        // bound keeps that 4-byte read inside the array.
        for (int index = 0; index + 16 < bytes.length; index++) if (bytes[index] == 1 && bytes[index+1] == 'v' && bytes[index+2] == 'o' && bytes[index+3] == 'r' && bytes[index+4] == 'b' && bytes[index+5] == 'i' && bytes[index+6] == 's') { sampleRate = byteBuffer.getInt(index + 12); break; }
        if (sampleRate <= 0) throw new IllegalArgumentException("Missing original Vorbis identification rate"); long finalGranule = 0; int offset = 0;
        while (offset < bytes.length) {
            if (offset + 27 > bytes.length || bytes[offset] != 'O' || bytes[offset + 1] != 'g' || bytes[offset + 2] != 'g' || bytes[offset + 3] != 'S') throw new IllegalArgumentException("Invalid Ogg page");
            // The page header is 27 bytes: "OggS", then the 64-bit granule at offset 6 and the
            // segment count at offset 26. Negative granules are skipped, so they can never lower
            // the maximum.
            long granule = byteBuffer.getLong(offset + 6); if (granule >= 0) finalGranule = Math.max(finalGranule, granule); int segments = Byte.toUnsignedInt(bytes[offset + 26]); if (offset + 27 + segments > bytes.length) throw new IllegalArgumentException("Truncated Ogg lacing");
            // A page's body length is the sum of its lacing values. The next page starts right
            // after the header, lacing table and body, and a page running past the end of the data
            // is rejected.
            int body = 0; for (int index = 0; index < segments; index++) body += Byte.toUnsignedInt(bytes[offset + 27 + index]); offset += 27 + segments + body; if (offset > bytes.length) throw new IllegalArgumentException("Truncated Ogg payload");
        } return (double) finalGranule / sampleRate;
    }
}
