/*
 * Asks the server for the recipe choices of the open container's crafting result, keeps the latest
 * reply, and lets the player step through them with a key, a small button or shift+right-click on
 * the result slot. register() hooks the Forge events. The screen-init handler and the per-tick
 * phase() reset the shared static state whenever the screen, player or connection changes, and
 * phase() polls every ten ticks. Replies arrive through accept(), which stores the catalogue and
 * may quick-move the result or send a shift selection, while cycle() sends the cursor's next pick.
 * In the creative inventory the crafting slots are moved while shown and put back from a weak map
 * afterwards.
 */
package hu.belnevik.qol.recipes;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import hu.belnevik.qol.recipes.mixin.CreativeClickAccess;
import hu.belnevik.qol.recipes.mixin.SlotPositionAccess;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class YarcfClient {

    /**
     * Registered only when the switchKey setting is on; the GUI conflict context limits it to
     * competing with other bindings that act inside screens.
     */
    private static final KeyMapping SWITCH = new KeyMapping("RecipeSwitch", KeyConflictContext.GUI, InputConstants.Type.KEYBOARD, 87, KeyMapping.Category.register(Identifier.parse("recipehandler:gui")), 0);
    /**
     * Latest catalogue accepted for the open screen; null until a reply with a matching menu id
     * arrives, and cleared whenever the screen, connection or player goes away.
     */
    private static RecipeChoices.Catalogue current;
    /**
     * Screen the shared state belongs to, compared by identity in phase() and cycle() to spot a
     * screen swap that skipped the init event.
     */
    private static AbstractContainerScreen<?> owner;
    private static CycleButton button;
    /**
     * Only its value modulo 10 is read, so wrapping past the int range still fires a poll every
     * tenth tick.
     */
    private static int ticks;
    /**
     * Revision of the last catalogue a shift selection was sent for; -1 forces the next qualifying
     * reply to send one.
     */
    private static int lastShiftRevision = -1;
    /**
     * Set by shift+right-click on the result slot; cleared when shift is released, when cycling,
     * or on any state reset.
     */
    private static boolean pendingShift;
    private static final RecipeCycleCursor CURSOR = new RecipeCycleCursor();
    /**
     * Identity of the connection seen last, so a reconnect while the same screen stays open still
     * drops the old catalogue.
     */
    private static Object connection;
    /**
     * Weak keys let discarded slots fall away; each value holds the x and y to restore.
     */
    private static final Map<Slot, int[]> CREATIVE_ORIGINAL = new WeakHashMap<>();

    public static void register() {
        RegisterClientCommandsEvent.BUS.addListener(event -> {
            // The bare command sends an empty option; the argument form passes the whole remaining
            // text as one string.
            var alias = event.getDispatcher().register(Commands.literal("recipes_client").executes(context -> {
                sendDiagnostic("");
                return 1;
            }).then(Commands.argument("args", StringArgumentType.greedyString()).executes(context -> {
                sendDiagnostic(StringArgumentType.getString(context, "args"));
                return 1;
            })));
            // Redirecting makes /recipes accept the same arguments as the full command.
            event.getDispatcher().register(Commands.literal("recipes").redirect(alias));
        });
        RegisterKeyMappingsEvent.BUS.addListener(event -> {
            if (RecipeChoices.settings.switchKey()) event.register(SWITCH);
        });
        ScreenEvent.Init.Post.BUS.addListener(post -> {
            if (!(post.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
            current = null;
            owner = screen;
            pendingShift = false;
            lastShiftRevision = -1;
            CURSOR.reset();
            connection = Minecraft.getInstance().getConnection();
            if (RecipeChoices.settings.cycleButton()) { button = new CycleButton(); post.addListener(button); }
            else button = null;
            // Polls at once instead of waiting up to ten ticks for phase().
            request(screen);
        });
        TickEvent.ClientTickEvent.Post.BUS.addListener(post -> phase());
        ScreenEvent.KeyPressed.Post.BUS.addListener(post -> {
            // Returning true marks the key as handled; the cursor decides through pressKey()
            // whether this press actually cycles.
            if (!RecipeChoices.settings.switchKey() || !(post.getScreen() instanceof AbstractContainerScreen<?>) || !SWITCH.matches(post.getInfo())) return false;
            if (CURSOR.pressKey()) cycle();
            return true;
        });
        ScreenEvent.KeyReleased.Post.BUS.addListener(post -> {
            // Checked on every screen so the cursor never stays in the pressed state after leaving
            // a container; returns false so the release is not consumed.
            if (SWITCH.matches(post.getInfo())) CURSOR.releaseKey();
            return false;
        });
        ScreenEvent.MouseButtonPressed.Post.BUS.addListener(post -> {
            // Acts only on a shift+right-click (button 1) while at least two choices are known.
            if (post.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT || !post.getInfo().hasShiftDown()
                    || !(post.getScreen() instanceof AbstractContainerScreen<?> screen)
                    || current == null || current.choices().size() < 2) return;
            Slot slot = output(screen);
            if (slot == null) return;
            // Slot coordinates are relative to the GUI corner. With guiLeft 100, slot.x 124 and
            // mouse x 130, x is 30, inside the 16-pixel span 124 to 139 relative, so the click
            // counts.
            double x = post.getMouseX() - screen.getGuiLeft();
            double y = post.getMouseY() - screen.getGuiTop();
            if (x >= slot.x && x < slot.x + 16 && y >= slot.y && y < slot.y + 16) {
                pendingShift = true;
                // Resetting the revision makes the next reply send a shift selection even if its
                // revision matches an earlier one.
                lastShiftRevision = -1;
                request(screen);
            }
        });
        ScreenEvent.Render.Pre.BUS.addListener(pre -> {
            // Laying out before drawing keeps the moved slots in place on frames drawn before the
            // next tick.
            if (pre.getScreen() instanceof CreativeModeInventoryScreen creative) layoutCreative(creative);
            return false;
        });
        ScreenEvent.Render.Post.BUS.addListener(post -> {
            if (!RecipeChoices.settings.cornerText() || current == null || current.choices().size() <= 1) return;
            Minecraft minecraft = Minecraft.getInstance();
            // Right-aligned with a 4-pixel margin from the screen's right edge and 4 pixels from
            // the top.
            Component text = Component.translatable("handler.found.text", current.choices().size());
            post.getGuiGraphics().text(minecraft.font, text, post.getScreen().width - minecraft.font.width(text) - 4, 4, 0xffffffff);
        });
    }

    private static void phase() {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving container screens, or having no player, clears all shared state and puts
        // creative slots back.
        if (!(minecraft.gui.screen() instanceof AbstractContainerScreen<?> screen) || minecraft.player == null) {
            owner = null;
            current = null;
            button = null;
            pendingShift = false;
            connection = null;
            CURSOR.reset();
            restoreCreative();
            return;
        }
        if (connection != minecraft.getConnection()) {
            connection = minecraft.getConnection();
            current = null;
            pendingShift = false;
            CURSOR.reset();
        }
        if (owner != screen) {
            owner = screen;
            current = null;
            pendingShift = false;
            CURSOR.reset();
        }
        if (screen instanceof CreativeModeInventoryScreen creative) layoutCreative(creative);
        else restoreCreative();
        // A pending shift selection lapses as soon as shift is released.
        if (pendingShift && !shiftDown()) pendingShift = false;
        if (++ticks % 10 == 0) request(screen);
        if (button == null) return;
        Slot slot = output(screen);
        YarcfSettings settings = RecipeChoices.settings;
        int count = current == null ? 0 : current.choices().size();
        // With conflictsOnly set the button hides unless there are at least two choices; it is
        // clickable only when there is something to cycle to.
        button.visible = settings.cycleButton() && slot != null && (!settings.conflictsOnly() || count > 1) && creativeAllowed(screen);
        button.active = button.visible && count > 1;
        if (slot != null) {
            button.setX(screen.getGuiLeft() + slot.x + 2 + settings.offsetX());
            // In creative the result slot is moved, so the button sits at a fixed 34 below the GUI
            // top; elsewhere it sits 22 below the slot's top. A slot at x 124 puts the button at
            // guiLeft + 126 + offsetX.
            button.setY(screen.getGuiTop() + (screen instanceof CreativeModeInventoryScreen ? 34 : slot.y + 22) + settings.offsetY());
        }
        // Shows an arrow when the corner text already gives the count, otherwise the count itself.
        button.setMessage(Component.literal(settings.cornerText() ? "›" : Integer.toString(count)));
    }

    private static boolean creativeAllowed(AbstractContainerScreen<?> screen) {
        // Because && binds tighter than ||, non-creative screens always pass; the creative screen
        // passes only with creativeCraft on and its inventory tab open.
        return !(screen instanceof CreativeModeInventoryScreen creative) || RecipeChoices.settings.creativeCraft() && creative.isInventoryOpen();
    }

    private static boolean clientApplicable(AbstractContainerScreen<?> screen) {
        return creativeAllowed(screen) && CraftingSpaces.find(queryMenu(screen), RecipeChoices.settings) != null;
    }

    private static AbstractContainerMenu queryMenu(AbstractContainerScreen<?> screen) {
        Minecraft minecraft = Minecraft.getInstance();
        // In creative the player's inventory menu is queried, so its containerId is the one
        // requests send and replies are matched against.
        return screen instanceof CreativeModeInventoryScreen ? minecraft.player.inventoryMenu : screen.getMenu();
    }

    /** Poll only when local predicates and the server negotiation result both permit it.
     * An otherwise inactive/null-local path therefore remains packet-silent.
     */
    private static void request(AbstractContainerScreen<?> screen) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.getConnection() != null && clientApplicable(screen)
                && YarcfNetwork.CHANNEL.isRemotePresent(minecraft.getConnection().getConnection())) {
            YarcfNetwork.request(queryMenu(screen).containerId);
        }
    }

    private static Slot output(AbstractContainerScreen<?> screen) {
        // Bounds-checks the catalogue's slot index against the screen's own menu so a stale or
        // mismatched index yields null rather than an exception.
        return current == null || !clientApplicable(screen) || current.resultSlot() < 0 || current.resultSlot() >= screen.getMenu().slots.size() ? null : screen.getMenu().slots.get(current.resultSlot());
    }

    public static void accept(RecipeChoices.Catalogue catalogue) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drops replies that arrive for a different menu or once the screen no longer qualifies.
        if (minecraft.player == null || !(minecraft.gui.screen() instanceof AbstractContainerScreen<?> screen) || !clientApplicable(screen) || queryMenu(screen).containerId != catalogue.menuId()) return;
        current = catalogue;
        // An acknowledged shift reply with shift still held quick-moves the result, then asks
        // again for the choices that follow the craft.
        if (catalogue.acknowledged() && catalogue.shift() && shiftDown()) {
            quickCraft(screen, catalogue);
            request(screen);
        } else if (pendingShift && shiftDown() && !catalogue.choices().isEmpty() && catalogue.revision() != lastShiftRevision) {
            lastShiftRevision = catalogue.revision();
            YarcfNetwork.select(catalogue, catalogue.selected(), true);
        }
    }

    public static void cycle() {
        if (owner == null || Minecraft.getInstance().gui.screen() != owner || !clientApplicable(owner) || current == null || current.choices().size() <= 1) return;
        pendingShift = false;
        // The cursor gets the menu id, revision and current selection to pick the index to send.
        YarcfNetwork.select(current, CURSOR.next(current.menuId(), current.revision(), current.selected()), false);
    }

    private static void quickCraft(AbstractContainerScreen<?> screen, RecipeChoices.Catalogue catalogue) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode == null) return;
        if (screen instanceof CreativeModeInventoryScreen creative) {
            Slot slot = output(screen);
            // Creative clicks go through the screen's click handler via the accessor; other
            // screens send a quick-move with button 0 on the result slot index.
            if (slot != null) ((CreativeClickAccess) creative).yarcf$click(slot, catalogue.resultSlot(), 0, ContainerInput.QUICK_MOVE);
        } else minecraft.gameMode.handleContainerInput(catalogue.menuId(), catalogue.resultSlot(), 0, ContainerInput.QUICK_MOVE, minecraft.player);
    }

    /** Whether either the left or the right shift key is held. */
    private static boolean shiftDown() {
        return InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229);
    }

    private static void sendDiagnostic(String option) {
        // A zero furnace count that can be answered locally is printed without asking the server.
        if (ClientDiagnosticPolicy.localZeroFurnace(option, RecipeChoices.settings.furnaceTracking())) {
            diagnostics(List.of(Component.translatable("commands.recipes.furnace", 0)));
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() != null && YarcfNetwork.CHANNEL.isRemotePresent(minecraft.getConnection().getConnection()))
            YarcfNetwork.diagnosticRequest(option);
        else diagnostics(List.of(Component.literal("Recipe diagnostics require the native recipehandler companion on this server.")));
    }

    public static void diagnostics(List<Component> rows) {
        Minecraft minecraft = Minecraft.getInstance();
        rows.forEach(row -> minecraft.gui.chatListener().handleSystemMessage(row, true));
    }

    /** Moves the creative inventory's crafting slots into the crafting area; restores them otherwise. */
    public static void layoutCreative(CreativeModeInventoryScreen screen) {
        if (!RecipeChoices.settings.creativeCraft() || !screen.isInventoryOpen()) { restoreCreative(); return; }
        var slots = ((CreativeModeInventoryScreen.ItemPickerMenu) screen.getMenu()).slots;
        // Fewer than nine slots leaves the layout untouched.
        if (slots.size() < 9) return;
        // Slots 1 to 4 form a two-by-two grid: block 0 goes to (108,6), 1 to (126,6), 2 to
        // (108,24), 3 to (126,24). Slots 5 to 8 keep their y; 5 and 6 move to x 14, 7 and 8 to x
        // 54.
        for (int block = 0; block < 4; ++block) {
            Slot scroll = slots.get(block + 5);
            move(scroll, block < 2 ? 14 : block / 2 * 54, scroll.y);
            move(slots.get(block + 1), 108 + block % 2 * 18, 6 + block / 2 * 18);
        }
        move(slots.get(0), 164, 16);
    }

    private static void move(Slot slot, int x, int y) {
        // putIfAbsent keeps the first recorded position, so moving a slot on every tick never
        // overwrites its original.
        CREATIVE_ORIGINAL.putIfAbsent(slot, new int[]{slot.x, slot.y});
        ((SlotPositionAccess) slot).yarcf$setX(x);
        ((SlotPositionAccess) slot).yarcf$setY(y);
    }

    private static void restoreCreative() {
        CREATIVE_ORIGINAL.forEach((slot, position) -> { ((SlotPositionAccess) slot).yarcf$setX(position[0]); ((SlotPositionAccess) slot).yarcf$setY(position[1]); });
        // Clearing after restoring lets the next layout record fresh originals.
        CREATIVE_ORIGINAL.clear();
    }

    public static void creativeBackground(CreativeModeInventoryScreen screen, GuiGraphicsExtractor graphics) {
        // Frames are drawn one pixel outside each moved slot: the grid cells start at 107,5 for a
        // slot at 108,6, and the output frame at 163,15 surrounds the slot at 164,16.
        if (!RecipeChoices.settings.creativeCraft() || !screen.isInventoryOpen()) return;
        int x = screen.getGuiLeft(), y = screen.getGuiTop();
        graphics.fill(x + 106, y + 3, x + 182, y + 47, 0xff555555);
        graphics.fill(x + 107, y + 4, x + 181, y + 46, 0xffc6c6c6);
        for (int block = 0; block < 4; ++block) {
            int left = x + 107 + block % 2 * 18, top = y + 5 + block / 2 * 18;
            graphics.fill(left, top, left + 18, top + 18, 0xff555555);
            graphics.fill(left + 1, top + 1, left + 17, top + 17, 0xff8b8b8b);
        }
        graphics.fill(x + 163, y + 15, x + 181, y + 33, 0xff555555);
        graphics.fill(x + 164, y + 16, x + 180, y + 32, 0xff8b8b8b);
    }

    private static final class CycleButton extends Button {
        /**
         * Starts hidden and inactive until phase() sets its state; the press lambda is empty
         * because onPress is overridden to cycle.
         */
        CycleButton() { super(0, 0, 12, 16, Component.literal("0"), button -> {}, DEFAULT_NARRATION); visible = false; active = false; }
        @Override public void onPress(InputWithModifiers input) { YarcfClient.cycle(); }
        @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(graphics);
            extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
        }
    }

    private YarcfClient() {}
}
