/*
 * Registers the client renderers for the Creeponia mobs, the minion, the boss, the cow, the
 * traders and the projectiles in one renderer-registration listener. Most creepers share
 * CreeperVisual. Its extractRenderState copies the entity's animation, fuse and charge values into
 * State once per frame. Its submit then scales and flips the pose stack and queues custom geometry
 * that runs a LegacyModel. The boss path also records its UUID in State, and submit uses that UUID
 * to select the boss for OriginalKrorClient.
 */
package hu.belnevik.aoa.lane3.creeponia;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.NativeMinionRenderer;
import hu.belnevik.aoa.hunter.OriginalHunterParticles;
import hu.belnevik.aoa.hunter.OriginalKrorClient;
import hu.belnevik.aoa.hunter.particle.LegacyAoaParticleOptions;
import hu.belnevik.aoa.lane3.creeponia.model.ModelBoneCreeper;
import hu.belnevik.aoa.lane3.creeponia.model.ModelCaveCreepoid;
import hu.belnevik.aoa.lane3.creeponia.model.ModelCreep;
import hu.belnevik.aoa.lane3.creeponia.model.ModelCreeperlock;
import hu.belnevik.aoa.lane3.creeponia.model.ModelCreepuple;
import hu.belnevik.aoa.lane3.creeponia.model.ModelKingCreeper;
import hu.belnevik.aoa.lane3.creeponia.model.ModelMagicalCreeper;
import hu.belnevik.aoa.lane3.creeponia.model.ModelWingedCreeper;
import hu.belnevik.aoa.model.ModelLottoman;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.CowRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.client.renderer.entity.state.CowRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.tslat.aoa3.client.model.entities.misc.ModelBipedClear;
import net.tslat.aoa3.port.render.LegacyModel;
import net.tslat.aoa3.port.render.LegacyModelPart;

import org.joml.Matrix4f;

public final class CreeponiaActorsClient {
   private CreeponiaActorsClient() {
   }

