/*
 * Registers a pack stored inside a mod's file with the pack finder event, only for the matching
 * pack type. The identifier's namespace names the owning mod, and its path names the folder inside
 * that mod's file. The folder is resolved when add runs, and the Pack is built later, when the
 * repository source is called.
 */
package dev.torretec.forgeweave.forge;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public final class PortPacks {
	public static void add(AddPackFindersEvent event, Identifier path, PackType type, Component title,
			PackSource source, boolean required, Pack.Position position) {
		// The event fires once for each pack type, and other types are skipped so the pack is only
		// listed where it belongs.
		if (event.getPackType() != type) return;
		IModFileInfo file = ModList.getModFileById(path.getNamespace());
		if (file == null) throw new IllegalStateException("Missing pack owner: " + path);
		Path root = file.getFile().findResource(path.getPath());
		event.addRepositorySource(consumer -> {
			Pack pack = Pack.readMetaAndCreate(new PackLocationInfo(path.toString(), title, source, Optional.empty()),
					new PathPackResources.PathResourcesSupplier(root), type, new PackSelectionConfig(required, position, false));
			// A null result, such as when pack metadata cannot be read, is treated as an error
			// instead of being skipped.
			if (pack == null) throw new IllegalStateException("Invalid built-in pack: " + path);
			consumer.accept(pack);
		});
	}

	private PortPacks() {}
}
