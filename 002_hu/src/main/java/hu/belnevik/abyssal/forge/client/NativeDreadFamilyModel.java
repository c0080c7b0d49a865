/*
 * Builds entity models for the dread family from a JSON resource that is read once when the class
 * loads. Each named model entry lists its parts with boxes, a pivot, a rest rotation and a parent.
 * The constructor bakes the part tree for one name, then looks each part up in the baked tree and
 * keeps its rest rotation. On every frame, setupAnim passes those rest rotations and the render
 * state's walk, tick, id and look values to NativeDreadFamilyAnimation, then writes the returned
 * angles back onto the matching parts.
 */
package hu.belnevik.abyssal.forge.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.abyssal.forge.NativeDreadFamilyAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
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

public final class NativeDreadFamilyModel extends EntityModel<NativeDreadRenderState> implements HeadedModel {
    /**
     * Shared by every instance. A missing resource fails at requireNonNull and a read error is
     * rethrown as ExceptionInInitializerError, so either one stops the class from loading.
     */
    private static final JsonObject DATA = read();
    private final String name;
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();
    /**
     * Rest rotation for each part field, kept in JSON order so the animation receives the parts as
     * they are listed.
     */
    private final Map<String, float[]> rotations = new LinkedHashMap<>();

    public NativeDreadFamilyModel(String name) {
        super(bake(name), RenderTypes::entityCutout);
        this.name = name;
        for (JsonElement element : DATA.getAsJsonObject(name).getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            String field = part.get("field").getAsString();
            // The part is looked up in the baked tree rather than built here, so the map holds the
            // same ModelPart objects that render.
            parts.put(field, find(root(), field));
            JsonArray rotation = part.getAsJsonArray("rotation");
            rotations.put(field, new float[]{number(rotation, 0), number(rotation, 1), number(rotation, 2)});
        }
    }

    private static JsonObject read() {
        try (InputStream stream = NativeDreadFamilyModel.class.getResourceAsStream("/META-INF/abyssal-dread-family-models.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) { throw new ExceptionInInitializerError(exception); }
    }
    private static float number(JsonArray array, int index) { return array.get(index).getAsFloat(); }
    // Finds the named part anywhere below the root by looking for the part that holds it as a child.
    private static ModelPart find(ModelPart root, String field) { return root.getAllParts().stream().filter(part -> part.hasChild(field)).findFirst().orElseThrow().getChild(field); }
    // Adds the described part, then recursively every part whose parent is this one.
    private static void add(PartDefinition parent, JsonObject model, JsonObject desc) {
        CubeListBuilder cubes = CubeListBuilder.create();
        // Each box takes its texture offset from uv and its mirror flag, then passes the six
        // numbers of box to addBox in order: corner x, y and z, followed by the sizes.
        for (JsonElement box : desc.getAsJsonArray("boxes")) {
            JsonObject b = box.getAsJsonObject();
            JsonArray uv = b.getAsJsonArray("uv"), c = b.getAsJsonArray("box");
            cubes.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt()).mirror(b.get("mirror").getAsBoolean()).addBox(number(c, 0), number(c, 1), number(c, 2), number(c, 3), number(c, 4), number(c, 5));
        }
        JsonArray pivot = desc.getAsJsonArray("pivot"), rotation = desc.getAsJsonArray("rotation");
        String field = desc.get("field").getAsString();
        PartDefinition definition = parent.addOrReplaceChild(field, cubes, PartPose.offsetAndRotation(number(pivot,0),number(pivot,1),number(pivot,2),number(rotation,0),number(rotation,1),number(rotation,2)));
        // Each level rescans the whole parts list, so a part is attached only when its parent is
        // reached from a root. For A with no parent, B under A and C under B, bake adds A, add on
        // A finds B, and add on B finds C.
        for (JsonElement child : model.getAsJsonArray("parts")) {
            JsonObject c = child.getAsJsonObject();
            if (!c.get("parent").isJsonNull() && c.get("parent").getAsString().equals(field)) add(definition, model, c);
        }
    }
    private static ModelPart bake(String name) {
        JsonObject model = DATA.getAsJsonObject(name);
        MeshDefinition mesh = new MeshDefinition();
        for (JsonElement part : model.getAsJsonArray("parts")) {
            JsonObject definition = part.getAsJsonObject();
            if (definition.get("parent").isJsonNull()) add(mesh.getRoot(), model, definition);
        }
        // Texture width and height come from the model entry and set how the uv offsets map onto
        // the texture.
        return LayerDefinition.create(mesh, model.get("texture_width").getAsInt(), model.get("texture_height").getAsInt()).bakeRoot();
    }

    /**
     * A model without a head part uses its body as the head, so a head layer still has a part to
     * anchor to.
     */
    @Override public ModelPart getHead() { return parts.getOrDefault("head", parts.get("body")); }

    @Override
    public void setupAnim(NativeDreadRenderState state) {
        super.setupAnim(state);
        Map<String, float[]> generated = NativeDreadFamilyAnimation.animate(name, rotations, state.walkAnimationPos, state.walkAnimationSpeed,
            state.ticks, state.entityId, state.yRot, state.xRot);
        // Each returned pose replaces all three angles of its part in x, y, z order, while the
        // pivot stays as baked.
        generated.forEach((field, pose) -> {
            ModelPart part = parts.get(field);
            part.xRot = pose[0]; part.yRot = pose[1]; part.zRot = pose[2];
        });
    }
}
