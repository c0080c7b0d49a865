/*
 * Client-side boss presentation. It keeps weakly held bosses keyed by UUID, draws a custom bar for
 * the selected boss and zeroes the vanilla bar's increment for any tracked boss. playMusic tracks
 * a boss and starts a Music instance when needed. Music.tick claims the shared playing slot, and
 * blocksMusic keeps other music sounds silenced until that instance stops or its boss is removed.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane2.abyss.AbyssEncounterClient;
import hu.belnevik.aoa.lane4.barathos.BarathosBosses;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;

public final class OriginalKrorClient {
    /**
     * Weak references keep this map from holding entities alive. Stale entries are pruned in draw.
     */
    private static final Map<UUID,WeakReference<LivingEntity>> TRACKED = new HashMap<>();
    private static UUID selected;
    private static Music playing;
    private static boolean installed;

    public static void track(LivingEntity boss) {
        TRACKED.put(boss.getUUID(),new WeakReference<>(boss));
    }

    public static void select(UUID uuid) {
        selected = uuid;
    }

    public static void register() {
        // Guard so repeated calls do not add the listeners a second time.
        if (installed) return;
        installed = true;
        OriginalBossHooks.installClientMusic(OriginalKrorClient::playMusic);
        AbyssEncounterClient.bindMusic(OriginalKrorClient::playMusic);
        BarathosBosses.bindBossPresentation(OriginalBossHooks::clientFirstTick);
        AddGuiOverlayLayersEvent.BUS.addListener(event -> event.getLayeredDraw().add(
                AoaLegacy.id("original_kror_bossbar"),(graphics,delta) -> draw(graphics)));
        // Tracked bosses draw their own bar, so the vanilla one is suppressed
        CustomizeGuiOverlayEvent.BossEventProgress.BUS.addListener(event -> {
            if (TRACKED.containsKey(event.getBossEvent().getId())) {
                // A tracked boss's vanilla bar gets a zero increment, because this class draws
                // that bar itself.
                event.setIncrement(0);
                return true;
            }
            return false;
        });
        PlaySoundEvent.BUS.addListener(event -> {
            // Only MUSIC-source sounds that are not this class's own Music are dropped, and only
            // while blocksMusic reports active boss music.
            if (event.getOriginalSound() != null && event.getOriginalSound().getSource() == SoundSource.MUSIC
                    && !(event.getOriginalSound() instanceof Music) && blocksMusic()) event.setSound(null);
        });
    }

    private static void draw(GuiGraphicsExtractor graphics) {
        var level = Minecraft.getInstance().level;
        // Drops entries whose boss has been collected, removed, or belongs to a different level
        // than the current one.
        TRACKED.entrySet().removeIf(entry -> {
            var boss = entry.getValue().get();
            return boss == null || boss.isRemoved() || boss.level() != level;
        });
        var minecraft = Minecraft.getInstance();
        // Nothing is drawn when there is no selection, the HUD is hidden, a screen is open or
        // there is no player.
        if (selected == null || minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null
                || minecraft.player == null) return;
        var reference = TRACKED.get(selected);
        var boss = reference == null ? null : reference.get();
        // A selection whose boss is gone is cleared, so it stays hidden until a new select call.
        if (boss == null || boss.isRemoved() || boss.level() != minecraft.player.level()) {
            selected = null;
            return;
        }
        // The bar is 183 pixels wide and centered. Its fill width is the health fraction clamped
        // to 0..1, times 183. For example, 150 of 300 health gives 0.5 * 183 = 91 pixels.
        int left = graphics.guiWidth()/2 - 91;
        int width = (int)(Mth.clamp(boss.getHealth()/boss.getMaxHealth(),0,1)*183);
        // The two full-width passes draw from texture rows at v 0 and v 20. The last pass redraws
        // the v 0 row clipped to the health width and is skipped when that width is 0.
        graphics.blit(RenderPipelines.GUI_TEXTURED,((OriginalAoABoss)boss).getBossBarTexture(),
                left,5,0,0,183,20,256,256);
        graphics.blit(RenderPipelines.GUI_TEXTURED,((OriginalAoABoss)boss).getBossBarTexture(),
                left,5,0,20,183,20,256,256);
        if (width > 0) graphics.blit(RenderPipelines.GUI_TEXTURED,((OriginalAoABoss)boss).getBossBarTexture(),
                left,5,0,0,width,20,256,256);
    }

    private static boolean blocksMusic() {
        if (playing == null) return false;
        var manager = Minecraft.getInstance().getSoundManager();
        // Music counts as finished once it has stopped, is no longer active in the sound manager,
        // or its boss has been removed. The slot is then cleared.
        if (playing.isStopped() || !manager.isActive(playing) || playing.boss.isRemoved()) {
            playing.finish();
            playing = null;
            return false;
        }
        return true;
    }

    public static void playMusic(LivingEntity boss) {
        track(boss);
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        var current = playing;
        // A new track starts only if nothing is blocking, or the boss class differs, or the sound
        // id differs. Short-circuiting means current is never dereferenced while it is null. A
        // boss of the same class with the same music lets the current track continue.
        if (!blocksMusic() || current.boss.getClass() != boss.getClass() ||
                !current.getIdentifier().equals(((OriginalAoABoss)boss).getBossMusic().location())) {
            // stop() halts every playing sound before the boss track starts.
            minecraft.getSoundManager().stop();
            minecraft.getSoundManager().play(new Music(boss));
        }
    }

    private static final class Music extends AbstractTickableSoundInstance {
        final LivingEntity boss;

        Music(LivingEntity boss) {
            super(((OriginalAoABoss)boss).getBossMusic(), SoundSource.MUSIC,SoundInstance.createUnseededRandom());
            this.boss = boss;
        }

        @Override
        public void tick() {
            var minecraft = Minecraft.getInstance();
            // Ends the track once there is no player, the boss has been removed or the boss is in
            // another level.
            if (minecraft.player == null || boss.isRemoved() || boss.level() != minecraft.level) finish();
            else {
                // The newest ticking instance takes the shared slot and finishes the one that held
                // it before.
                if (playing != this) {
                    if (playing != null) playing.finish();
                    playing = this;
                }
                // The sound follows the player, so the music is heard at the listener's position.
                x = (float)minecraft.player.getX();
                y = (float)minecraft.player.getY();
                z = (float)minecraft.player.getZ();
            }
        }

        void finish() {
            stop();
            // Clears the slot only when this instance owns it, so a newer track is left alone.
            if (playing == this) playing = null;
        }
    }

    private OriginalKrorClient() {}
}
