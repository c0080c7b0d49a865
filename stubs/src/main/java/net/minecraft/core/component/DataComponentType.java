// Stand-in for Minecraft's DataComponentType: the typed key of one item data component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** How the component is saved; null for a component that is not saved. */
    default com.mojang.serialization.Codec<T> codec() {
        return null;
    }

    final class Builder<T> {
        private com.mojang.serialization.Codec<T> codec;

        public Builder<T> persistent(com.mojang.serialization.Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            com.mojang.serialization.Codec<T> saved = codec;
            return new DataComponentType<>() {
                @Override public com.mojang.serialization.Codec<T> codec() { return saved; }
                @Override public String toString() {
                    var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return id == null ? "unregistered component" : id.toString();
                }
            };
        }
    }
}