   /**
    * The hook is called from the boss renderer during its first ticks, so the caller's boss-music
    * logic stays in the caller's hands.
    */
   public static void register(Consumer<LivingEntity> existingBossMusicHook) {
      CreepirdClient.register();
      EntityRenderersEvent.RegisterRenderers.BUS.addListener(renderers -> {
         // Each species has a shadow radius of a third of its width, so a width of 0.9 gives 0.3.
         CreeponiaCombat.MOBS.forEach((species, object) -> renderers.registerEntityRenderer(
               object.get(), context -> new CreeperVisual<>(context, model(species),
                     AoaLegacy.id("textures/entities/mobs/creeponia/" + species.id + ".png"),
                     species.width
                           / 3.0F)));
         renderers.registerEntityRenderer(CreepifiedMinion.type(),
               context -> new CreeperVisual<>(context, VanillaCreeperGeometry::new,
                     Identifier.parse("minecraft:textures/entity/creeper/creeper.png"), 0.2F));
         renderers.registerEntityRenderer(CreeponiaCombat.boss(),
               context -> new CreeperVisual<CreepBoss>(context, ModelCreep::new,
                     AoaLegacy.id("textures/entities/boss/creep/creep.png"), 7.0F / 30.0F) {
                  @Override
                  public void extractRenderState(CreepBoss boss, State state, float partialTick) {
                     super.extractRenderState(boss, state, partialTick);
                     OriginalKrorClient.track(boss);
                     // extractRenderState runs on every rendered frame, so the hook can fire
                     // several times while tickCount is 0, 1 or 2.
                     if (boss.tickCount <= 2)
                        existingBossMusicHook.accept(boss);
                     // This is set only here, so the other CreeperVisual users keep a null boss
                     // and submit skips the selection for them.
                     state.boss = boss.getUUID();
                  }
               });
         renderers.registerEntityRenderer(CreepCow.type(), context -> new CowRenderer(context) {
            @Override
            public Identifier getTextureLocation(CowRenderState state) {
               return AoaLegacy.id("textures/entities/animals/creep_cow.png");
            }
         });
         // Every trader kind gets a renderer. Only LOTTO uses ModelLottoman, and all the others
         // share ModelBipedClear, with the texture path built from the kind's folder and id.
         for (CreeponiaTraders.Kind kind : CreeponiaTraders.Kind.values())
            renderers.registerEntityRenderer(CreeponiaTraders.type(kind),
                  context -> new NativeMinionRenderer<>(context,
                        kind == CreeponiaTraders.Kind.LOTTO ? ModelLottoman::new
                              : ModelBipedClear::new,
                        "textures/entities/npcs/" + kind.textureFolder + "/" + kind.id
                              + ".png",
                        0.1875F, false));
         CreeponiaThrownWeapons.SHOTS.forEach((thrownKind, object) -> {
            // The hellfire trail draws no geometry. Its only visual is five particles added on
            // each render extraction, so they appear at the frame rate, not the tick rate. Every
            // other thrown kind is drawn as its item.
            if (thrownKind == CreeponiaThrownWeapons.Kind.HELLFIRE_TRAIL)
               renderers.registerEntityRenderer(object.get(),
                     context -> new EntityRenderer<CreeponiaThrownWeapons.Shot, EntityRenderState>(context) {
                        @Override
                        public EntityRenderState createRenderState() {
                           return new EntityRenderState();
                        }

                        @Override
                        public void extractRenderState(CreeponiaThrownWeapons.Shot shot, EntityRenderState state,
                              float partialTick) {
                           super.extractRenderState(shot, state, partialTick);
                           for (int i = 0; i < 5; i++)
                              shot.level().addParticle(
                                    OriginalHunterParticles.options(false, 16711680, 100, 3, 5),
                                    shot.getX(), shot.getY(), shot.getZ(), 0, 0, 0);
                        }
                     });
            else
               renderers.registerEntityRenderer(object.get(), ThrownItemRenderer::new);
         });
         renderers.registerEntityRenderer(CreeponiaAmmunition.type(),
               context -> new ArrowRenderer<CreeponiaAmmunition.PopArrow, ArrowRenderState>(context) {
            @Override
            public ArrowRenderState createRenderState() {
               return new ArrowRenderState();
            }

            protected Identifier getTextureLocation(ArrowRenderState state) {
               return AoaLegacy.id("textures/entities/projectiles/arrows/pop_shot.png");
            }
         });
         CreeponiaCombat.SHOTS.forEach((kind, object) -> renderers.registerEntityRenderer(object.get(),
               context -> new EntityRenderer<CreeponiaShot, EntityRenderState>(context) {
                  @Override
                  public EntityRenderState createRenderState() {
                     return new EntityRenderState();
                  }

                  @Override
                  public void extractRenderState(CreeponiaShot shot, EntityRenderState state,
                        float partialTick) {
                     super.extractRenderState(shot, state, partialTick);
                     // The switch has no default, so adding a Kind constant requires a case here.
                     LegacyAoaParticleOptions options = switch (kind) {
                        case CREEPER -> new LegacyAoaParticleOptions(OriginalHunterParticles.SWIRLY, 65280,
                              100, 3, 5);
                        case TUBE -> OriginalHunterParticles.options(true, 0, 100, 3, 3);
                        case BOMB -> OriginalHunterParticles.options(true, 65280, 100, 3, 7);
                     };
                     shot.level().addParticle(options, shot.getX(), shot.getY(), shot.getZ(), 0, 0, 0);
                  }
               }));
      });
   }

   private static Supplier<LegacyModel> model(CreeponiaCombat.Species species) {
      return switch (species) {
         case PURPLE -> ModelCreepuple::new;
         case WING -> ModelWingedCreeper::new;
         case BONE -> ModelBoneCreeper::new;
         case LOCK -> ModelCreeperlock::new;
         case KING -> ModelKingCreeper::new;
         case CAVE -> ModelCaveCreepoid::new;
         case MAGIC -> ModelMagicalCreeper::new;
      };
   }

