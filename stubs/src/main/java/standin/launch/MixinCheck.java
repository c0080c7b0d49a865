// Part of the stand-in host: checks each listed mixin against the stand-ins, so one that cannot apply here is reported at start and left out.
package standin.launch;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

final class MixinCheck {
    private final GameClassLoader loader;
    /** The target classes of the mixins that passed, as class names. */
    final List<String> targets = new ArrayList<>();

    MixinCheck(GameClassLoader loader) {
        this.loader = loader;
    }

    /** Why the mixin class can't apply to the stand-ins, or null when it can. */
    String problem(String mixinName) {
        byte[] bytes = loader.owns(mixinName) ? loader.classBytes(mixinName) : null;
        if (bytes == null) return "not built";
        ClassNode mixin = node(bytes);
        AnnotationNode annotation = annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, "/Mixin;");
        if (annotation == null) return "no @Mixin annotation";
        List<String> names = new ArrayList<>();
        for (Object type : list(value(annotation, "value"))) names.add(((Type) type).getClassName());
        for (Object name : list(value(annotation, "targets"))) names.add(name.toString().replace('/', '.'));
        List<String> found = new ArrayList<>();
        for (String name : names) {
            if (loader.owns(name)) {
                String problem = check(mixin, node(loader.classBytes(name)));
                if (problem != null) return problem + " in " + name;
                found.add(name);
            } else {
                return (loader.classBytes(name) == null ? "target class " : "library class ") + name
                        + (loader.classBytes(name) == null ? " does not exist here" : " is not transformed");
            }
        }
        targets.addAll(found);
        return null;
    }

    private String check(ClassNode mixin, ClassNode target) {
        for (FieldNode field : mixin.fields) {
            if (annotation(field.invisibleAnnotations, field.visibleAnnotations, "/Shadow;") != null
                    && target.fields.stream().noneMatch(f -> f.name.equals(field.name) && f.desc.equals(field.desc)))
                return "no field " + field.name;
        }
        for (MethodNode method : mixin.methods) {
            List<AnnotationNode> annotations = all(method.invisibleAnnotations, method.visibleAnnotations);
            for (AnnotationNode a : annotations) {
                String problem = checkMethod(method, a, target);
                if (problem != null) return problem;
            }
        }
        return null;
    }

    private String checkMethod(MethodNode method, AnnotationNode a, ClassNode target) {
        if (a.desc.endsWith("/Shadow;") || a.desc.endsWith("/Overwrite;")) {
            String name = method.name.startsWith("shadow$") ? method.name.substring(7) : method.name;
            return inHierarchy(target, name, method.desc) ? null : "no method " + name + method.desc;
        }
        if (a.desc.endsWith("/Accessor;")) {
            String name = accessed(method, value(a, "value"), "get|set|is");
            // Only the field name is compared. Mixin also checks the accessor's type against the
            // field's type when it applies the accessor, so a type mismatch passes this check.
            return name == null || target.fields.stream().anyMatch(f -> f.name.equals(name)) ? null : "no field " + name;
        }
        if (a.desc.endsWith("/Invoker;")) {
            String name = accessed(method, value(a, "value"), "invoke|call|new|create");
            if (name == null) return null;
            String desc = name.equals("<init>") ? Type.getMethodDescriptor(Type.VOID_TYPE, Type.getArgumentTypes(method.desc)) : method.desc;
            return target.methods.stream().anyMatch(m -> m.name.equals(name) && m.desc.equals(desc)) ? null : "no method " + name + desc;
        }
        List<?> selectors = list(value(a, "method"));
        if (selectors.isEmpty() || !(a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/") || a.desc.startsWith("Lcom/llamalad7/mixinextras/")))
            return null;
        List<MethodNode> matched = new ArrayList<>();
        for (Object selector : selectors) {
            String text = selector.toString();
            if (text.startsWith("L") && text.indexOf(';') > 0 && text.indexOf(';') < (text.indexOf('(') < 0 ? text.length() : text.indexOf('(')))
                text = text.substring(text.indexOf(';') + 1);
            int open = text.indexOf('(');
            // Only a plain name with optional * wildcards and an optional descriptor is
            // understood. Mixin's other selector forms, such as regex or quantified selectors, are
            // matched here as literal text, so they will not match any method.
            Pattern name = Pattern.compile(Pattern.quote(open < 0 ? text : text.substring(0, open)).replace("*", "\\E.*\\Q"));
            String desc = open < 0 ? null : text.substring(open);
            for (MethodNode m : target.methods)
                if (name.matcher(m.name).matches() && (desc == null || m.desc.equals(desc))) matched.add(m);
        }
        if (matched.isEmpty()) return "no method " + selectors;
        for (Object at : list(value(a, "at"))) {
            String anchor = String.valueOf(value((AnnotationNode) at, "value"));
            Object reference = value((AnnotationNode) at, "target");
            // Only whether the target instruction exists somewhere in a matched method is checked.
            // Ordinal, slice and shift are left for Mixin to apply when it injects.
            if (reference != null && !anchor.equals("HEAD") && !anchor.equals("RETURN") && !anchor.equals("TAIL")
                    && matched.stream().noneMatch(m -> references(m, anchor, reference.toString())))
                return "no " + anchor + " " + reference + " in " + ((MethodNode) matched.getFirst()).name;
        }
        for (Object constant : list(value(a, "constant"))) {
            Object wanted = null;
            for (String key : List.of("intValue", "floatValue", "doubleValue", "longValue", "stringValue", "classValue"))
                if (value((AnnotationNode) constant, key) != null) wanted = value((AnnotationNode) constant, key);
            Object literal = wanted;
            if (literal != null && matched.stream().noneMatch(m -> hasLiteral(m, literal)))
                return "no constant " + literal + " in " + matched.getFirst().name;
        }
        return null;
    }

    /** The member an accessor or invoker names: its value, else its method name without the prefix. */
    private static String accessed(MethodNode method, Object value, String prefixes) {
        if (value != null && !value.toString().isEmpty()) return value.toString();
        var match = Pattern.compile("^(?:" + prefixes + ")([A-Z])(.*)$").matcher(method.name);
        return match.matches() ? match.group(1).toLowerCase() + match.group(2) : null;
    }

    private boolean inHierarchy(ClassNode type, String name, String desc) {
        for (ClassNode at = type; at != null; ) {
            if (at.methods.stream().anyMatch(m -> m.name.equals(name) && m.desc.equals(desc))) return true;
            for (String itf : at.interfaces) {
                byte[] bytes = loader.classBytes(itf.replace('/', '.'));
                if (bytes != null && inHierarchy(node(bytes), name, desc)) return true;
            }
            byte[] bytes = at.superName == null ? null : loader.classBytes(at.superName.replace('/', '.'));
            at = bytes == null ? null : node(bytes);
        }
        return false;
    }

    private static boolean references(MethodNode method, String anchor, String reference) {
        int semicolon = reference.indexOf(';');
        String owner = reference.startsWith("L") && semicolon > 0 ? reference.substring(1, semicolon) : null;
        String member = semicolon > 0 ? reference.substring(semicolon + 1) : reference;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode call && anchor.startsWith("INVOKE")) {
                if ((owner == null || owner.equals(call.owner)) && member.equals(call.name + call.desc)) return true;
                if (member.indexOf('(') < 0 && member.equals(call.name)) return true;
            } else if (insn instanceof FieldInsnNode field && anchor.equals("FIELD")) {
                if ((owner == null || owner.equals(field.owner)) && (member.equals(field.name + ":" + field.desc) || member.equals(field.name))) return true;
            } else if (insn instanceof TypeInsnNode type && anchor.equals("NEW") && insn.getOpcode() == Opcodes.NEW) {
                String wanted = owner != null ? owner : reference.replace('.', '/');
                if (wanted.equals(type.desc)) return true;
            } else if (!anchor.startsWith("INVOKE") && !anchor.equals("FIELD") && !anchor.equals("NEW")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLiteral(MethodNode method, Object wanted) {
        for (AbstractInsnNode insn : method.instructions) {
            Object literal = null;
            if (insn instanceof LdcInsnNode ldc) literal = ldc.cst;
            else if (insn instanceof IntInsnNode ints) literal = ints.operand;
            else if (insn.getOpcode() >= Opcodes.ICONST_M1 && insn.getOpcode() <= Opcodes.ICONST_5) literal = insn.getOpcode() - Opcodes.ICONST_0;
            else if (insn.getOpcode() >= Opcodes.FCONST_0 && insn.getOpcode() <= Opcodes.FCONST_2) literal = (float) (insn.getOpcode() - Opcodes.FCONST_0);
            else if (insn.getOpcode() == Opcodes.DCONST_0 || insn.getOpcode() == Opcodes.DCONST_1) literal = (double) (insn.getOpcode() - Opcodes.DCONST_0);
            else if (insn.getOpcode() == Opcodes.LCONST_0 || insn.getOpcode() == Opcodes.LCONST_1) literal = (long) (insn.getOpcode() - Opcodes.LCONST_0);
            if (wanted.equals(literal)) return true;
        }
        return false;
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private static List<AnnotationNode> all(List<AnnotationNode> a, List<AnnotationNode> b) {
        List<AnnotationNode> all = new ArrayList<>();
        if (a != null) all.addAll(a);
        if (b != null) all.addAll(b);
        return all;
    }

    private static AnnotationNode annotation(List<AnnotationNode> a, List<AnnotationNode> b, String suffix) {
        for (AnnotationNode node : all(a, b)) if (node.desc.endsWith(suffix)) return node;
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        if (annotation.values != null)
            for (int i = 0; i < annotation.values.size(); i += 2)
                if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        return null;
    }

    private static List<?> list(Object value) {
        return value instanceof List<?> list ? list : value == null ? List.of() : List.of(value);
    }
}
