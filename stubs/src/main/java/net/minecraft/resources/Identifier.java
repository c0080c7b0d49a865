// Stand-in for Minecraft's Identifier: a namespaced path "namespace:path".
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final com.mojang.serialization.Codec<Identifier> CODEC = com.mojang.serialization.Codec.STRING.comapFlatMap(
            text -> {
                Identifier id = tryParse(text);
                return id == null ? com.mojang.serialization.DataResult.error(() -> "Not a valid identifier: " + text)
                        : com.mojang.serialization.DataResult.success(id);
            }, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        // Bad characters raise IllegalArgumentException here, where Minecraft throws its own
        // identifier exception, a RuntimeException that is not an IllegalArgumentException, so
        // code catching the type, as tryParse does, relies on this stub's choice.
        if (!validNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!validPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String location) {
        int colon = location.indexOf(':');
        if (colon < 0) return new Identifier(DEFAULT_NAMESPACE, location);
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : location.substring(0, colon);
        return new Identifier(namespace, location.substring(colon + 1));
    }

    public static Identifier tryParse(String location) {
        try {
            return parse(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean validNamespace(String namespace) {
        if (namespace.isEmpty()) return false;
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public static boolean validPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public Identifier withPath(String newPath) {
        return new Identifier(namespace, newPath);
    }

    public Identifier withPrefix(String prefix) {
        return new Identifier(namespace, prefix + path);
    }

    /** namespace/path under the given folder, as data files are laid out. */
    public java.nio.file.Path resolveAgainst(java.nio.file.Path folder) {
        return folder.resolve(getNamespace()).resolve(getPath());
    }

    public Identifier withSuffix(String suffix) {
        return new Identifier(namespace, path + suffix);
    }

    public String toLanguageKey(String type) {
        return type + "." + namespace + "." + path.replace('/', '.');
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(Identifier other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, Identifier> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buffer, id) -> buffer.writeUtf(id.toString()), buffer -> parse(buffer.readUtf()));
}
