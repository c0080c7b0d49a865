/*
 * Builds and animates a dragon-shaped model from a JSON description read once from the class path.
 * bake() turns named part templates into a tree: a "flight" node holds the head plus five neck and
 * twelve tail copies of the "neck" template, and a "bank" node holds the body and the left and
 * right wing and leg groups. Each frame, setupAnim poses that tree from the render state. The flap
 * phase drives the wings, jaw, legs and a body bob, while yaw and pitch history from the ring
 * buffer chains the neck and tail segments end to end. Every getChild name used in setupAnim must
 * match a name that bake() creates.
 */
package hu.belnevik.abyssal.forge.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

public final class NativeAsorahModel extends EntityModel<NativeAsorahRenderState> {
    /**
     * Loaded during class initialization; a missing resource or a read failure makes the class
     * fail to initialize.
     */
    private static final JsonObject DATA = read();

    /**
     * Field initializers run after the super constructor, so root() already holds the tree baked
     * by bake().
     */
    private final ModelPart flight = root().getChild("flight");
    private final ModelPart bank = flight.getChild("bank");
    private final ModelPart head = flight.getChild("head");

    public NativeAsorahModel() {
        super(bake(), RenderTypes::entityCutout);
    }

    private static JsonObject read() {
        try (InputStream stream = NativeAsorahModel.class.getResourceAsStream("/META-INF/abyssal-asorah-model.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    /**
     * Linear search over the "parts" array by "field"; the first match wins, and an unknown name
     * throws with that name as the message.
     */
    private static JsonObject findPart(String field) {
        for (JsonElement element : DATA.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            if (part.get("field").getAsString().equals(field)) return part;
        }
        throw new IllegalArgumentException(field);
    }

    private static float readFloat(JsonArray array, int index) {
        return array.get(index).getAsFloat();
    }

    // Builds a part from its JSON template and recursively adds every part whose parent is that template
    private static PartDefinition addPart(PartDefinition parent, String templateField, String fieldName, float pivotYOffset) {
        JsonObject templateData = findPart(templateField);
        CubeListBuilder cubes = CubeListBuilder.create();
        for (JsonElement element : templateData.getAsJsonArray("boxes")) {
            JsonObject box = element.getAsJsonObject();
            JsonArray uv = box.getAsJsonArray("uv");
            JsonArray values = box.getAsJsonArray("box");
            // Each box gives a texture offset pair, a mirror flag and six floats passed to addBox
            // as origin x, y, z followed by size x, y, z.
            cubes.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt())
                    .mirror(box.get("mirror").getAsBoolean())
                    .addBox(readFloat(values, 0), readFloat(values, 1), readFloat(values, 2), readFloat(values, 3), readFloat(values, 4), readFloat(values, 5));
        }
        JsonArray pivot = templateData.getAsJsonArray("pivot");
        // The JSON pivot's Y is shifted by pivotYOffset. For parts under bank, whose pose is
        // offset +16, passing -16 cancels that: a JSON pivot y of 4 becomes -12 here and 4 again
        // relative to flight.
        PartDefinition part = parent.addOrReplaceChild(fieldName, cubes, PartPose.offset(readFloat(pivot, 0), readFloat(pivot, 1) + pivotYOffset, readFloat(pivot, 2)));
        for (JsonElement element : DATA.getAsJsonArray("parts")) {
            JsonObject candidate = element.getAsJsonObject();
            // Every part whose "parent" names this template is nested under the new part with
            // offset 0. Each copy of a reused template, such as all seventeen neck and tail
            // copies, therefore gets its own copy of those children.
            if (!candidate.get("parent").isJsonNull() && candidate.get("parent").getAsString().equals(templateField)) {
                String childField = candidate.get("field").getAsString();
                // Children keep their template field as their part name, which is how setupAnim
                // reaches "jaw", "wingTip" and the leg tips and feet.
                addPart(part, childField, childField, 0.0F);
            }
        }
        return part;
    }

    public static ModelPart bake() {
        MeshDefinition mesh = new MeshDefinition();
        // An empty root node; setupAnim moves and pitches it each frame.
        PartDefinition flight = mesh.getRoot().addOrReplaceChild("flight", CubeListBuilder.create(), PartPose.ZERO);
        addPart(flight, "head", "head", 0.0F);
        // The neck and tail segments share one template and differ only in name (neck0–neck4,
        // tail0–tail11) and in the pose set in setupAnim.
        for (int i = 0; i < 5; i++) addPart(flight, "neck", "neck" + i, 0.0F);
        for (int i = 0; i < 12; i++) addPart(flight, "neck", "tail" + i, 0.0F);
        PartDefinition bank = flight.addOrReplaceChild("bank", CubeListBuilder.create(), PartPose.offset(0.0F, 16.0F, 0.0F));
        addPart(bank, "body", "body", -16.0F);
        for (String side : List.of("left", "right")) {
            // Both sides get identical parts; the right side is mirrored only at animation time
            // through a negative xScale.
            PartDefinition sideDef = bank.addOrReplaceChild(side, CubeListBuilder.create(), PartPose.ZERO);
            for (String field : List.of("wing", "frontLeg", "rearLeg")) addPart(sideDef, field, field, -16.0F);
        }
        // Texture coordinates assume a 256 × 256 texture.
        return LayerDefinition.create(mesh, 256, 256).bakeRoot();
    }

    @Override
    public void setupAnim(NativeAsorahRenderState state) {
        super.setupAnim(state);
        // One unit of flap is one full wing cycle; flap 0.25 gives π/2.
        float frequency = state.flap * (float) Math.PI * 2.0F;
        // Since sin lies in [-1, 1], the jaw opens between 0 and 0.4 radians.
        head.getChild("jaw").xRot = (float) (Math.sin(frequency) + 1.0) * 0.2F;
        float offset = (float) (Math.sin(frequency - 1.0F) + 1.0);
        // The raw value s lies in [0, 2], and (s² + 2s) × 0.05 maps it to [0, 0.4]; for example, s
        // = 1 gives 0.15.
        offset = (offset * offset + offset * 2.0F) * 0.05F;
        // The body bobs between y = -32 and -25.6 and tilts by up to 0.8 degrees below.
        flight.y = (offset - 2.0F) * 16.0F;
        flight.z = -48.0F;
        flight.xRot = offset * 2.0F * (float) (Math.PI / 180.0);

        float yOffset = 0.0F;
        float zOffset = 20.0F;
        float zStep = -12.0F;
        float sourceWeight = 1.5F;
        // The neck is measured against history 6 ticks back. leftDelta is the wrapped yaw change
        // between 5 and 10 ticks back, and centerYaw lies halfway along that change, used for
        // roll.
        double[] source = state.offset(6);
        float leftDelta = (float) Mth.wrapDegrees(state.offset(5)[0] - state.offset(10)[0]);
        float centerYaw = (float) Mth.wrapDegrees(state.offset(5)[0] + leftDelta / 2.0F);

        for (int i = 0; i < 5; i++) {
            ModelPart segment = flight.getChild("neck" + i);
            // Segments 0–4 follow history 5 down to 1 ticks back, so the segment nearest the head
            // follows the most recent motion. Yaw differences are scaled by 1.5, and pitch by a
            // further 5, with a small cos wave added.
            double[] previous = state.offset(5 - i);
            segment.yRot = (float) Mth.wrapDegrees(previous[0] - source[0]) * (float) (Math.PI / 180.0) * sourceWeight;
            segment.xRot = (float) Math.cos(i * 0.45F + frequency) * 0.15F
                    + (float) (previous[1] - source[1]) * (float) (Math.PI / 180.0) * sourceWeight * 5.0F;
            segment.zRot = -(float) Mth.wrapDegrees(previous[0] - centerYaw) * (float) (Math.PI / 180.0) * sourceWeight;
            // yOffset and zOffset carry the running x and y position, and zStep carries z; each
            // segment is placed at the current end of the chain.
            segment.x = yOffset;
            segment.y = zOffset;
            segment.z = zStep;
            // The chain end then advances 10 units along the segment's direction. With all
            // rotations 0 it only moves in z: -12, -22, … -62, where the head lands.
            zOffset += (float) Math.sin(segment.xRot) * 10.0F;
            zStep -= (float) (Math.cos(segment.yRot) * Math.cos(segment.xRot)) * 10.0F;
            yOffset -= (float) (Math.sin(segment.yRot) * Math.cos(segment.xRot)) * 10.0F;
        }

        head.x = yOffset;
        head.y = zOffset;
        head.z = zStep;
        double[] headRotation = state.offset(0);
        head.yRot = (float) Mth.wrapDegrees(headRotation[0] - source[0]) * (float) (Math.PI / 180.0);
        // The head's yaw and roll use history 0 with no 1.5 weight, unlike the neck segments.
        head.zRot = -(float) Mth.wrapDegrees(headRotation[0] - centerYaw) * (float) (Math.PI / 180.0);
        // The whole body group rolls opposite to the recent yaw change, scaled by 1.5.
        bank.zRot = -leftDelta * sourceWeight * (float) (Math.PI / 180.0);

        for (String sideName : List.of("left", "right")) {
            ModelPart side = bank.getChild(sideName);
            // The right group is a mirror of the left, done by flipping x scale; the left group
            // keeps its default scale.
            if (sideName.equals("right")) side.xScale = -1.0F;
            ModelPart wing = side.getChild("wing");
            // Wing pitch swings between -0.075 and 0.325, and roll between -0.7 and 0.9. The tip
            // lags by a phase of 2 radians.
            wing.xRot = 0.125F - (float) Math.cos(frequency) * 0.2F;
            wing.yRot = 0.25F;
            wing.zRot = (float) (Math.sin(frequency) + 0.125) * 0.8F;
            wing.getChild("wingTip").zRot = -(float) (Math.sin(frequency + 2.0F) + 0.5) * 0.75F;
            ModelPart rear = side.getChild("rearLeg");
            // All leg joints bend a further 0 to 0.04 radians with the bob value.
            rear.xRot = 1.0F + offset * 0.1F;
            rear.getChild("rearLegTip").xRot = 0.5F + offset * 0.1F;
            rear.getChild("rearLegTip").getChild("rearFoot").xRot = 0.75F + offset * 0.1F;
            ModelPart front = side.getChild("frontLeg");
            front.xRot = 1.3F + offset * 0.1F;
            front.getChild("frontLegTip").xRot = -0.5F - offset * 0.1F;
            front.getChild("frontLegTip").getChild("frontFoot").xRot = 0.75F + offset * 0.1F;
        }

        float tailX = 0.0F;
        float tailY = 10.0F;
        // The tail starts at (0, 10, 60) and uses history 12–23 against a reference 11 ticks back.
        float tailZ = 60.0F;
        float pitchBase = 0.0F;
        double[] tailSource = state.offset(11);
        for (int i = 0; i < 12; i++) {
            ModelPart segment = flight.getChild("tail" + i);
            double[] previous = state.offset(12 + i);
            // pitchBase accumulates along the tail, so the wave compounds toward the tip instead
            // of repeating per segment.
            pitchBase += (float) (Math.sin(i * 0.45F + frequency) * 0.05000000074505806);
            // The added 180° flips each segment's direction. With no other turn, cos(yRot) = -1,
            // so tailZ grows as 60, 70, 80 … and the tail trails behind.
            segment.yRot = ((float) Mth.wrapDegrees(previous[0] - tailSource[0]) * sourceWeight + 180.0F) * (float) (Math.PI / 180.0);
            segment.xRot = pitchBase + (float) (previous[1] - tailSource[1]) * (float) (Math.PI / 180.0) * sourceWeight * 5.0F;
            segment.zRot = (float) Mth.wrapDegrees(previous[0] - centerYaw) * (float) (Math.PI / 180.0) * sourceWeight;
            segment.x = tailX;
            segment.y = tailY;
            segment.z = tailZ;
            tailY += (float) Math.sin(segment.xRot) * 10.0F;
            tailZ -= (float) (Math.cos(segment.yRot) * Math.cos(segment.xRot)) * 10.0F;
            tailX -= (float) (Math.sin(segment.yRot) * Math.cos(segment.xRot)) * 10.0F;
        }
    }
}
