/*
 * Audits the running server against a bundled JSON catalogue of SHA-256 digests, and records each
 * mismatch as an error string instead of stopping. inspect checks, in order: other mods' files,
 * this mod's own classes, listed data resources, unlisted worldgen resources, templates that must
 * stay absent, world-generated templates, third-party classes and vanilla template sizes. It then
 * builds the rule table. A Catalog is verified only when its error list is empty, and any
 * exception ends the audit with the hash "unverified".
 */
package hu.belnevik.structureauthority;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public final class Catalog {
    /**
     * Keyed by rule id, exactly as the keys appear in the catalogue's "rules" object.
     */
    public final Map<String, Rule> rules;
    /**
     * SHA-256 of the re-serialized catalogue JSON, or the literal "unverified" when inspection
     * threw.
     */
    public final String hash;
    public final List<String> errors;

    /**
     * Both collections are stored as unmodifiable copies, so later changes to the caller's map or
     * list do not reach the Catalog.
     */
    private Catalog(Map<String, Rule> rules, String hash, List<String> errors) {
        this.rules = Map.copyOf(rules);
        this.hash = hash;
        this.errors = List.copyOf(errors);
    }

    public boolean verified() {
        return errors.isEmpty();
    }

    public record Rule(String id, String type, String javaClass, int pieceRadius, int writeFringe, String derivation) {
        public int searchRadius() {
            // Adds pieceRadius, 15 and writeFringe; for example, pieceRadius 40 and writeFringe 2
            // give 57. addExact throws ArithmeticException instead of wrapping when the int sum
            // overflows.
            return Math.addExact(pieceRadius, 15 + writeFringe);
        }
    }

    public static String sha(byte[] data) {
        try {
            // Returns lowercase hex, 64 characters for the 32-byte digest; the checked lookup
            // exception is rethrown unchecked.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Never throws: every check appends to errors, and anything thrown is caught at the end and
     * folded into an unverified Catalog.
     */
    public static Catalog inspect(MinecraftServer server) {
        List<String> errors = new ArrayList<>();
        Map<String, Rule> rules = new TreeMap<>();
        try (InputStream stream = Catalog.class.getResourceAsStream("/authority/audited-catalog.json")) {
            // Without the catalogue nothing can be checked, so this IOException goes straight to
            // the catch and yields an unverified Catalog.
            if (stream == null) throw new IOException("Missing reviewed catalogue");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject resources = root.getAsJsonObject("resources");
            ResourceManager manager = server.getResourceManager();
            if (!root.has("runtime_mod_artifacts")) {
                // A missing profile is recorded, but the remaining checks still run.
                errors.add("Missing reviewed runtime artifact profile");
            } else {
                JsonObject runtime = root.getAsJsonObject("runtime_mod_artifacts");
                for (IModInfo mod : ModList.getMods()) {
                    String id = mod.getModId();
                    // This mod is skipped here; its classes are checked one by one against
                    // "authority_classes" further down.
                    if (id.equals("structureauthority")) continue;
                    JsonObject logical = root.has("runtime_mod_logical_artifacts")
                            ? root.getAsJsonObject("runtime_mod_logical_artifacts") : new JsonObject();
                    // A logical binding hashes the mod's contents through
                    // ArtifactBinding.contentHash, leaving out the listed entries, rather than the
                    // raw file bytes.
                    if (logical.has(id)) {
                        // A mod listed in both maps aborts the whole inspection through the catch,
                        // not just the check for this mod.
                        if (runtime.has(id)) throw new IOException("Ambiguous runtime artifact binding " + id);
                        JsonObject expected = logical.getAsJsonObject(id);
                        TreeSet<String> excluded = new TreeSet<>();
                        for (var value : expected.getAsJsonArray("excluded_entries")) excluded.add(value.getAsString());
                        ArtifactBinding.reviewedPolicy(id, excluded);
                        if (!ArtifactBinding.contentHash(
                                ModList.getModFileById(id).getFile().findResource(""), excluded
                        ).equals(expected.get("sha256").getAsString())) {
                            errors.add("Changed logical runtime mod artifact " + id);
                        }
                    } else if (!runtime.has(id)) {
                        // Every other loaded mod must appear in one of the two maps; an unlisted
                        // mod is an error.
                        errors.add("Unaudited runtime transformer/mod " + id);
                    } else {
                        // A plain binding hashes the whole mod file on disk byte for byte.
                        byte[] artifact = Files.readAllBytes(ModList.getModFileById(id).getFile().getFilePath());
                        if (!sha(artifact).equals(runtime.get(id).getAsString())) {
                            errors.add("Changed runtime mod artifact " + id);
                        }
                    }
                }
            }
            IModFile selfFile = ModList.getModFileById("structureauthority").getFile();
            for (var entry : root.getAsJsonObject("authority_classes").entrySet()) {
                Path file = selfFile.findResource(entry.getKey());
                // A missing class file and a changed one produce the same error.
                if (!Files.exists(file) || !sha(Files.readAllBytes(file)).equals(entry.getValue().getAsString())) {
                    errors.add("Changed authority code " + entry.getKey());
                }
            }
            for (var entry : resources.entrySet()) {
                Identifier id = Identifier.parse(entry.getKey());
                Optional<Resource> resource = manager.getResource(id);
                byte[] bytes;
                // When no loaded pack supplies the resource, the classpath copy under
                // /data/<namespace>/<path> is hashed instead; a resource absent from both is
                // reported as missing and skipped.
                if (resource.isEmpty()) {
                    try (InputStream fallback = Catalog.class.getResourceAsStream(
                            "/data/" + id.getNamespace() + "/" + id.getPath())) {
                        if (fallback == null) { errors.add("Missing resource " + id); continue; }
                        bytes = fallback.readAllBytes();
                    }
                }
                else try (InputStream in = resource.get().open()) { bytes = in.readAllBytes(); }
                if (!sha(bytes).equals(entry.getValue().getAsString())) errors.add("Changed resource " + id);
            }
            // Reverse check: every .json or .nbt under these roots in the audited namespaces must
            // be listed in "resources", so added files are caught as well as changed ones.
            for (String path : List.of("worldgen/structure", "worldgen/structure_set", "worldgen/template_pool",
                    "worldgen/processor_list", "worldgen/feature", "worldgen/placed_feature", "structure", "structures")) {
                manager.listResources(path,
                        id -> id.getPath().endsWith(".json") || id.getPath().endsWith(".nbt")).forEach((id, resource) -> {
                    // Feature and placed-feature files are ignored, except the ancient city sculk
                    // patch and anything in the abyssalcraft namespace.
                    if ((id.getPath().startsWith("worldgen/feature/")
                                    || id.getPath().startsWith("worldgen/placed_feature/"))
                            && !id.getPath().endsWith("/sculk_patch_ancient_city.json")
                            && !id.getNamespace().equals("abyssalcraft")) return;
                    if (!Set.of("minecraft", "cqrepoured", "forgeweave",
                            "futureminecraf", "abyssalcraft").contains(id.getNamespace())) return;
                    if (!resources.has(id.toString())) errors.add("Unaudited resource " + id);
                });
            }
            // Each listed template must still resolve to nothing; an .nbt that now exists is
            // flagged.
            for (var emptyTower : root.getAsJsonArray("known_absent_templates")) {
                Identifier id = Identifier.parse(emptyTower.getAsString() + ".nbt");
                if (manager.getResource(id).isPresent()) {
                    errors.add("Previously empty native fallback now has unaudited NBT " + id);
                }
            }
            Path generated = server.getWorldPath(LevelResource.ROOT).resolve("generated");
            // Any .nbt file at any depth below the world's "generated" folder is flagged, because
            // its contents are not in the catalogue.
            if (Files.exists(generated)) {
                try (var files = Files.walk(generated)) {
                    if (files.anyMatch(file -> file.getFileName().toString().endsWith(".nbt"))) {
                        errors.add("World-generated template overrides have unknown history");
                    }
                }
            }
            for (var entry : root.getAsJsonObject("classes").entrySet()) {
                // The owning mod is chosen by class path prefix, and any unmatched prefix falls
                // back to cqrepoured.
                String owner = entry.getKey().startsWith("net/minecraft/") ? "minecraft"
                        : entry.getKey().startsWith("dev/torretec/") ? "forgeweave"
                        : entry.getKey().startsWith("hu/belnevik/abyssal/") ? "abyssalcraft" : "cqrepoured";
                Path code = ModList.getModFileById(owner).getFile().findResource(entry.getKey());
                if (!Files.exists(code) || !sha(Files.readAllBytes(code)).equals(entry.getValue().getAsString())) {
                    errors.add("Changed code " + entry.getKey());
                }
            }
            int maximum = 0;
            for (var entry : root.getAsJsonObject("vanilla_template_sizes").entrySet()) {
                Identifier id = Identifier.parse(entry.getKey());
                Optional<Resource> resource = manager.getResource(id);
                // Templates no pack supplies are skipped and add nothing to the maximum.
                if (resource.isEmpty()) continue;
                try (InputStream in = resource.get().open()) {
                    byte[] bytes = in.readAllBytes();
                    // A file starting with bytes 0x1f 0x8b carries the gzip header and is read as
                    // compressed NBT; any other file is read as raw NBT.
                    CompoundTag nbt = bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b
                            ? NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.unlimitedHeap())
                            : NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes)),
                                    NbtAccounter.unlimitedHeap());
                    ListTag size = nbt.getListOrEmpty("size");
                    if (size.size() != 3) { errors.add("Unknown template dimensions " + id); continue; }
                    // A missing or non-int size entry becomes -1 and then fails the positive test
                    // below; the Y size is never compared.
                    int x = size.getInt(0).orElse(-1);
                    int z = size.getInt(2).orElse(-1);
                    if (x <= 0 || z <= 0 || x != entry.getValue().getAsJsonArray().get(0).getAsInt()
                            || z != entry.getValue().getAsJsonArray().get(2).getAsInt()) {
                        errors.add("Changed template dimensions " + id);
                    }
                    // Mismatched templates still count toward the maximum; for example, sides
                    // 16×16 and 23×31 give 31.
                    maximum = Math.max(maximum, Math.max(x, z));
                }
            }
            // The recorded maximum must equal the largest side seen, so a skipped template can
            // make this fail even when every present one matched.
            if (maximum != root.get("maximum_vanilla_template_side").getAsInt()) {
                errors.add("Template maximum not established");
            }
            // Rules are parsed even after earlier errors, so an unverified Catalog can still carry
            // rules; a missing field throws and keeps only the rules already put.
            for (var entry : root.getAsJsonObject("rules").entrySet()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                rules.put(entry.getKey(), new Rule(entry.getKey(), value.get("type").getAsString(),
                        value.get("class").getAsString(), value.get("piece_radius").getAsInt(),
                        value.get("write_fringe").getAsInt(), value.get("derivation").getAsString()));
            }
            AbyssalNativeSource.validateCatalog(root, rules, errors);
            // The hash covers root.toString(), which is Gson's re-serialization, not the file
            // bytes.
            return new Catalog(rules, sha(root.toString().getBytes(StandardCharsets.UTF_8)), errors);
        } catch (Exception e) {
            errors.add(e.toString());
            // Rules put before the failure survive into the returned Catalog.
            return new Catalog(rules, "unverified", errors);
        }
    }
}
