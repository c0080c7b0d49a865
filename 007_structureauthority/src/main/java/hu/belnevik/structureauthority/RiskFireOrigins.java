/*
 * Keeps a capped set of block positions, each keyed by dimension and packed position, as per-world
 * saved data, and answers membership queries against it. A server's store is loaded lazily on
 * first use. Any existing data file is first parsed and validated through the codec, and only then
 * is the data storage's instance cached in a weak map keyed by the server. Marking flushes the
 * change to disk at once, removal only touches a store that is already loaded, and clearing drops
 * the cache so the next access validates and loads again.
 */
package hu.belnevik.structureauthority;

import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

public final class RiskFireOrigins {
    /**
     * Cap on stored entries, enforced both when decoding and in mark.
     */
    public static final int LIMIT=65_536;
    public static final class Store extends SavedData {
        final Set<String> cells=new LinkedHashSet<>();
        /**
         * Serialises the set as a string list under "fire_origins". Decoding goes through the
         * validating private constructor, so a bad list fails the parse instead of loading
         * partially.
         */
        public static final Codec<Store> CODEC=Codec.STRING.listOf().fieldOf("fire_origins").xmap(Store::new,s->List.copyOf(s.cells)).codec();
        /**
         * Rejects lists over LIMIT, entries with no '|' past index 0, an unparsable identifier
         * prefix or number suffix, and duplicates. The split uses lastIndexOf, so a colon inside
         * the dimension identifier stays in the prefix.
         */
        public Store(){}private Store(List<String> values){if(values.size()>LIMIT)throw new IllegalArgumentException("Too many risk fire origins");
            for(String value:values){int separator=value.lastIndexOf('|');if(separator<=0)throw new IllegalArgumentException("Invalid risk origin");
                Identifier.parse(value.substring(0,separator));Long.parseLong(value.substring(separator+1));if(!cells.add(value))throw new IllegalArgumentException("Duplicate risk origin");}}
        public int size(){return cells.size();}
    }
    public static final SavedDataType<Store> TYPE=new SavedDataType<>(Identifier.parse("structureauthority:abyssal_fire_origins"),Store::new,Store.CODEC,null);
    /**
     * Weak keys let a stopped server's store be garbage-collected without an explicit clear.
     */
    private static final Map<MinecraftServer,Store> LOADED=new WeakHashMap<>();
    // Entries are "<dimension>|<packed block position>"
    private static String key(ServerLevel level,BlockPos position){return level.dimension().identifier()+"|"+position.asLong();}
    // Validates any persisted file strictly before handing it to the data storage
    public static void load(MinecraftServer server){StructureAuthority.main(server);Path path=TYPE.id().withSuffix(".dat").resolveAgainst(server.getWorldPath(LevelResource.ROOT).resolve("data"));
        if(Files.exists(path))try{CompoundTag tag=NbtIo.readCompressed(path,NbtAccounter.unlimitedHeap());Store.CODEC.parse(NbtOps.INSTANCE,tag.getCompoundOrEmpty("data")).getOrThrow();}catch(Exception e){throw new IllegalStateException("Unknown persisted Abyssal fire provenance",e);}
        LOADED.put(server,server.getDataStorage().computeIfAbsent(TYPE));}
    /**
     * Falls back to a full load, including file validation, when this server has no cached store
     * yet.
     */
    private static Store store(ServerLevel level){MinecraftServer server=level.getServer();StructureAuthority.main(server);Store store=LOADED.get(server);if(store==null){load(server);store=LOADED.get(server);}return store;}
    public static boolean contains(ServerLevel level,BlockPos position){return store(level).cells.contains(key(level,position));}
    /**
     * Returns true when the position is already present or newly added, and false only when the
     * set is full. saveAndJoin writes dirty saved data synchronously, so the new entry is on disk
     * before returning.
     */
    public static boolean mark(ServerLevel level,BlockPos position){Store store=store(level);String value=key(level,position);if(store.cells.contains(value))return true;if(store.cells.size()>=LIMIT)return false;store.cells.add(value);store.setDirty();level.getServer().getDataStorage().saveAndJoin();return true;}
    /**
     * Never triggers a load. If no store is cached, the call does nothing, and a store is marked
     * dirty only when an entry was actually removed.
     */
    public static void removeIfLoaded(ServerLevel level,BlockPos position){StructureAuthority.main(level.getServer());Store store=LOADED.get(level.getServer());if(store!=null&&store.cells.remove(key(level,position)))store.setDirty();}
    /**
     * Only forgets the cached store. The next access goes through load again, which re-validates
     * the file on disk.
     */
    public static void clear(MinecraftServer server){StructureAuthority.main(server);LOADED.remove(server);}
    private RiskFireOrigins(){}
}