   /**
    * Carries the per-frame values from extraction to submission: the walk position and speed, the
    * body yaw, the head yaw relative to the body, the pitch, the fuse progress, the charged flag
    * and the boss UUID.
    */
   public static final class State extends EntityRenderState {
      float limb, speed, yaw, headYaw, pitch, flash;
      boolean charged;
      UUID boss;
   }

   private static class CreeperVisual<T extends LivingEntity> extends EntityRenderer<T, State> {
      final Supplier<LegacyModel> model;
      final Identifier texture;

      CreeperVisual(EntityRendererProvider.Context context, Supplier<LegacyModel> model, Identifier texture,
                    float shadowRadius) {
         super(context);
         this.model = model;
         this.texture = texture;
         this.shadowRadius = shadowRadius;
      }

      @Override
      public State createRenderState() {
         return new State();
      }

      @Override
      public void extractRenderState(T entity, State state, float partialTick) {
         super.extractRenderState(entity, state, partialTick);
         state.limb = entity.walkAnimation.position(partialTick);
         state.speed = entity.walkAnimation.speed(partialTick);
         state.yaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
         // Subtracting the body yaw makes the head angle relative to the body, which is what the
         // model's head rotation expects.
         state.headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.yaw;
         state.pitch = entity.getXRot(partialTick);
         // Entities that are not CreeponiaCreeper always report zero fuse and no charge, so they
         // never swell or flash.
         state.flash = entity instanceof CreeponiaCreeper creeper ? creeper.fuse(partialTick) : 0F;
         state.charged = entity instanceof CreeponiaCreeper creeper && creeper.charged();
      }

      @Override
      public void submit(State state, PoseStack stack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
         super.submit(state, stack, collector, cameraState);
         if (state.boss != null)
            OriginalKrorClient.select(state.boss);
         // An invisible, uncharged entity draws nothing. An invisible but charged one skips the
         // base model below and shows only the swirl layer.
         if (state.isInvisible && !state.charged)
            return;
         // Swell and flicker while the fuse burns
         float pulse = 1F + Mth.sin(state.flash * 100F) * state.flash * 0.01F;
         // Cubing the clamped fuse keeps the swell small early on. A flash of 0.5 gives a charge
         // of 0.125, so scaleXZ is 1.05 × pulse and scaleY is 1.0125 / pulse.
         float charge = (float) Math.pow(Mth.clamp(state.flash, 0F, 1F), 3.0D);
         float scaleXZ = (1F + charge * 0.4F) * pulse;
         float scaleY = (1F + charge * 0.1F) / pulse;
         stack.pushPose();
         stack.mulPose(new Matrix4f().rotationY((float) Math.toRadians(180F - state.yaw)));
         // The negative X and Y scales flip the model into world orientation. Because the
         // translate is applied after this scale, its -1.5 lifts the model by 1.5 × scaleY blocks.
         stack.scale(-scaleXZ, -scaleY, scaleXZ);
         stack.translate(0D, -1.5D, 0D);
         if (!state.isInvisible) {
            // The white overlay shows only on odd tenths of the fuse. For example, a flash of 0.15
            // gives int 1, which is odd, so the alpha is 0.03, while 0.25 gives 2, so the alpha is
            // 0.
            float flashAlpha = (int) (state.flash * 10F) % 2 == 0 ? 0F
                  : Mth.clamp(state.flash * 0.2F, 0F, 1F);
            render(state, stack, collector, RenderTypes.entityCutout(texture),
                  OverlayTexture
                        .pack(OverlayTexture.u(flashAlpha),
                              OverlayTexture.v(false)),
                  -1);
         }
         if (state.charged) {
            float scroll = state.ageInTicks * 0.01F;
            // The charged layer is drawn 5% larger than the base model. Its texture scrolls by
            // ageInTicks × 0.01 on both axes, so it drifts 0.2 per second at 20 ticks.
            stack.scale(1.05F, 1.05F, 1.05F);
            render(state, stack, collector,
                  RenderTypes.energySwirl(Identifier.parse("minecraft:textures/entity/creeper/creeper_armor.png"),
                        scroll, scroll),
                  OverlayTexture.NO_OVERLAY, -8355712);
         }
         stack.popPose();
      }

