// Stand-in for Minecraft's WrittenBookContent: the pages of a written book
package net.minecraft.world.item.component;

public record WrittenBookContent(net.minecraft.server.network.Filterable<String> title, String author, int generation, java.util.List<net.minecraft.server.network.Filterable<net.minecraft.network.chat.Component>> pages, boolean resolved) {
    /**
     * Title length and generation are not checked here, unlike the game's codec, which caps the
     * title at 32 characters and generation at 0 to 3.
     */
    public static final com.mojang.serialization.Codec<WrittenBookContent> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(book -> book.group(
            net.minecraft.server.network.Filterable.codec(com.mojang.serialization.Codec.STRING).fieldOf("title").forGetter(WrittenBookContent::title),
            com.mojang.serialization.Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            com.mojang.serialization.Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            net.minecraft.server.network.Filterable.codec(net.minecraft.network.chat.ComponentSerialization.CODEC).listOf().optionalFieldOf("pages", java.util.List.of()).forGetter(WrittenBookContent::pages),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)).apply(book, WrittenBookContent::new));
}
