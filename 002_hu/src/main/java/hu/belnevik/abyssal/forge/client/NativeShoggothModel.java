/*
 * Builds shoggoth models from a JSON resource holding, per kind, a texture size and a flat list of
 * parts. Each part names its parent, or null for a top-level part. bake turns one kind's list into
 * a mesh tree, starting from the parentless parts and recursing into children. The constructor
 * then resolves every listed name to its baked ModelPart and caches it in parts. setupAnim hands
 * that map to NativeShoggothAnimations each frame, and getHead reads the head from it.
 */
package hu.belnevik.abyssal.forge.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class NativeShoggothModel
    extends EntityModel<NativeShoggothRenderState>
    implements HeadedModel {
  public static final long[] animatedFrames = new long[1];
  /**
   * Parsed once when the class initialises and shared by every instance and kind.
   */
  private static final JsonArray DATA = read();
  private final int kind;
  private final Map<String, ModelPart> parts = new HashMap<>();

  private static JsonArray read() {
    try (InputStream in =
        NativeShoggothModel.class.getResourceAsStream("/META-INF/abyssal-shoggoth-models.json")) {
      return JsonParser.parseReader(
              new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8))
          .getAsJsonArray();
    } catch (Exception e) {
      // A missing resource or malformed JSON aborts class initialisation, so no model of any kind
      // can be built.
      throw new IllegalStateException(e);
    }
  }

  public NativeShoggothModel(int kind) {
    super(bake(kind), RenderTypes::entityTranslucent);
    this.kind = kind;
    // Fills the cache eagerly so later lookups by name never walk the tree.
    for (com.google.gson.JsonElement entry : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
      part(entry.getAsJsonObject().get("name").getAsString());
    }
  }

  /**
   * Counts distinct part names, because a repeated name overwrites its map entry.
   */
  public int originalPartCount() {
    return parts.size();
  }

  /**
   * Resolves a part by first resolving its parent, and caches each result so shared ancestors are
   * looked up once.
   */
  private ModelPart part(String name) {
    ModelPart existing = parts.get(name);
    if (existing != null) return existing;
    JsonObject rule = rule(kind, name);
    com.google.gson.JsonElement parent = rule.get("parent");
    // A null parent means a direct child of the baked root; otherwise the parent is resolved
    // recursively first.
    ModelPart result =
        (parent.isJsonNull() ? this.root : part(parent.getAsString())).getChild(name);
    parts.put(name, result);
    return result;
  }

  private static JsonObject rule(int kind, String name) {
    for (com.google.gson.JsonElement entry : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
      JsonObject value = entry.getAsJsonObject();
      if (value.get("name").getAsString().equals(name)) return value;
    }
    // Thrown for a name, or a parent reference, that the kind's list does not contain.
    throw new IllegalArgumentException(name);
  }

  private static ModelPart bake(int kind) {
    MeshDefinition mesh = new MeshDefinition();
    for (com.google.gson.JsonElement entry : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
      JsonObject value = entry.getAsJsonObject();
      // Only roots are added here; add reaches the rest through their parent names. A part whose
      // parent is never defined is left out of the mesh.
      if (value.get("parent").isJsonNull()) add(kind, mesh.getRoot(), value);
    }
    JsonObject data = DATA.get(kind).getAsJsonObject();
    return LayerDefinition.create(
            mesh, data.get("texture_width").getAsInt(), data.get("texture_height").getAsInt())
        .bakeRoot();
  }

  private static float number(JsonArray data, int index) {
    return data.get(index).getAsFloat();
  }

  private static void add(int kind, PartDefinition parent, JsonObject value) {
    JsonArray uv = value.getAsJsonArray("uv");
    JsonArray box = value.getAsJsonArray("box");
    JsonArray pivot = value.getAsJsonArray("pivot");
    JsonArray rotation = value.getAsJsonArray("rotation");
    // uv gives the texture offset, and box gives the cube origin x, y, z followed by its width,
    // height and depth.
    CubeListBuilder cubes =
        CubeListBuilder.create()
            .texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt())
            .mirror(value.get("mirror").getAsBoolean())
            .addBox(
                number(box, 0),
                number(box, 1),
                number(box, 2),
                number(box, 3),
                number(box, 4),
                number(box, 5));
    String name = value.get("name").getAsString();
    // Pivot is the offset from the parent, and rotation uses radians about x, y and z; a repeated
    // name replaces the earlier child.
    PartDefinition part =
        parent.addOrReplaceChild(
            name,
            cubes,
            PartPose.offsetAndRotation(
                number(pivot, 0),
                number(pivot, 1),
                number(pivot, 2),
                number(rotation, 0),
                number(rotation, 1),
                number(rotation, 2)));
    // Scans the whole list for this part's children, so parts may be listed in any order.
    for (com.google.gson.JsonElement child : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
      JsonObject rule = child.getAsJsonObject();
      if (!rule.get("parent").isJsonNull() && rule.get("parent").getAsString().equals(name)) {
        add(kind, part, rule);
      }
    }
  }

  @Override
  public void setupAnim(NativeShoggothRenderState state) {
    super.setupAnim(state);
    // Runs after the base class so the animations are applied on top of its handling of the state.
    NativeShoggothAnimations.apply(kind, parts, state);
    animatedFrames[kind]++;
  }

  @Override
  public ModelPart getHead() {
    // Returns null if the kind defines no part named headJoint.
    return parts.get("headJoint");
  }
}
