/*
 * Client side of the Abyss encounters and rewards. register adds the renderers: the web reaper,
 * Elusive, its clone and the Shadowlord as legacy-model actors (the clone wears the Elusive's
 * texture), the encounter and blaster shots as coloured particle trails, the big blast cannonball
 * as a billboard, and the Shadow Stalker minion. It also starts a boss's music when an Abyss boss
 * joins the client level, through the player bound with bindMusic.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaDeeplandsBulletRenderer;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.NativeMinionRenderer;
import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.particle.LegacyParticleDispatch;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.tslat.aoa3.client.model.entities.misc.ModelBipedClear;

public final class AbyssEncounterClient {
    private static Consumer<LivingEntity> music;
    private static boolean installed;

    private AbyssEncounterClient() {}

    /** Sets the boss music player; a second binding replaces the first. */
    public static void bindMusic(Consumer<LivingEntity> player) {
        music = Objects.requireNonNull(player);
    }

    public static void register() {
        if (installed) return;
        installed = true;
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(event -> {
            AbyssEncounters.TYPES.forEach((kind, type) -> event.registerEntityRenderer(type.get(),
                    context -> new NativeMinionRenderer<>(context, ModelBipedClear::new, texture(kind), kind.width / 3F, false)));
            event.registerEntityRenderer(AbyssEncounters.WEB_SHOT.get(), context -> new Trail<>(context, 0xE0E0E0));
            event.registerEntityRenderer(AbyssEncounters.SHADOW_SHOT.get(), context -> new Trail<>(context, 0x2A0A3A));
            AbyssRewards.SHOTS.forEach((flight, type) -> event.registerEntityRenderer(type.get(),
                    context -> new Trail<>(context, flight == AbyssRewards.Flight.ILLUSION ? 0xC01818 : 0x6A1AA0)));
            event.registerEntityRenderer(AbyssRewards.BIG_BLAST_SHOT.get(), context -> new AoaDeeplandsBulletRenderer(context,
                    AoaLegacy.id("textures/entities/projectiles/cannonshots/cannonball.png")));
            event.registerEntityRenderer(AbyssRewards.STALKER.get(), context -> new NativeMinionRenderer<>(context,
                    ModelBipedClear::new, "textures/entities/minions/shadow_stalker.png", 0.375F, false));
        });
        // A boss seen by the client starts its music once, as it enters the client level.
        EntityJoinLevelEvent.BUS.addListener(event -> {
            if (event.getLevel().isClientSide() && event.getEntity() instanceof AbyssBoss boss && music != null)
                music.accept(boss);
        });
    }

    private static String texture(AbyssEncounters.Kind kind) {
        return switch (kind) {
            case WEB_REAPER -> "textures/entities/mobs/abyss/web_reaper.png";
            case CLONE -> "textures/entities/boss/elusive/elusive.png";
            default -> "textures/entities/boss/" + kind.id + "/" + kind.id + ".png";
        };
    }

    /** A shot seen only through a trail of fluffy particles in one colour. */
    private static final class Trail<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
        private final int colour;

        Trail(EntityRendererProvider.Context context, int colour) {
            super(context);
            this.colour = colour;
            this.shadowRadius = 0.0F;
        }

        @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }

        @Override public void extractRenderState(T shot, EntityRenderState state, float partialTick) {
            super.extractRenderState(shot, state, partialTick);
            LegacyParticleDispatch.spawn(shot.level(), OriginalHunterParticles.FLUFFY, true,
                    shot.getX(), shot.getY(), shot.getZ(), 0.0, 0.0, 0.0, colour, 100, 3, 5);
        }
    }
}
