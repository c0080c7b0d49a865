/*
 * Builds shadow entity models from a JSON resource and exposes their parts by name for animation.
 * The JSON is loaded once per class and is an array indexed by kind; each entry gives a texture
 * size and lists parts with name, parent, uv, box, pivot, rotation and mirror. The constructor
 * bakes the tree from the top-level parts down. It then resolves every listed name to its baked
 * ModelPart through its parent chain, so NativeShadowAnimations can pose the parts. setupAnim
 * counts frames per kind.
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

public final class NativeShadowModel extends EntityModel<NativeShadowRenderState> implements HeadedModel {
    /**
     * Read at class load; a missing or malformed resource surfaces as IllegalStateException and
     * the class fails to initialise.
     */
    private static final JsonArray DATA = read();
    /**
     * Count of setupAnim calls per kind, sized for kinds 0–2.
     */
    public static final long[] animatedFrames = new long[3];
    private final int kind;
    /**
     * Name-to-part cache, filled by the constructor and read by the animations and getHead.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    private static JsonArray read() { try (InputStream in = NativeShadowModel.class.getResourceAsStream("/META-INF/abyssal-shadow-models.json")) { return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonArray(); } catch (Exception e) { throw new IllegalStateException(e); } }

    public NativeShadowModel(int kind) {
        super(bake(kind), RenderTypes::entityTranslucent);
        this.kind = kind;
        // Every listed part is resolved up front, so parts is complete before the first frame.
        for (JsonElement element : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) part(element.getAsJsonObject().get("name").getAsString());
    }

    /**
     * Counts distinct names resolved, so a name listed twice in the JSON counts once.
     */
    public int originalPartCount() { return parts.size(); }

    /**
     * Memoised: the parent is resolved first, recursing toward the root, and the child is then
     * fetched from it by name.
     */
    private ModelPart part(String name) {
        ModelPart existing = parts.get(name); if (existing != null) return existing;
        JsonObject part = rule(kind, name); JsonElement parent = part.get("parent");
        ModelPart parentPart = parent.isJsonNull() ? root : part(parent.getAsString());
        ModelPart result = parentPart.getChild(name); parts.put(name, result);
        return result;
    }

    private static JsonObject rule(int kind, String name) {
        // Linear search over the kind's parts; an unknown name, including a parent that is never
        // listed, throws IllegalArgumentException.
        for (JsonElement element : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) { JsonObject object = element.getAsJsonObject(); if (object.get("name").getAsString().equals(name)) return object; }
        throw new IllegalArgumentException(name);
    }

    /**
     * Only parentless parts are added here; add then recurses into their children, and the mesh is
     * baked at the JSON's texture size.
     */
    private static ModelPart bake(int kind) {
        MeshDefinition mesh = new MeshDefinition();
        for (JsonElement element : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
            JsonObject object = element.getAsJsonObject();
            if (object.get("parent").isJsonNull()) add(kind, mesh.getRoot(), object);
        }
        JsonObject model = DATA.get(kind).getAsJsonObject();
        return LayerDefinition.create(mesh, model.get("texture_width").getAsInt(), model.get("texture_height").getAsInt()).bakeRoot();
    }

    private static float number(JsonArray array, int i) { return array.get(i).getAsFloat(); }

    private static void add(int kind, PartDefinition parent, JsonObject data) {
        JsonArray uv = data.getAsJsonArray("uv"), box = data.getAsJsonArray("box"), pivot = data.getAsJsonArray("pivot"), rotation = data.getAsJsonArray("rotation");
        // uv holds the texture offset; box holds the origin x, y, z followed by width, height and
        // depth.
        CubeListBuilder cube = CubeListBuilder.create().texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt()).mirror(data.get("mirror").getAsBoolean()).addBox(number(box, 0), number(box, 1), number(box, 2), number(box, 3), number(box, 4), number(box, 5));
        String name = data.get("name").getAsString();
        // Pivot is the offset from the parent, and rotation gives the initial angles in radians.
        PartDefinition child = parent.addOrReplaceChild(name, cube, PartPose.offsetAndRotation(number(pivot, 0), number(pivot, 1), number(pivot, 2), number(rotation, 0), number(rotation, 1), number(rotation, 2)));
        // Children are found by scanning the whole list for entries that name this part as parent,
        // so each add costs a full pass.
        for (JsonElement element : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) {
            JsonObject childData = element.getAsJsonObject();
            if (!childData.get("parent").isJsonNull() && childData.get("parent").getAsString().equals(name)) add(kind, child, childData);
        }
    }

    /**
     * The base setup runs first, then the named parts are posed and the frame is counted.
     */
    @Override public void setupAnim(NativeShadowRenderState state) { super.setupAnim(state); NativeShadowAnimations.apply(kind, parts, state); animatedFrames[kind]++; }
    /**
     * The head part name for each kind matches the name NativeShadowAnimations turns.
     */
    @Override public ModelPart getHead() { return parts.get(kind == 0 ? "Head1" : kind == 1 ? "Head" : "head"); }
}