      /**
       * The state values are copied into locals so the geometry callback depends only on those
       * captured numbers and not on the state object.
       */
      private void render(State state, PoseStack stack, SubmitNodeCollector collector, RenderType type,
            int overlay, int color) {
         float limb = state.limb;
         float speed = state.speed;
         float ageInTicks = state.ageInTicks;
         float headYaw = state.headYaw;
         float pitch = state.pitch;
         int lightCoords = state.lightCoords;
         collector.submitCustomGeometry(stack, type, (pose, consumer) -> {
            // A fresh PoseStack seeded with the callback's pose and normal lets renderBuffered
            // push and pop freely without touching the caller's stack.
            PoseStack copiedStack = new PoseStack();
            copiedStack.last().pose().set(pose.pose());
            copiedStack.last().normal().set(pose.normal());
            // model.get() calls the supplier on every draw, so with constructor references a new
            // model instance is built each time, twice per frame when charged. The final 0.0625
            // converts model pixels to blocks, since 1/16 = 0.0625.
            model.get().renderBuffered(copiedStack, consumer, lightCoords, overlay, color, null, limb, speed,
                  ageInTicks,
                  headYaw, pitch, 0.0625F);
         });
      }
   }

   /**
    * Rebuilds the vanilla creeper on a 64×32 texture: an 8×8×8 head and an 8×12×4 body pivoting at
    * Y 6, and four 4×6×4 legs pivoting at Y 18.
    */
   private static final class VanillaCreeperGeometry extends LegacyModel {
      private final LegacyModelPart head;
      private final LegacyModelPart body;
      private final LegacyModelPart[] legs;

      VanillaCreeperGeometry() {
         textureWidth = 64;
         textureHeight = 32;
         head = new LegacyModelPart(this, 0, 0).addBox(-4F, -8F, -4F, 8, 8, 8);
         head.setRotationPoint(0F, 6F, 0F);
         body = new LegacyModelPart(this, 16, 16).addBox(-4F, 0F, -2F, 8, 12, 4);
         body.setRotationPoint(0F, 6F, 0F);
         legs = new LegacyModelPart[4];
         for (int i = 0; i < 4; i++) {
            legs[i] = new LegacyModelPart(this, 0, 16).addBox(-2F, 0F, -2F, 4, 6, 4);
            // Even indices go to X -2 and odd ones to X 2, while the first two go to Z 4 and the
            // last two to Z -4. So leg 0 is at (-2, 18, 4) and leg 3 is at (2, 18, -4).
            legs[i].setRotationPoint(i % 2 == 0 ? -2F : 2F, 18F, i < 2 ? 4F : -4F);
         }
      }

      @Override
      public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch, float scale) {
         // Mth.DEG_TO_RAD is π/180, converting the degree angles from the state into radians.
         head.rotateAngleY = netHeadYaw * Mth.DEG_TO_RAD;
         head.rotateAngleX = headPitch * Mth.DEG_TO_RAD;
         head.render(scale);
         body.render(scale);
         for (int i = 0; i < legs.length; i++) {
            // Legs 1 and 2 get a π phase shift, so the diagonal pairs 0/3 and 1/2 swing in
            // opposition. Each swing peaks at 1.4 × limbSwingAmount radians.
            legs[i].rotateAngleX = Mth.cos(limbSwing * 0.6662F + (i == 1 || i == 2 ? (float) Math.PI : 0F))
                  * 1.4F * limbSwingAmount;
            legs[i].render(scale);
         }
      }
   }
}
