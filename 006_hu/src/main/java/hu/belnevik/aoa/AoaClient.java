/*
 * Client entry point. install hooks up every client-side registrar, binds the infusion and
 * traveller menu screens, points the challenge opener at the realmstone map screen, and drives a
 * camera recoil from server payloads. Recoil state lives in three static fields: the payload
 * receiver writes them and a client tick listener counts them down. renderers is found through the
 * Forge event bus subscription below and maps each entity type to its renderer.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.collectorgear.CollectorMeteorRenderer;
import hu.belnevik.aoa.collectorgear.CollectorMeteorStaff;
import hu.belnevik.aoa.hunter.OriginalAncientCavernMobsClient;
import hu.belnevik.aoa.hunter.OriginalAncientTributeMobsClient;
import hu.belnevik.aoa.hunter.OriginalCrysteviaMobsClient;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMobsClient;
import hu.belnevik.aoa.hunter.OriginalHunterParticlesClient;
import hu.belnevik.aoa.hunter.OriginalHuntersClient;
import hu.belnevik.aoa.hunter.OriginalImmortallisMobsClient;
import hu.belnevik.aoa.hunter.OriginalKrorClient;
import hu.belnevik.aoa.hunter.OriginalLuxonSticklerClient;
import hu.belnevik.aoa.hunter.OriginalPenumbraSummonsClient;
import hu.belnevik.aoa.hunter.OriginalSticklerClient;
import hu.belnevik.aoa.lane1.precasia.weapon.PrecasiaHollyRecoveryClient;
import hu.belnevik.aoa.lane2.abyss.AbyssActorsClient;
import hu.belnevik.aoa.lane2.abyss.AbyssEncounterClient;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaActorsClient;
import hu.belnevik.aoa.lane4.barathos.BarathosCaveMobsClient;
import hu.belnevik.aoa.model.ModelCaseConstruct;
import hu.belnevik.aoa.model.ModelLottoman;
import hu.belnevik.aoa.portal.RealmstoneMapScreen;
import hu.belnevik.aoa.portal.StartingAccess;
import hu.belnevik.aoa.portal.TravellerMenu;
import hu.belnevik.aoa.portal.TravellerScreen;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.tslat.aoa3.client.model.entities.minions.ModelCompeer;
import net.tslat.aoa3.client.model.entities.minions.ModelDraggy;
import net.tslat.aoa3.client.model.entities.minions.ModelRammerhorn;
import net.tslat.aoa3.client.model.entities.minions.ModelSpikeback;
import net.tslat.aoa3.client.model.entities.minions.ModelWaggy;
import net.tslat.aoa3.client.model.entities.misc.ModelAnimaStone;
import net.tslat.aoa3.client.model.entities.misc.ModelBipedClear;
import net.tslat.aoa3.client.model.entities.misc.ModelBloodlust;
import net.tslat.aoa3.client.model.entities.misc.ModelHeartStone;

/**
 * Subscribes the static renderers method, on the client side only, under the "aoa3" mod id.
 */
