/*
 * Builds and animates one of nine entity models chosen by an integer kind. Kinds below 7 are
 * assembled from a JSON part list read once from a classpath resource. Kind 7 starts from the
 * humanoid mesh with its left limbs replaced, and kind 8 is the squid layer. The constructor bakes
 * the mesh and then fills a name-to-part map. setupAnim, getHead, translateToHand and armorSlot
 * all look parts up in that map, and every setupAnim call increments a shared per-kind counter.
 */
package hu.belnevik.abyssal.forge.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.animal.squid.SquidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;

public final class NativeRiskModel extends EntityModel<NativeRiskRenderState> implements HeadedModel, ArmedModel<NativeRiskRenderState> {
    /**
     * Loaded once during class initialisation and indexed by kind, so the data-built kinds need
     * entries 0 to 6 in order. A missing or malformed resource makes class loading fail with an
     * IllegalStateException.
     */
    private static final JsonArray DATA = read();
    private final int kind;
    /**
     * Insertion-ordered map from part name to baked part. A name that is absent reads as null in
     * setupAnim and is skipped by armorSlot.
     */
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();
    /**
     * Counts setupAnim calls per kind across all instances, with indexes 0 to 8 matching the
     * kinds.
     */
    public static final long[] animatedFrames = new long[9];

