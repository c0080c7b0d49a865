/*
 * Draws mod shields as items using one of three baked geometries and either a plain or a patterned
 * texture. Banner patterns and a separate glint pass are added when the item carries them. Unbaked
 * is the serialized form: its codec reads texture and geometry, its constructor rejects unknown
 * geometry names, and bake turns the name into a baked model and the final renderer.
 * BannerRules.renderPlan takes the presence of a base colour, the pattern layer count and the
 * glint flag. It decides whether the patterned path is used and which order value the glint pass
 * gets. submit and getExtents apply the same axis flip, so GUI bounds follow what is drawn.
 */
package hu.belnevik.spartanshields.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import hu.belnevik.spartanshields.BannerRules;
import hu.belnevik.spartanshields.SpartanShields;
import hu.belnevik.spartanshields.client.model.KiteShieldModel;
import hu.belnevik.spartanshields.client.model.ShieldBaseModel;
import hu.belnevik.spartanshields.client.model.TowerShieldModel;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import org.joml.Vector3fc;

/** Special item renderer for shield geometries with optional banner patterns. */
public final class TowerRenderer implements SpecialModelRenderer<DataComponentMap> {
  /**
   * These layer locations are used by ShieldClient, which registers their definitions, and by
   * Unbaked.bake, which bakes them.
   */
  public static final ModelLayerLocation BASE = new ModelLayerLocation(
    SpartanShields.id("base"), "main");
  public static final ModelLayerLocation KITE = new ModelLayerLocation(
    SpartanShields.id("kite"), "main");
  public static final ModelLayerLocation TOWER = new ModelLayerLocation(
    SpartanShields.id("tower"), "main");

  /// Passes UV coordinates through unchanged.
  private static final UvMapping IDENTITY_UV = new UvMapping() {
    @Override
    public float getU(float u) { return u; }

    @Override
    public float getV(float v) { return v; }
  };

  private final ShieldBaseModel model;
  private final Identifier texture;
  private final Identifier patternTexture;
  private final SpriteGetter sprites;

  TowerRenderer(final ShieldBaseModel model, final Identifier texture,
      final SpriteGetter sprites) {
    this.model = model;
    this.texture = texture;
    this.sprites = sprites;
    // Derived by swapping the suffix, so "textures/item/kite_nopattern.png" becomes
    // "textures/item/kite_pattern.png". A path without "_nopattern.png" leaves the patterned
    // texture equal to the plain one.
    this.patternTexture = Identifier.fromNamespaceAndPath(texture.getNamespace(),
      texture.getPath().replace("_nopattern.png", "_pattern.png"));
  }

  @Override
  public DataComponentMap extractArgument(final ItemStack item) { return item.immutableComponents(); }

  @Override
  public void submit(final DataComponentMap components, final PoseStack pose,
      final SubmitNodeCollector collector, final int light, final int overlay,
      final boolean glint, final int color) {
    // A null component map, or one without the component, is treated as no patterns and no base
    // colour.
    final var bannerPatterns = components == null ? BannerPatternLayers.EMPTY
      : components.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
    final var base = components == null ? null : components.get(DataComponents.BASE_COLOR);
    final var plan = BannerRules.renderPlan(base != null, bannerPatterns.layers().size(), glint);
    pose.pushPose();
    // Flips the Y and Z axes for the whole draw. getExtents applies the same flip, so the two must
    // change together.
    pose.scale(1, -1, -1);
    final var shieldTexture = plan.patterned() ? patternTexture : texture;
    // The glint render type is used only on the unpatterned path. Patterned shields get their
    // glint from the separate pass below instead.
    final var material = glint && !plan.patterned() ? RenderTypes.entitySolidGlint(shieldTexture)
      : RenderTypes.entitySolid(shieldTexture);
    collector.submitModel(model, Unit.INSTANCE, pose, material, light, overlay, -1, IDENTITY_UV, color);
    if (plan.patterned()) {
      // When there is no base colour, the pattern background defaults to white.
      BannerRenderer.submitPatterns(sprites, pose, collector, light, overlay,
        model, Unit.INSTANCE, false, base == null ? DyeColor.WHITE : base, bannerPatterns);
      // The glint pass is submitted after the base model and patterns, at the order value the plan
      // supplies.
      if (glint)
        collector.order(plan.glintOrder()).submitModel(model, Unit.INSTANCE, pose,
          RenderTypes.patternedShieldGlint(), light, overlay, -1, IDENTITY_UV, color);
    }
    pose.popPose();
  }

  @Override
  public void getExtents(final Consumer<Vector3fc> output) {
    // Starts from a fresh pose with the same flip as submit, so the reported extents match the
    // drawn orientation.
    final var compensation = new PoseStack();
    compensation.scale(1, -1, -1);
    model.root().getExtentsForGui(compensation, output);
  }

  /** Serialized renderer settings; geometry must be one of base, kite or tower. */
  public record Unbaked(Identifier texture, String geometry)
    implements SpecialModelRenderer.Unbaked<DataComponentMap> {
    /**
     * Both fields are required. A definition missing texture or geometry fails to decode.
     */
    public static final MapCodec<Unbaked> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
      Identifier.CODEC.fieldOf("texture").forGetter(Unbaked::texture),
      Codec.STRING.fieldOf("geometry").forGetter(Unbaked::geometry)
    ).apply(instance, Unbaked::new));

    /**
     * Any name other than base, kite or tower fails construction. A decoded Unbaked therefore
     * always holds one of the three, and the default branch in bake only ever sees "base".
     */
    public Unbaked {
      if (!Set.of("base", "kite", "tower").contains(geometry))
        throw new IllegalArgumentException("Unknown original shield geometry");
    }

    @Override
    public SpecialModelRenderer<DataComponentMap> bake(final SpecialModelRenderer.BakingContext context) {
      final var models = context.entityModelSet();
      // Each geometry bakes its own layer, and every bake call creates a new model instance.
      final ShieldBaseModel geometry = switch (this.geometry) {
        case "kite" -> new KiteShieldModel(models.bakeLayer(KITE));
        case "tower" -> new TowerShieldModel(models.bakeLayer(TOWER));
        default -> new ShieldBaseModel(models.bakeLayer(BASE));
      };
      return new TowerRenderer(geometry, texture, context.sprites());
    }

    @Override
    public MapCodec<Unbaked> type() { return CODEC; }
  }
}
