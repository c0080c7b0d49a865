// Stand-in for Forge's ScreenEvent: screen init, drawing and input events, posted by the stand-in
// screens and the host's client input where the game posts them.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class ScreenEvent extends MutableEvent {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static final class Post extends Init {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);

            public Post(Screen screen, Consumer<GuiEventListener> add) { super(screen, add); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor graphics;
        private final int mouseX, mouseY;

        protected Render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphicsExtractor getGuiGraphics() { return graphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }

        public static final class Pre extends Render {
            public static final CancellableEventBus<Pre> BUS = CancellableEventBus.create(Pre.class);

            public Pre(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) { super(screen, graphics, mouseX, mouseY); }
        }

        public static final class Post extends Render {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);

            public Post(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) { super(screen, graphics, mouseX, mouseY); }
        }
    }

    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final double mouseX, mouseY;
        private final MouseButtonInfo info;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, MouseButtonInfo info) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.info = info;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
        public MouseButtonInfo getInfo() { return info; }
        public int getButton() { return info.button(); }

        public static final class Pre extends MouseButtonPressed {
            public static final CancellableEventBus<Pre> BUS = CancellableEventBus.create(Pre.class);

            public Pre(Screen screen, double mouseX, double mouseY, MouseButtonInfo info) { super(screen, mouseX, mouseY, info); }
        }

        /**
         * This stub's Post carries no flag saying whether the screen handled the click, unlike
         * Forge's Post, which reports it to listeners.
         */
        public static final class Post extends MouseButtonPressed {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);

            public Post(Screen screen, double mouseX, double mouseY, MouseButtonInfo info) { super(screen, mouseX, mouseY, info); }
        }
    }

    public abstract static class KeyInput extends ScreenEvent {
        private final KeyEvent info;

        protected KeyInput(Screen screen, KeyEvent info) {
            super(screen);
            this.info = info;
        }

        public KeyEvent getInfo() { return info; }
    }

    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(Screen screen, KeyEvent info) { super(screen, info); }

        public static final class Post extends KeyPressed {
            public static final CancellableEventBus<Post> BUS = CancellableEventBus.create(Post.class);

            public Post(Screen screen, KeyEvent info) { super(screen, info); }
        }
    }

    public abstract static class KeyReleased extends KeyInput {
        protected KeyReleased(Screen screen, KeyEvent info) { super(screen, info); }

        public static final class Post extends KeyReleased {
            public static final CancellableEventBus<Post> BUS = CancellableEventBus.create(Post.class);

            public Post(Screen screen, KeyEvent info) { super(screen, info); }
        }
    }

    /** A screen is about to open in place of the current one; listeners may replace it or cancel. */
    public static final class Opening extends ScreenEvent {
        public static final CancellableEventBus<Opening> BUS = CancellableEventBus.create(Opening.class);
        private final Screen currentScreen;
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen screen) {
            super(screen);
            this.currentScreen = currentScreen;
            this.newScreen = screen;
        }

        public Screen getCurrentScreen() { return currentScreen; }
        public Screen getNewScreen() { return newScreen; }
        public void setNewScreen(Screen screen) { newScreen = screen; }
    }
}
