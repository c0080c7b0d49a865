// Stand-in for Minecraft's client: the game as the client sees it (player, level, GUI, options,
// sounds, the connection). The thread that first asks for it is the client thread; execute runs a
// task at once there and queues it from other threads until the next tick.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options(this, new java.io.File("options.txt"));
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    /** What the crosshair is on (set by the client's pick each frame); null before the first pick. */
    public net.minecraft.world.phys.HitResult hitResult;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    private final SoundManager soundManager = new SoundManager();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    /** Set by the host's client start from the posted layer definitions. */
    public net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet(java.util.Map.of());

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }

    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();
    public net.minecraft.client.resources.SkinManager getSkinManager() { return skinManager; }
    private net.minecraft.client.resources.model.AtlasManager atlasManager;
    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        if (atlasManager == null) atlasManager = new net.minecraft.client.resources.model.AtlasManager(getResourceManager());
        return atlasManager;
    }

    private final GameNarrator narrator = new GameNarrator();
    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker();

    public GameNarrator getNarrator() { return narrator; }

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager =
            new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES);
    private final net.minecraft.client.renderer.texture.TextureManager textureManager = new net.minecraft.client.renderer.texture.TextureManager(resourceManager);

    /** The client's resources: the assets on the classpath. */
    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() { return resourceManager; }

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() { return textureManager; }

    public FramerateLimitTracker getFramerateLimitTracker() { return framerateLimitTracker; }

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public ClientPacketListener getConnection() { return connection; }

    /** Host: the client joins a world through this connection (null when it leaves). */
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public SoundManager getSoundManager() { return soundManager; }

    /** One client tick: queued tasks, ClientTickEvent Pre, the screen (or else the attack and use keys) and player, ClientTickEvent Post. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        TickEvent.ClientTickEvent.Pre.BUS.post(new TickEvent.ClientTickEvent.Pre());
        if (gui.screen() != null) gui.screen().tick();
        else if (player != null) {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
        }
        if (player != null) player.tick();
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    /**
     * The attack key: Forge's InteractionKeyMappingTriggered (Attack) first; unless a listener cancels
     * it, the entity under the crosshair is attacked; the hand swings unless the event says not to.
     */
    private void startAttack() {
        var event = new net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered.Attack();
        boolean cancelled = net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered.Attack.BUS.post(event);
        if (!cancelled && hitResult instanceof net.minecraft.world.phys.EntityHitResult hit) gameMode.attack(player, hit.getEntity());
        if (event.shouldSwingHand()) player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** The use key: with each hand in turn, the block under the crosshair, else the held item, until one consumes the action. */
    private void startUseItem() {
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (hitResult instanceof net.minecraft.world.phys.BlockHitResult hit && gameMode.useItemOn(player, hand, hit).consumesAction()) return;
            if (gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver = new net.minecraft.client.renderer.item.ItemModelResolver();

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public net.minecraft.client.resources.model.ModelManager getModelManager() { return modelManager; }

    public java.io.File gameDirectory = new java.io.File(".");
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    private final net.minecraft.client.resources.language.LanguageManager languageManager = new net.minecraft.client.resources.language.LanguageManager();
    private net.minecraft.client.server.IntegratedServer singleplayerServer;
    private volatile boolean running = true;

    public net.minecraft.client.resources.language.LanguageManager getLanguageManager() { return languageManager; }

    /** The single-player server this client runs, or null when playing on a remote server. */
    public net.minecraft.client.server.IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    /** Host: the integrated server the client started (null once it stops). */
    public void setSingleplayerServer(net.minecraft.client.server.IntegratedServer server) { singleplayerServer = server; }

    /** Whether a shift key is held (the stand-in's client player's sneak state). */
    public boolean hasShiftDown() { return player != null && player.isShiftKeyDown(); }

    /** Asks the client to close. */
    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();

    public com.mojang.blaze3d.platform.Window getWindow() { return window; }
}
