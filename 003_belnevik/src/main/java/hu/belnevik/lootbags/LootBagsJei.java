/*
 * Publishes the client-side loot catalog held in SnapshotCache to JEI as a recipe type whose
 * recipes are paged bag drop tables. JEI constructs the plugin, runs category, recipe, catalyst
 * and GUI-handler registration, and then hands over its runtime. The constructor points
 * SnapshotCache.changed at refresh, so catalog updates that arrive while a runtime exists swap the
 * registered pages in place. The static fields registered and registeredRevision record which
 * pages JEI currently holds and which catalog revision built them; refresh and
 * runtimeContainsServerCatalog compare that revision with SnapshotCache.revision. Category draws
 * each Page as the bag in one input slot above up to fifty output slots, each with chance and
 * reward tooltips.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class LootBagsJei implements IModPlugin {
    /**
     * Every JEI call in this class uses this one type: registration, catalyst, click area,
     * refresh, the lookup count and opening the recipe screen.
     */
    public static final IRecipeType<Page> LOOT = IRecipeType.create("lootbags", "loot", Page.class);
    /**
     * This is non-null only between onRuntimeAvailable and onRuntimeUnavailable; while it is null,
     * refresh does nothing and openRecipePage returns false.
     */
    private static IJeiRuntime runtime;
    private static String lifecycle = "class_loaded";

    /**
     * Stores the latest stage and traces it together with the catalog revision and row count at
     * that moment, so the trace shows whether catalog data had arrived when each stage ran.
     */
    private static void lifecycle(String name) {
        lifecycle = name;
        InteractionTrace.note("jei." + name, java.util.Map.of("catalog_revision", SnapshotCache.revision, "rows", SnapshotCache.rows.size()));
    }

    /**
     * Reports the runtime only as a boolean and reports pages only as a count, so callers cannot
     * reach JEI objects through it.
     */
    public static java.util.Map<String, Object> diagnostics() {
        return java.util.Map.of("lifecycle", lifecycle, "runtime_available", runtime != null, "registered_pages", registered.size(), "registered_revision", registeredRevision, "catalog_revision", SnapshotCache.revision);
    }

    /**
     * Holds the exact list last added to JEI; refresh hides this same list before adding a new
     * one, so it must always match what JEI was given.
     */
    private static List<Page> registered = List.of();
    /**
     * A value of -1 means no revision has been registered yet; refresh rebuilds whenever this
     * differs from SnapshotCache.revision.
     */
    private static long registeredRevision = -1L;

    public LootBagsJei() {
        // Each construction replaces the callback; refresh ignores these calls until a runtime is
        // present.
        SnapshotCache.changed = LootBagsJei::refresh;
        lifecycle("constructed");
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.parse("lootbags:original_loot");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        lifecycle("categories_enter");
        registration.addRecipeCategories(new Category(registration.getJeiHelpers().getGuiHelper()));
        lifecycle("categories_complete");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        lifecycle("recipes_enter");
        // The pages and their revision are recorded together, so the refresh in onRuntimeAvailable
        // sees this revision as current and does not add the same pages a second time.
        registered = pages();
        registeredRevision = SnapshotCache.revision;
        registration.addRecipes(LOOT, registered);
        registration.addItemStackInfo(new ItemStack(LootBagsPort.OPENER.get()),
                Component.translatable("lootbags.opener"));
        registration.addItemStackInfo(new ItemStack(LootBagsPort.RECYCLER.get()),
                Component.translatable("lootbags.jei.recycler_info"));
        registration.addItemStackInfo(new ItemStack(LootBagsPort.STORAGE.get()),
                Component.translatable("lootbags.jei.storage_info"));
        if (EconomyPlayerInfo.enabled()) {
            registration.addItemStackInfo(new ItemStack(LootBagsPort.RECYCLER.get()),
                    EconomyPlayerInfo.summary().toArray(Component[]::new));
            // Ids are gathered in this order: CHANGED_ZERO, the bundle, PREVIOUS_ZERO, then
            // DRYING_CHANGED and the combat matches when those modes are on; the distinct() below
            // drops repeats and keeps each id's first position.
            java.util.ArrayList<String> ids = new java.util.ArrayList<>(EconomyPlayerInfo.CHANGED_ZERO);
            ids.add("minecraft:bundle");
            ids.addAll(EconomyPlayerInfo.PREVIOUS_ZERO);
            if (EconomyPlayerInfo.drying()) ids.addAll(EconomyPlayerInfo.DRYING_CHANGED);
            // && binds tighter than ||, so the backpack test applies only to the hexxit26 prefix;
            // ids from the other two namespaces, and the two exact ids, match on their own.
            if (EconomyPlayerInfo.combat()) BuiltInRegistries.ITEM.stream().map(PackRecipeAudit::id)
                    .filter(item -> item.startsWith("hexxitgear:") || item.startsWith("spartanshields:")
                    || item.equals("minecraft:leather") || item.equals("minecraft:bone")
                    || item.startsWith("hexxit26:") && item.contains("backpack")).forEach(ids::add);
            for (String id : ids.stream().distinct().toList()) {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
                registration.addItemStackInfo(stack, EconomyPlayerInfo.tooltip(stack).toArray(Component[]::new));
            }
        }
        lifecycle("recipes_complete");
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addCraftingStation(LOOT, LootBagsPort.OPENER.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addRecipeClickArea(LootBagsClient.OpenerScreen.class, 7, 37, 162, 4, LOOT);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime is stored before refresh, because refresh returns at once while it is null;
        // if the catalog changed after registerRecipes, the newer pages replace the registered
        // ones here.
        runtime = jeiRuntime;
        refresh();
        lifecycle("runtime_available");
    }

    @Override
    public void onRuntimeUnavailable() {
        // All registration state and the cached catalog are reset together, so a later runtime
        // starts from revision -1 and rebuilds everything.
        runtime = null;
        registered = List.of();
        registeredRevision = -1L;
        SnapshotCache.clear();
    }

    // Groups rows by bag and splits each bag into pages of 50 rows.
    static List<Page> pages() {
        // LinkedHashMap keeps bags in the order their first row appears, so pages come out in
        // catalog row order.
        var grouped = new LinkedHashMap<String, List<LootSnapshot.Row>>();
        // Secret rows are kept only when a configuration exists and its setting is true; with no
        // configuration they are hidden.
        boolean secrets = SnapshotCache.configuration != null
                && SnapshotCache.configuration.settings().bool("Show Secret Bags");
        for (LootSnapshot.Row row : SnapshotCache.rows) {
            if (!row.secret() || secrets) grouped.computeIfAbsent(row.bag(), ignored -> new ArrayList<>()).add(row);
        }
        var pages = new ArrayList<Page>();
        grouped.forEach((bag, rows) -> {
            // This is ceiling division: 120 rows give (120+49)/50 = 3 pages of 50, 50 and 20 rows.
            // A bag only exists here if it has a row, so every page holds at least one row.
            int count = (rows.size() + 49) / 50;
            // subList returns views of the grouping list; Page's constructor copies them.
            for (int page = 0; page < count; page++) pages.add(new Page(bag, page, count, rows.subList(
                    page * 50, Math.min(rows.size(), (page + 1) * 50))));
        });
        return List.copyOf(pages);
    }

    static void refresh() {
        // Returns early with no runtime, or when the pages already match the current revision.
        if (runtime == null || registeredRevision == SnapshotCache.revision) return;
        // The old pages are hidden before the new list replaces them; the revision is written only
        // after the add succeeds.
        runtime.getRecipeManager().hideRecipes(LOOT, registered);
        registered = pages();
        runtime.getRecipeManager().addRecipes(LOOT, registered);
        registeredRevision = SnapshotCache.revision;
    }
    public static int currentPages() { return registered.size(); }
    public static long currentRevision() { return registeredRevision; }
    public static boolean runtimeContainsServerCatalog() {
        // All four must hold, the last being that JEI's lookup for LOOT yields exactly as many
        // recipes as were registered.
        return runtime != null && !registered.isEmpty() && registeredRevision == SnapshotCache.revision
                && runtime.getRecipeManager().createRecipeLookup(LOOT).get().count() == registered.size();
    }
    /**
     * Opens the LOOT recipe screen only when the catalog check passes, and returns whether it
     * opened.
     */
    public static boolean openRecipePage() {
        if (!runtimeContainsServerCatalog()) return false;
        runtime.getRecipesGui().showTypes(List.of(LOOT));
        return true;
    }

    /**
     * page is zero-based, and pages is the bag's total page count.
     */
    public record Page(String bag, int page, int pages, List<LootSnapshot.Row> loot) {
        /**
         * Copying detaches the page from the subList view created in pages().
         */
        public Page { loot = List.copyOf(loot); }
    }

    static final class Category implements IRecipeCategory<Page> {
        private final IDrawable icon;

        /**
         * The icon is the first bag in BagDefinition.ALL; getFirst throws if that list is empty.
         */
        Category(IGuiHelper helper) {
            icon = helper.createDrawableIngredient(mezz.jei.api.constants.VanillaTypes.ITEM_STACK,
                    LootBagsPort.bag(BagDefinition.ALL.getFirst()));
        }

        @Override
        public IRecipeType<Page> getRecipeType() { return LOOT; }
        @Override
        public Component getTitle() { return Component.translatable("lootbags.jei.title"); }
        @Override
        public int getWidth() { return 164; }
        @Override
        public int getHeight() { return 127; }
        @Override
        public IDrawable getIcon() { return icon; }

        @Override
        public Identifier getIdentifier(Page recipe) {
            // Combining the bag id and page index gives each page of a bag its own identifier.
            return Identifier.parse("lootbags:/loot/" + recipe.bag() + '/' + recipe.page());
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Page recipe, IFocusGroup focuses) {
            // recipe.bag() must be a key of LootBagsPort.BAGS, since the item is looked up there.
            builder.addSlot(RecipeIngredientRole.INPUT, 74, 2)
                    .addItemStacks(List.of(new ItemStack(LootBagsPort.BAGS.get(recipe.bag()).get())));
            for (int i = 0; i < recipe.loot().size(); i++) {
                var row = recipe.loot().get(i);
                // The grid has ten columns of 16 px cells starting at y 46. Row i=23 lands at
                // x=1+3*16=49, y=46+2*16=78; the fiftieth row sits at y=110, inside the 127 px
                // height.
                builder.addSlot(RecipeIngredientRole.OUTPUT, 1 + i % 10 * 16, 46 + i / 10 * 16)
                        .addItemStacks(List.of(row.icon().copy()))
                        .addRichTooltipCallback((slot, tooltip) -> {
                    // Percent is weight/total*100 to three decimals, e.g. weight 3 of total 40
                    // gives "7.500". Fixed rows use the same number under a different key.
                    tooltip.add(Component.translatable(row.fixed()
                            ? "lootbags.jei.fixed" : "lootbags.jei.chance",
                            String.format(Locale.ROOT, "%.3f", 100.0 * row.weight() / row.total())));
                    if (!row.fixed()) tooltip.add(Component.translatable("lootbags.jei.chance_note"));
                    if (row.functions()) tooltip.add(Component.translatable("lootbags.jei.dynamic"));
                    // A positive reward is shown divided by 729 to four decimals, e.g. 1458 gives
                    // "2.0000"; zero or less is shown as not recyclable.
                    if (row.reward() > 0L) tooltip.add(Component.translatable(
                            "lootbags.jei.reward", String.format(Locale.ROOT, "%.4f", row.reward() / 729.0)));
                    else tooltip.add(Component.translatable("lootbags.jei.not_recyclable"));
                });
            }
        }

        @Override
        public void draw(Page recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
                         double mouseX, double mouseY) {
            // Copies a 164x127 region from a 256x256 texture, matching getWidth and getHeight.
            graphics.blit(RenderPipelines.GUI_TEXTURED,
                    Identifier.parse("lootbags:textures/gui/jei_lootbag_gui.png"),
                    0, 0, 0, 0, 164, 127, 256, 256);
            Font font = Minecraft.getInstance().font;
            // The slot range comes from the first row only; getFirst cannot fail here because
            // pages() never builds an empty page.
            var first = recipe.loot().getFirst();
            graphics.text(font, Component.translatable("lootbags.jei.slots",
                    first.minSlots(), first.maxSlots()), 1, 24, 0xFF404040, false);
            // The zero-based index is shown one-based, e.g. the first of three pages reads as 1 of
            // 3.
            graphics.text(font, Component.translatable("lootbags.jei.page",
                    recipe.page() + 1, recipe.pages()), 1, 35, 0xFF404040, false);
        }
    }
}