    private static JsonArray read() {
        try (InputStream in = NativeRiskModel.class.getResourceAsStream("/META-INF/abyssal-risk-models.json")) {
            // requireNonNull turns a missing resource into an exception, which the catch then
            // wraps.
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public NativeRiskModel(int kind) { this(kind, false, 0.0F); }
    /**
     * For data-built kinds, playerSkin forces fixed texture offsets and a texture height of 64. An
     * armorInflate above zero replaces each cube's own inflate and, for kind 6, also adds a
     * chestplate cube.
     */
    public NativeRiskModel(int kind, boolean playerSkin, float armorInflate) {
        super(bake(kind, playerSkin, armorInflate), RenderTypes::entityCutout);
        this.kind = kind;
        // Every listed part is resolved through part(), which resolves parents first, so the map
        // ends up holding every node of the tree.
        if (kind < 7) for (JsonElement e : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) part(e.getAsJsonObject().get("name").getAsString());
        else if (kind == 7) { for (String n : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg")) parts.put(n, this.root.getChild(n)); parts.put("hat", this.root.getChild("head").getChild("hat")); }
        else { parts.put("body", this.root.getChild("body")); for (int i=0; i<8; i++) parts.put("tentacle"+i, this.root.getChild("tentacle"+i)); }
        // The chestplate only exists when bake added it under this same condition, so the two
        // checks must stay in step.
        if (kind == 6 && armorInflate > 0.0F) parts.put("chestplate", this.root.getChild("chestplate"));
    }

    /**
     * A part whose parent is JSON null hangs off root. Otherwise its parent is resolved and cached
     * first, and the child is then fetched from it. A parent cycle in the data would recurse
     * without end.
     */
    private ModelPart part(String name) {
        ModelPart existing = parts.get(name); if (existing != null) return existing;
        JsonObject value = rule(kind, name); JsonElement parent = value.get("parent");
        ModelPart result = (parent.isJsonNull() ? root : part(parent.getAsString())).getChild(name); parts.put(name, result); return result;
    }
    /**
     * Scans the part list linearly and throws IllegalArgumentException carrying the name when the
     * name is not listed.
     */
    private static JsonObject rule(int kind, String name) { for (JsonElement e : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) { JsonObject r=e.getAsJsonObject(); if (r.get("name").getAsString().equals(name)) return r; } throw new IllegalArgumentException(name); }
    private static float number(JsonArray a, int i) { return a.get(i).getAsFloat(); }
    private static ModelPart bake(int kind, boolean playerSkin, float armorInflate) {
        if (kind == 7) {
            // createMesh already supplies left limbs. addOrReplaceChild swaps them for mirrored
            // boxes at texture offsets 40,16 and 0,16 on a 64x32 texture.
            MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(armorInflate), 0.0F); PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40,16).mirror().addBox(-1,-2,-2,4,12,4,new CubeDeformation(armorInflate)), PartPose.offset(5,2,0));
            root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0,16).mirror().addBox(-2,0,-2,4,12,4,new CubeDeformation(armorInflate)), PartPose.offset(1.9F,12,0));
            return LayerDefinition.create(mesh,64,32).bakeRoot();
        }
        if (kind == 8) return SquidModel.createBodyLayer().bakeRoot();
        MeshDefinition mesh = new MeshDefinition(); JsonObject data = DATA.get(kind).getAsJsonObject();
        // Only root parts are added here; add() then recurses into their children.
        for (JsonElement e : data.getAsJsonArray("parts")) { JsonObject value=e.getAsJsonObject(); if (value.get("parent").isJsonNull()) add(kind, mesh.getRoot(), value, playerSkin, armorInflate); }
        if (kind == 6 && armorInflate > 0.0F) mesh.getRoot().addOrReplaceChild("chestplate", CubeListBuilder.create().texOffs(0,18).addBox(-6,-7.5F,-3,12,15,6,new CubeDeformation(armorInflate)), PartPose.offset(0,-3,3));
        // With playerSkin, the texture height is forced to 64 while the width still comes from the
        // data.
        return LayerDefinition.create(mesh,data.get("texture_width").getAsInt(),playerSkin?64:data.get("texture_height").getAsInt()).bakeRoot();
    }
    /**
     * Adds one part, then scans the whole list for entries that name it as parent and recurses
     * depth first, so the cost grows with the square of the part count. An entry whose parent name
     * is never defined is never added.
     */
    private static void add(int kind, PartDefinition parent, JsonObject value, boolean skin, float armorInflate) {
        JsonArray uv=value.getAsJsonArray("uv"), box=value.getAsJsonArray("box"), pivot=value.getAsJsonArray("pivot"), rotation=value.getAsJsonArray("rotation"); String name=value.get("name").getAsString(); int u=uv.get(0).getAsInt(), v=uv.get(1).getAsInt();
        // Skin mapping: head uses offset 2,2, body uses 8,10, and every other part uses 40,16.
        if (skin) { u = name.equals("head") ? 2 : name.equals("body") ? 8 : 40; v = name.equals("head") ? 2 : name.equals("body") ? 10 : 16; }
        float inflate = armorInflate > 0.0F ? armorInflate : value.get("inflate").getAsFloat();
        CubeListBuilder cubes = CubeListBuilder.create().texOffs(u,v).mirror(value.get("mirror").getAsBoolean()).addBox(number(box,0),number(box,1),number(box,2),number(box,3),number(box,4),number(box,5),new CubeDeformation(inflate));
        // The pivot and rotation arrays must each hold at least three numbers.
        PartDefinition node = parent.addOrReplaceChild(name, cubes, PartPose.offsetAndRotation(number(pivot,0),number(pivot,1),number(pivot,2),number(rotation,0),number(rotation,1),number(rotation,2)));
        for (JsonElement e : DATA.get(kind).getAsJsonObject().getAsJsonArray("parts")) { JsonObject child=e.getAsJsonObject(); if (!child.get("parent").isJsonNull() && child.get("parent").getAsString().equals(name)) add(kind,node,child,skin,armorInflate); }
    }
    public int originalPartCount() { return parts.size(); }

    @Override public void setupAnim(NativeRiskRenderState state) {
        super.setupAnim(state); float walk=state.walkAnimationPos, speed=state.walkAnimationSpeed;
        // Kinds 0 to 4 share head look and leg swing.
        if (kind <= 4) {
            ModelPart head=parts.get("head"); head.xRot=state.xRot*Mth.DEG_TO_RAD; head.yRot=state.yRot*Mth.DEG_TO_RAD;
            // Legs leg1 to leg4 swing as a cosine of walk position, with legs 2 and 3 shifted by
            // half a turn. For example, at speed 1 and walk 0, leg1 gets 1.4 and leg2 gets -1.4.
            // Missing legs are skipped.
            for (int i=1; i<=4; i++) { ModelPart leg=parts.get("leg"+i); if (leg != null) leg.xRot=Mth.cos(walk*0.6662F + (i==2||i==3?Mth.PI:0.0F))*1.4F*speed; }
            // Bill and chin copy the head rotation, and the two wings tilt in opposite directions
            // by flap.
            if (kind==1) { for (String name : List.of("bill","chin")) { parts.get(name).xRot=head.xRot; parts.get(name).yRot=head.yRot; } parts.get("wing1").zRot=state.flap; parts.get("wing2").zRot=-state.flap; }
            // Overrides the look pitch set above. For example, sheepHeadY 1 puts the head at y 15.
            if (kind==3 || kind==4) { head.y=6.0F+state.sheepHeadY*9.0F; head.xRot=state.sheepHeadAngle; }
        } else if (kind < 7) {
            NativeRiskAnimations.apply(kind,parts,state);
        } else if (kind == 7) {
            ModelPart head=parts.get("head"); head.xRot=state.xRot*Mth.DEG_TO_RAD; head.yRot=state.yRot*Mth.DEG_TO_RAD;
            parts.get("right_leg").xRot=Mth.cos(walk*0.6662F)*1.4F*speed; parts.get("left_leg").xRot=Mth.cos(walk*0.6662F+Mth.PI)*1.4F*speed;
            // swing peaks at attackTime 0.5. recoil eases time through 1-(1-t)^2, so at t 0.5 it
            // is sin(0.75π), about 0.707.
            float swing=Mth.sin(state.attackTime*Mth.PI), recoil=Mth.sin((1.0F-(1.0F-state.attackTime)*(1.0F-state.attackTime))*Mth.PI);
            // Both arms start held straight forward at -π/2; swing raises them further and recoil
            // lowers them back.
            for (String name : List.of("right_arm","left_arm")) { ModelPart arm=parts.get(name); arm.xRot=-Mth.PI/2.0F-swing*1.2F+recoil*0.4F; }
            parts.get("right_arm").yRot=-(0.1F-swing*0.6F); parts.get("left_arm").yRot=0.1F-swing*0.6F;
        } else for (int i=0; i<8; i++) parts.get("tentacle"+i).xRot=state.tentacleAngle;
        animatedFrames[kind]++;
    }
    /**
     * Kinds 5 and 6 use their own head names, and body is returned when the head name is absent.
     */
    public ModelPart getHead() { return parts.getOrDefault(kind == 6 ? "Head" : kind == 5 ? "headJoint" : "head", parts.get("body")); }
    /**
     * When no matching arm part exists, the pose is left unchanged.
     */
    @Override public void translateToHand(NativeRiskRenderState state, HumanoidArm arm, PoseStack pose) { ModelPart part = parts.get(kind == 6 ? (arm == HumanoidArm.LEFT ? "larm1" : "rarm1") : (arm == HumanoidArm.LEFT ? "left_arm" : "right_arm")); if (part != null) part.translateAndRotate(pose); }
    /**
     * Hides every part, then shows only the listed parts and all of their descendants. Any slot
     * other than the four armour slots leaves the whole model hidden.
     */
    public void armorSlot(EquipmentSlot slot) { parts.values().forEach(part -> part.visible=false); List<String> names;
        if (kind == 6) names=slot==EquipmentSlot.HEAD?List.of("Head","jaw"):slot==EquipmentSlot.CHEST?List.of("chestplate","Spine3","rarm1","larm1"):slot==EquipmentSlot.LEGS?List.of("chestplate","pelvis","rleg","lleg"):slot==EquipmentSlot.FEET?List.of("rleg","lleg"):List.of();
        else names=slot==EquipmentSlot.HEAD?List.of("head","hat"):slot==EquipmentSlot.CHEST?List.of("body","right_arm","left_arm"):slot==EquipmentSlot.LEGS?List.of("body","right_leg","left_leg"):slot==EquipmentSlot.FEET?List.of("right_leg","left_leg"):List.of();
        for (String n : names) if (parts.containsKey(n)) { ModelPart p=parts.get(n); p.visible=true; p.getAllParts().forEach(child -> child.visible=true); }
    }
}
