/*
 * Offline command-line check that reads the technical mixin config from the mod jar, parses each
 * listed mixin class with ASM, and verifies against the game jar that its target class, shadowed
 * fields, accessors, invokers and injection anchors still exist. args[0] is the game jar, args[1]
 * the mod jar and args[2] the report path. The results are written as pretty-printed JSON, a pass
 * count is printed to stdout, and any failed check ends the process with status 1. The game is
 * never started, so the report marks runtime application as unverified.
 */
package hu.belnevik.legacytechnical.qa;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/** Checks with ASM that every mixin target and injection anchor of the technical mixin config exists in the game jar. */
public final class StaticTargetChecks {
    /**
     * ASM stores annotation values as one flat list that alternates name and value, so names sit
     * at even indices and each value follows its name. A missing key, or an annotation with no
     * values, yields null.
     */
    @SuppressWarnings("unchecked")
    private static Object annotationValue(AnnotationNode annotation, String key) {
        if (annotation.values == null) {
            return null;
        }
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Normalises an annotation value for iteration: array values already arrive as a List, a
     * single value is wrapped, and null becomes an empty list.
     */
    private static List<?> toList(Object value) {
        return value instanceof List<?> list ? list : value == null ? List.of() : List.of(value);
    }

    /**
     * Flags 0 keep method code, so instruction lists are available for the anchor scans below.
     */
    private static ClassNode classNode(byte[] bytes) {
        ClassNode result = new ClassNode();
        new ClassReader(bytes).accept(result, 0);
        return result;
    }

    /**
     * ASM leaves either list null when a class has no annotations of that kind. Merging both lists
     * means an annotation is found whatever its retention.
     */
    private static List<AnnotationNode> allAnnotations(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        ArrayList<AnnotationNode> result = new ArrayList<>();
        if (visible != null) {
            result.addAll(visible);
        }
        if (invisible != null) {
            result.addAll(invisible);
        }
        return result;
    }

    private static Object literal(AbstractInsnNode instruction) {
        if (instruction instanceof LdcInsnNode ldc) {
            return ldc.cst;
        }
        if (instruction instanceof IntInsnNode ints) {
            return ints.operand;
        }
        int opcode = instruction.getOpcode();
        if (opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5) {
            return opcode - Opcodes.ICONST_0;
        }
        if (opcode >= Opcodes.FCONST_0 && opcode <= Opcodes.FCONST_2) {
            return (float) (opcode - Opcodes.FCONST_0);
        }
        if (opcode == Opcodes.LCONST_0 || opcode == Opcodes.LCONST_1) {
            return (long) (opcode - Opcodes.LCONST_0);
        }
        if (opcode == Opcodes.DCONST_0 || opcode == Opcodes.DCONST_1) {
            return (double) (opcode - Opcodes.DCONST_0);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        LinkedHashMap<String, Object> details = new LinkedHashMap<>();
        // Both jars stay open for the whole scan and are closed by try-with-resources. A missing
        // entry makes getInputStream throw, which ends main without writing a report.
        try (ZipFile game = new ZipFile(args[0]); ZipFile mod = new ZipFile(args[1])) {
            JsonObject config = JsonParser.parseString(new String(mod.getInputStream(
                    mod.getEntry("legacy-preservation-technical.mixins.json")).readAllBytes())).getAsJsonObject();
            // The config's package becomes a path prefix; each mixin name has its dots turned into
            // slashes and is appended to find the class file. For example, a name like client.X
            // would resolve to prefix/client/X.class.
            String prefix = config.get("package").getAsString().replace('.', '/');
            ArrayList<String> names = new ArrayList<>();
            // Only these two arrays are read, common entries first, which fixes the order of the
            // report keys.
            for (String section : List.of("mixins", "client")) {
                for (JsonElement element : config.getAsJsonArray(section)) {
                    names.add(element.getAsString());
                }
            }
            for (String name : names) {
                ClassNode mixin = classNode(mod.getInputStream(mod.getEntry(prefix + "/" + name.replace('.', '/') + ".class")).readAllBytes());
                // Takes the first annotation whose descriptor ends in /Mixin; and throws
                // NoSuchElementException if a listed class has none.
                AnnotationNode target = allAnnotations(mixin.visibleAnnotations, mixin.invisibleAnnotations).stream()
                        .filter(node -> node.desc.endsWith("/Mixin;")).findFirst().orElseThrow();
                // A class literal in value is preferred; otherwise the first string in targets is
                // used, with dots turned into slashes. Only the first target is ever checked.
                Object targetLiteral = annotationValue(target, "value");
                String targetName = targetLiteral != null ? ((Type) toList(targetLiteral).getFirst()).getInternalName()
                        : toList(annotationValue(target, "targets")).getFirst().toString().replace('.', '/');
                ClassNode targetClass = classNode(game.getInputStream(game.getEntry(targetName + ".class")).readAllBytes());

                // A shadow passes only if the target class itself declares a field with the same
                // name and descriptor.
                for (FieldNode field : mixin.fields) {
                    for (AnnotationNode annotation : allAnnotations(field.visibleAnnotations, field.invisibleAnnotations)) {
                        if (annotation.desc.endsWith("/Shadow;")) {
                            checks.put(name + " field " + field.name, targetClass.fields.stream()
                                    .anyMatch(candidate -> candidate.name.equals(field.name) && candidate.desc.equals(field.desc)));
                        }
                    }
                }
                for (MethodNode method : mixin.methods) {
                    for (AnnotationNode annotation : allAnnotations(method.visibleAnnotations, method.invisibleAnnotations)) {
                        // Accessors are matched on the field name given in value alone, with no
                        // descriptor comparison.
                        if (annotation.desc.endsWith("/Accessor;")) {
                            String accessed = Objects.toString(annotationValue(annotation, "value"), "");
                            checks.put(name + " accessor " + method.name, targetClass.fields.stream()
                                    .anyMatch(candidate -> candidate.name.equals(accessed)));
                        } else if (annotation.desc.endsWith("/Invoker;")) {
                            // The invoker's own descriptor must equal the target method's
                            // descriptor exactly.
                            String invoked = Objects.toString(annotationValue(annotation, "value"), "");
                            checks.put(name + " invoker " + method.name, targetClass.methods.stream()
                                    .anyMatch(candidate -> candidate.name.equals(invoked) && candidate.desc.equals(method.desc)));
                        } else if (annotation.desc.endsWith("/Inject;") || annotation.desc.endsWith("/Redirect;")
                                || annotation.desc.endsWith("/ModifyArg;") || annotation.desc.endsWith("/ModifyConstant;")) {
                            // Each reference is either a bare name, which matches every overload,
                            // or a name followed by a descriptor, which matches exactly one
                            // method. For example, keyPress matches all keyPress methods. Matches
                            // from several references accumulate in one list.
                            ArrayList<MethodNode> matches = new ArrayList<>();
                            for (Object methodReference : toList(annotationValue(annotation, "method"))) {
                                String text = methodReference.toString();
                                int open = text.indexOf('(');
                                String methodName = open < 0 ? text : text.substring(0, open);
                                String descriptor = open < 0 ? null : text.substring(open);
                                for (MethodNode targetMethod : targetClass.methods) {
                                    if (targetMethod.name.equals(methodName) && (descriptor == null || targetMethod.desc.equals(descriptor))) {
                                        matches.add(targetMethod);
                                    }
                                }
                            }
                            int anchors = 0;
                            // For each constant annotation, the value is taken from whichever
                            // typed key is set, and the last set key in the list wins. Every
                            // instruction in the matched methods whose literal equals that value
                            // counts as an anchor. Objects.equals also compares the boxed type, so
                            // an int 10 does not match a long 10.
                            if (annotation.desc.endsWith("/ModifyConstant;")) {
                                for (AnnotationNode constant : (List<AnnotationNode>) toList(annotationValue(annotation, "constant"))) {
                                    Object value = null;
                                    for (String key : List.of("intValue", "floatValue", "doubleValue", "longValue", "stringValue")) {
                                        if (annotationValue(constant, key) != null) {
                                            value = annotationValue(constant, key);
                                        }
                                    }
                                    for (MethodNode candidate : matches) {
                                        for (AbstractInsnNode instruction : candidate.instructions) {
                                            if (Objects.equals(value, literal(instruction))) {
                                                anchors++;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // HEAD, TAIL and RETURN are assumed present in every matched
                                // method, adding one anchor per method. INVOKE is searched, and
                                // any other anchor type adds nothing.
                                for (AnnotationNode at : (List<AnnotationNode>) toList(annotationValue(annotation, "at"))) {
                                    String anchor = Objects.toString(annotationValue(at, "value"), "");
                                    if (anchor.equals("HEAD") || anchor.equals("TAIL") || anchor.equals("RETURN")) {
                                        anchors += matches.size();
                                    } else if (anchor.equals("INVOKE")) {
                                        // The target is split as L owner ; name descriptor. For
                                        // example,
                                        // Lnet/minecraft/client/Options;narratorHotkey()Lnet/minecraft/client/OptionInstance;
                                        // gives the owner net/minecraft/client/Options, the name
                                        // narratorHotkey and the descriptor
                                        // ()Lnet/minecraft/client/OptionInstance;. Each matching
                                        // call instruction then adds one anchor.
                                        String invokeTarget = annotationValue(at, "target").toString();
                                        int semicolon = invokeTarget.indexOf(';');
                                        int paren = invokeTarget.indexOf('(');
                                        String owner = invokeTarget.substring(1, semicolon);
                                        String callName = invokeTarget.substring(semicolon + 1, paren);
                                        String callDesc = invokeTarget.substring(paren);
                                        for (MethodNode candidate : matches) {
                                            for (AbstractInsnNode instruction : candidate.instructions) {
                                                if (instruction instanceof MethodInsnNode call
                                                        && call.owner.equals(owner) && call.name.equals(callName) && call.desc.equals(callDesc)) {
                                                    anchors++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An injector passes with at least one anchor. The target name,
                            // matched-method count and anchor count are stored in details to help
                            // diagnose a failure.
                            checks.put(name + " injection " + method.name, anchors >= 1);
                            details.put(name + " " + method.name, Map.of(
                                    "target", targetName, "matching_methods", matches.size(), "anchor_count", anchors));
                        }
                    }
                }
            }
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("checks", checks);
        result.put("details", details);
        // An empty check map counts as a failure, so a run that found no annotations cannot pass.
        result.put("passed", !checks.isEmpty() && !checks.containsValue(false));
        // Fixed false flags record that this scan never launched the game, so it does not prove
        // that the mixins apply at runtime.
        result.put("minecraft_started", false);
        result.put("runtime_mixin_application_verified", false);
        Files.writeString(Path.of(args[2]), new GsonBuilder().setPrettyPrinting().create().toJson(result));
        System.out.println("Static native targets: " + checks.values().stream().filter(Boolean::booleanValue).count()
                + "/" + checks.size());
        // The report has already been written at this point, so failures are both saved and listed
        // by key before exiting with status 1.
        if (checks.containsValue(false)) {
            checks.forEach((key, value) -> {
                if (!value) {
                    System.out.println("FAILED " + key);
                }
            });
            System.exit(1);
        }
    }
}
