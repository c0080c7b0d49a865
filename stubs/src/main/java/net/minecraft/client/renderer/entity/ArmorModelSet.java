// Stand-in for Minecraft's ArmorModelSet: one value per armour piece (head, chest, legs, feet).
package net.minecraft.client.renderer.entity;

public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
    public <U> ArmorModelSet<U> map(java.util.function.Function<? super T, ? extends U> mapper) {
        return new ArmorModelSet<>(mapper.apply(head), mapper.apply(chest), mapper.apply(legs), mapper.apply(feet));
    }

    public static <M> ArmorModelSet<M> bake(ArmorModelSet<net.minecraft.client.model.geom.ModelLayerLocation> layers,
            net.minecraft.client.model.geom.EntityModelSet models, java.util.function.Function<net.minecraft.client.model.geom.ModelPart, M> factory) {
        return layers.map(layer -> factory.apply(models.bakeLayer(layer)));
    }
}
