/*
 * Builds and registers the client renderers for the NativeRiskMobs animals, the coralium undead
 * and squid, and several projectiles and effects. One NativeRiskRenderer class serves every mob
 * and switches on an integer kind fixed at construction. Kind 3 gets a wool or victim-skin coat,
 * kind 5 an eyes layer, kinds 6 and 7 held items plus armor, and kind 8 a custom squid rotation.
 * Each frame, extractRenderState copies animation, armor and skin data from the mob into a
 * NativeRiskRenderState, and the layers and model then read only that state.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.belnevik.abyssal.forge.NativeCoraliumInk;
import hu.belnevik.abyssal.forge.NativeCoraliumSquid;
import hu.belnevik.abyssal.forge.NativeCoraliumUndead;
import hu.belnevik.abyssal.forge.NativeDisruptionFlash;
import hu.belnevik.abyssal.forge.NativeRiskFireball;
import hu.belnevik.abyssal.forge.NativeRiskMobs;
import hu.belnevik.abyssal.forge.NativeRiskTnt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LightningBoltRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the client only, so register runs when Forge fires the renderer registration
 * event.
 */
@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeRiskRenderer<T extends Mob> extends MobRenderer<T, NativeRiskRenderState, NativeRiskModel> {
    /**
     * Caches skin lookups per victim profile, so each killed player's skin is requested from the
     * skin manager once and shared by every renderer instance.
     */
    private static final Map<GameProfile, Supplier<PlayerSkin>> SKINS = new HashMap<>();
    /**
     * Chooses the layers, model, texture and rotation: 0–3 for the animals, and 5, 6, 7 or 8 as
     * assigned in register.
     */
    private final int kind;
    /**
     * Base texture path without a namespace; id adds the namespace when the path is used.
     */
    private final String texture;

    public NativeRiskRenderer(EntityRendererProvider.Context context, int kind, String texture, float shadow) {
        super(context, new NativeRiskModel(kind), shadow);
        this.kind = kind; this.texture = texture;
        // Kind 5 adds a layer that draws the eyes texture with the eyes render type over the base
        // model.
        if (kind == 5) addLayer(new EyesLayer<>(this) { public RenderType renderType() { return RenderTypes.eyes(id("textures/model/shub_offspring_eyes.png")); } });
        if (kind == 3) addLayer(new RenderLayer<>(this) {
            // Two kind-4 models: wool for the fur texture, and skin (built with the extra
            // constructor arguments) for a victim's player skin.
            private final NativeRiskModel wool = new NativeRiskModel(4), skin = new NativeRiskModel(4, true, 0);
            @Override public void submit(PoseStack pose, SubmitNodeCollector submit, int light, NativeRiskRenderState state, float a, float b) {
                if (state.isInvisible) return;
                NativeRiskModel model = state.victimSkin == null ? wool : skin;
                // With no victim skin, the fur follows the base texture: a path containing "demon"
                // picks the demon fur, and anything else picks the legacy sheep fur.
                Identifier coat = state.victimSkin != null ? state.victimSkin : id(texture.contains("demon") ? "textures/model/demon_sheep_fur.png" : "textures/model/legacy/sheep_fur.png");
                // Drawn as a cutout with the per-state tint colour.
                renderColoredCutoutModel(model, coat, pose, submit, light, state, state.tint, 0);
            }
        });
        // Kinds 6 and 7 hold items and wear armor; extractRenderState fills both the hand items
        // and state.armor.
        if (kind == 6 || kind == 7) {
            addLayer(new ItemInHandLayer<>(this));
            addLayer(new RenderLayer<>(this) {
                // Leggings use the 0.5 model and the other armor slots use the 1 model.
                private final NativeRiskModel inner = new NativeRiskModel(kind, false, 0.5f), outer = new NativeRiskModel(kind, false, 1f);
                @Override public void submit(PoseStack pose, SubmitNodeCollector submit, int light, NativeRiskRenderState state, float a, float b) {
                    for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                        ItemStack stack = state.armor.getOrDefault(slot, ItemStack.EMPTY);
                        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
                        // Stacks with no equippable component or no asset id are skipped, so empty
                        // slots draw nothing.
                        if (equippable == null || equippable.assetId().isEmpty()) continue;
                        NativeRiskModel model = slot == EquipmentSlot.LEGS ? inner : outer;
                        // armorSlot is called before every draw because each model is shared
                        // across slots.
                        model.armorSlot(slot);
                        // Kind 7 hands armor to the vanilla equipment renderer, with the leggings
                        // layer type for LEGS and the humanoid type for the other slots.
                        if (kind == 7) context.getEquipmentRenderer().renderLayers(slot == EquipmentSlot.LEGS ? EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS : EquipmentClientInfo.LayerType.HUMANOID,
                                equippable.assetId().get(), model, state, stack, pose, submit, light, 0);
                        else {
                            String tier = equippable.assetId().get().identifier().getPath(); if (tier.equals("gold")) tier = "gold";
                            String layer = slot == EquipmentSlot.LEGS ? "2" : "1";
                            // Ghoul armor uses its own texture per asset path and layer: asset
                            // path iron gives textures/armor/ghoul/iron_1.png on the chest and
                            // iron_2.png on the legs.
                            Identifier tex = id("textures/armor/ghoul/" + tier + "_" + layer + ".png");
                            // An asset with no ghoul texture falls back to missing_1 or missing_2.
                            // The resource manager is queried each frame for every worn piece.
                            if (Minecraft.getInstance().getResourceManager().getResource(tex).isEmpty()) tex = id("textures/armor/ghoul/missing_" + layer + ".png");
                            // Colour -1 draws the texture untinted.
                            renderColoredCutoutModel(model, tex, pose, submit, light, state, -1, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves paths in the abyssalcraft namespace, so textures/model/x.png becomes
     * abyssalcraft:textures/model/x.png.
     */
    private static Identifier id(String path) { return Identifier.parse("abyssalcraft:" + path); }

    /**
     * Registers a renderer for each NativeRiskMobs kind through this class, gives the undead and
     * squid fixed kinds, and uses vanilla renderers for the flash, fireball, TNT and ink.
     */
    @SubscribeEvent public static void register(EntityRenderersEvent.RegisterRenderers event) {
        NativeRiskMobs.TYPES.forEach((kind, type) -> event.registerEntityRenderer(type.get(), context -> {
            // SHUB uses model kind 5; every other kind reuses its animal index 0–3 as the model
            // kind.
            int model = kind == NativeRiskMobs.Kind.SHUB ? 5 : kind.animal;
            // Texture name: a demon chicken (animal 1) gives demon_chicken and a non-demon one
            // gives legacy/chicken; SHUB ignores the animal index.
            String name = kind == NativeRiskMobs.Kind.SHUB ? "shub_offspring" : (kind.demon() ? "demon_" : "legacy/") + new String[]{"cow", "chicken", "pig", "sheep"}[kind.animal];
            // Shadow radius is 1 for SHUB, 0.7 for sheep and 0.5 for the other animals.
            return new NativeRiskRenderer<>(context, model, "textures/model/" + name + ".png", kind == NativeRiskMobs.Kind.SHUB ? 1f : kind.animal == 3 ? .7f : .5f);
        }));
        event.registerEntityRenderer(NativeCoraliumUndead.ZOMBIE.get(), context -> new NativeRiskRenderer<>(context, 7, "textures/model/abyssal_zombie.png", .5f));
        event.registerEntityRenderer(NativeCoraliumUndead.GHOUL.get(), context -> new NativeRiskRenderer<>(context, 6, "textures/model/depths_ghoul.png", .8f));
        event.registerEntityRenderer(NativeCoraliumSquid.TYPE.get(), context -> new NativeRiskRenderer<>(context, 8, "textures/model/coraliumsquid.png", .7f));
        event.registerEntityRenderer(NativeDisruptionFlash.TYPE.get(), LightningBoltRenderer::new);
        // The fireball is drawn as its item, scaled by 3 and full-bright.
        event.registerEntityRenderer(NativeRiskFireball.TYPE.get(), context -> new ThrownItemRenderer<>(context, 3f, true));
        event.registerEntityRenderer(NativeRiskTnt.TYPE.get(), TntRenderer::new);
        event.registerEntityRenderer(NativeCoraliumInk.TYPE.get(), ThrownItemRenderer::new);
    }

    @Override public NativeRiskRenderState createRenderState() { return new NativeRiskRenderState(); }
    /**
     * Kind 6 ignores the stored texture and picks a ghoul skin by state.variant, which must be
     * 0–3: 0 default, 1 _pete, 2 _wilson, 3 _orange.
     */
    @Override public Identifier getTextureLocation(NativeRiskRenderState state) { if (kind == 6) return id("textures/model/depths_ghoul" + new String[]{"", "_pete", "_wilson", "_orange"}[state.variant] + ".png"); return id(texture); }

    @Override
    public void extractRenderState(T mob, NativeRiskRenderState state, float a) {
        // The vanilla living-entity fields are filled first; the lines below add to or override
        // them.
        super.extractRenderState(mob, state, a);
        // Fills the held-item data that ItemInHandLayer reads for kinds 6 and 7.
        ArmedEntityRenderState.extractArmedEntityRenderState(mob, state, itemModelResolver, a);
        // victimSkin is cleared every time because it is set again below only for an evil sheep
        // with a usable recorded victim.
        state.tickAge = mob.tickCount; state.attackTime = mob.getSwingAnimation(a); state.riding = mob.isPassenger(); state.victimSkin = null;
        // Armor is copied into the state, so the layers read a snapshot taken at extraction rather
        // than the live stacks.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) state.armor.put(slot, mob.getItemBySlot(slot).copy());
        if (mob instanceof NativeRiskMobs risk) {
            // Flap value interpolated over the partial tick: with a = 0.5, oldFlap 0, flap 1 and
            // both speeds 2, the result is (sin 0.5 + 1) × 2 ≈ 2.96.
            state.flap = (Mth.sin(Mth.lerp(a, risk.oldFlap, risk.flap)) + 1) * Mth.lerp(a, risk.oldFlapSpeed, risk.flapSpeed);
            // Demon sheep always keep head angle 0.
            state.sheepHeadY = risk.sheepHeadY(a); state.sheepHeadAngle = risk.kind() == NativeRiskMobs.Kind.DEMON_SHEEP ? 0 : risk.sheepHeadAngle(a);
            // A victim skin needs both the stored UUID and the stored name to be non-empty.
            if (risk.kind() == NativeRiskMobs.Kind.EVIL_SHEEP && !risk.killedPlayerUUID().isEmpty() && !risk.killedPlayerName().isEmpty()) {
                // The lookup is created once per profile and cached, and get() yields the current
                // skin. A malformed UUID makes UUID.fromString throw IllegalArgumentException,
                // which is swallowed; victimSkin stays null and the wool coat is drawn.
                try { GameProfile profile = new GameProfile(UUID.fromString(risk.killedPlayerUUID()), risk.killedPlayerName()); state.victimSkin = SKINS.computeIfAbsent(profile, p -> Minecraft.getInstance().getSkinManager().createLookup(p, false)).get().body().texturePath(); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        // Ghoul variant read by getTextureLocation.
        if (mob instanceof NativeCoraliumUndead undead) state.variant = undead.ghoulType();
        if ((Object) mob instanceof NativeCoraliumSquid squid) {
            // Tentacle and body angles are interpolated between the previous and current tick.
            state.tentacleAngle = Mth.lerp(a, squid.oldTentacleAngle, squid.tentacleAngle);
            state.squidPitch = Mth.lerp(a, squid.xBodyRotO, squid.xBodyRot); state.squidYaw = Mth.lerp(a, squid.zBodyRotO, squid.zBodyRot);
        }
    }

    /**
     * Babies draw at half size on every axis.
     */
    @Override protected void scale(NativeRiskRenderState state, PoseStack pose) { if (state.isBaby) pose.scale(.5f, .5f, .5f); }
    @Override protected void setupRotations(NativeRiskRenderState state, PoseStack pose, float body, float scale) {
        // Only kind 8 replaces the standard body rotation.
        if (kind != 8) { super.setupRotations(state, pose, body, scale); return; }
        // Squid pose: lift by 0.5, face the body yaw (body 0 turns 180°), tilt by pitch, spin by
        // squidYaw, then shift down 1.2. The order matters because each rotation acts on the axes
        // left by the one before.
        pose.translate(0, .5, 0); pose.rotate(Axis.YP.rotationDegrees(180 - body)); pose.rotate(Axis.XP.rotationDegrees(state.squidPitch)); pose.rotate(Axis.YP.rotationDegrees(state.squidYaw)); pose.translate(0, -1.2, 0);
    }
}
