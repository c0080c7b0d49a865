// Stand-in for Minecraft's WrittenBookContent: the pages of a written book
package net.minecraft.world.item.component;

public record WrittenBookContent(net.minecraft.server.network.Filterable<String> title, String author, int generation, java.util.List<net.minecraft.server.network.Filterable<net.minecraft.network.chat.Component>> pages, boolean resolved) {
}