@Mod.EventBusSubscriber(modid = "aoa3", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AoaClient {
    /**
     * recoilTicks is the length of the current recoil and is capped at 50. recoilLeft counts down
     * from it to zero, and recoilAngle sets the size of each step.
     */
    private static int recoilTicks;
    private static int recoilLeft;
    private static float recoilAngle;

    public static void install() {
        AoaProgressionClient.install();
        AoaCombatOverlays.install();
        OriginalHuntersClient.register();
        OriginalDeeplandsMobsClient.register();
        // Creeponia actors receive Kror's music player as a callback instead of registering it
        // themselves.
        CreeponiaActorsClient.register(OriginalKrorClient::playMusic);
        PrecasiaHollyRecoveryClient.register();
        OriginalImmortallisMobsClient.register();
        OriginalCrysteviaMobsClient.register();
        OriginalAncientTributeMobsClient.register();
        OriginalAncientCavernMobsClient.register();
        BarathosCaveMobsClient.register();
        OriginalPenumbraSummonsClient.register();
        AbyssActorsClient.register();
        AbyssEncounterClient.register();
        OriginalLuxonSticklerClient.register();
        OriginalSticklerClient.register();
        OriginalHunterParticlesClient.register();
        // Replaces the StartingAccess challenge hook so it opens the realmstone map screen
        // locally; the player argument goes unused.
        StartingAccess.OPEN_CHALLENGES = p -> Minecraft.getInstance().gui.setScreen(new RealmstoneMapScreen());
        // The screen bindings wait for client setup and run through enqueueWork, so the menu types
        // are read only after registration and on the main thread.
        FMLClientSetupEvent.getBus(FMLJavaModLoadingContext.get().getModBusGroup()).addListener(
            event -> event.enqueueWork(() -> {
                MenuScreens.register(AoaInfusionMenu.TYPE.get(), (menu, inventory, title) ->
                    new AoaInfusionScreen(menu, inventory, title));
                MenuScreens.register(TravellerMenu.TYPE.get(), (menu, inventory, title) ->
                    new TravellerScreen(menu, inventory, title));
            }));
        AoaWire.clientReceiver(payload -> {
            // A new payload restarts the recoil even if one is still running, and caps its length
            // at 50 ticks. A payload with zero or negative ticks leaves recoilLeft at 0 or below,
            // so nothing moves.
            recoilTicks = Math.min(50, payload.ticks());
            recoilLeft = recoilTicks;
            recoilAngle = payload.angle();
        });
        // Kick the view up sharply for the first ticks, then ease it back down
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            // Worked example with 20 ticks and angle 10: after the decrement recoilLeft runs 19
            // down to 0. The values 19 to 15 meet the recoilTicks - 5 threshold, giving 5 steps of
            // -2.5 pitch (upward). The values 14 to 0 give 15 steps of about +0.286.
            if (recoilLeft <= 0) return;
            // The decrement comes before the check, so the first tick sees recoilTicks - 1 and
            // exactly five ticks get the sharp kick.
            recoilLeft--;
            LocalPlayer player = Minecraft.getInstance().player;
            // If there is no local player the tick is still used up, so the recoil keeps counting
            // down even with no one to apply it to.
            if (player != null) player.setXRot(player.getXRot() + (recoilLeft >= recoilTicks - 5
                ? -recoilAngle / 4 : recoilAngle / 35));
        });
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CollectorMeteorStaff.METEOR.get(), CollectorMeteorRenderer::new);
        event.registerEntityRenderer(AoaProton.TYPE.get(), ctx -> new AoaProtonRenderer(ctx,
            AoaLegacy.id("textures/entities/projectiles/bullets/proton_shot.png")));
        event.registerEntityRenderer(AoaLottoTotem.TYPE.get(), AoaLottoTotemRenderer::new);
        // Lottoman trader kinds get the lottoman model and all other kinds get the clear biped;
        // each kind supplies its own texture.
        AoaDeeplandsTraders.TYPES.forEach((kind, holder) -> event.registerEntityRenderer(holder.get(),
            ctx -> new NativeMinionRenderer<>(ctx, kind.lottoman() ? ModelLottoman::new : ModelBipedClear::new,
                kind.texture(), 0.5625F, false)));
        event.registerEntityRenderer(AoaDeepBow.ARROW.get(), AoaDeepBowRenderer::new);
        // Limonite and heavy bullets share one renderer class and the same limonite texture.
        for (var holder : List.of(AoaDeeplandsGuns.LIMONITE, AoaDeeplandsGuns.HEAVY)) {
            event.registerEntityRenderer(holder.get(), ctx -> new AoaDeeplandsBulletRenderer(ctx,
                AoaLegacy.id("textures/entities/projectiles/bullets/limonite_bullet.png")));
        }
        // The texture is given as a plain path string here, not as an AoaLegacy.id like the
        // projectile textures above.
        event.registerEntityRenderer(AoaCaseConstruct.TYPE.get(), ctx -> new NativeMinionRenderer<>(ctx,
            ModelCaseConstruct::new, "textures/entities/mobs/deeplands/case_construct.png", 1.2F, false));
        // The texture comes from the lowercased skill name, using Locale.ROOT so the result never
        // depends on the system locale. For example, a skill whose name() is HUNTER gives
        // ".../skillmaster/hunter_master.png".
        AoaSkillMasters.TYPES.forEach((skill, holder) -> event.registerEntityRenderer(holder.get(),
            ctx -> new NativeMinionRenderer<>(ctx, ModelBipedClear::new,
                "textures/entities/npcs/skillmaster/" + skill.name().toLowerCase(Locale.ROOT) + "_master.png",
                0.5625F, false)));
        event.registerEntityRenderer(AoaColourCannon.SHOT.get(), AoaParticleRenderers.Rainbow::new);
        // The wave gets an anonymous renderer that only supplies a plain render state and adds no
        // drawing of its own.
        event.registerEntityRenderer(AoaTidalWeapon.WAVE.get(),
            ctx -> new EntityRenderer<AoaTidalWeapon.Wave, EntityRenderState>(ctx) {
            @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
        });
        // Every pixon type in the map shares the Pixon particle renderer.
        AoaPixons.TYPES.values().forEach(holder -> event.registerEntityRenderer(holder.get(), AoaParticleRenderers.Pixon::new));
        // Penguin uses the NativeMinionRenderer constructor that takes only the context.
        event.registerEntityRenderer(AoaCreation.PENGUIN.get(), NativeMinionRenderer::new);
        event.registerEntityRenderer(AoaDraggy.DRAGGY.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelDraggy::new,
            "textures/entities/minions/draggy.png", 0.29999998F, false));
        event.registerEntityRenderer(AoaCompeer.COMPEER.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelCompeer::new,
            "textures/entities/minions/compeer.png", 0.21875F, false));
        event.registerEntityRenderer(AoaWaggy.WAGGY.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelWaggy::new,
            "textures/entities/minions/waggy.png", 0.29999998F, false));
        event.registerEntityRenderer(AoaSpikeback.SPIKEBACK.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelSpikeback::new,
            "textures/entities/minions/spikeback.png", 1.0F / 3.0F, false));
        event.registerEntityRenderer(AoaRammerhorn.RAMMERHORN.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelRammerhorn::new,
            "textures/entities/minions/rammerhorn.png", 1.9F / 6.0F, false));
        // The traveller is the only minion-style renderer here that passes true as the final flag.
        event.registerEntityRenderer(StartingAccess.TRAVELLER.get(), ctx -> new NativeMinionRenderer<>(ctx, ModelBipedClear::new,
            "textures/entities/npcs/trader/corrupted_traveller.png", 0.5625F, true));
        // Every registered shot type renders as a thrown item.
        AoaLegacy.SHOTS.values().forEach(holder -> event.registerEntityRenderer(holder.get(), ThrownItemRenderer::new));
        event.registerEntityRenderer(AoaLegacy.ANIMA_STONE.get(), ctx -> new NativePickupRenderer<>(ctx, ModelAnimaStone::new,
            "textures/entities/misc/anima_stone.png", false));
        event.registerEntityRenderer(AoaPickups.HEART.get(), ctx -> new NativePickupRenderer<>(ctx, ModelHeartStone::new,
            "textures/entities/misc/heart_stone.png", false));
        // Bloodlust is the only pickup here that passes true as the final flag.
        event.registerEntityRenderer(AoaPickups.BLOOD.get(), ctx -> new NativePickupRenderer<>(ctx, ModelBloodlust::new,
            "textures/entities/misc/bloodlust.png", true));
        // Tablets, like shots, render as thrown items, one registration per map entry.
        AoaLegacy.TABLETS.values().forEach(holder -> event.registerEntityRenderer(holder.get(), ThrownItemRenderer::new));
    }
}
