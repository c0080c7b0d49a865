/*
 * Decides whether a world counts as freshly created and keeps a history file at the world root
 * mapping each dimension to a scope string. When a level access is observed, its directory is
 * scanned and recorded as clean or not. preflight consumes that observation once per server into
 * FRESH. accept creates the file or adds new dimensions only for fresh worlds, allows listed scope
 * changes as recorded migrations, and taints the file for any other change, after which accept
 * always returns false.
 */
package hu.belnevik.structureauthority;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hu.belnevik.structureauthority.mixin.ServerStorageAccess;

import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public final class WorldHistory {
    private static final Map<MinecraftServer,Boolean> FRESH=Collections.synchronizedMap(new WeakHashMap<>());
    private record Observation(Path root,boolean clean){}
    private static final Map<LevelStorageSource.LevelStorageAccess,Observation> OBSERVED=Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Stores the resolved real path with the scan result. Any failure drops the observation, so
     * eligible later returns false.
     */
    public static void observedAccess(LevelStorageSource.LevelStorageAccess access){try{Path root=access.getLevelDirectory().path().toRealPath();OBSERVED.put(access,new Observation(root,cleanPayload(root,false)));}catch(Exception ignored){OBSERVED.remove(access);}}
    // A world is clean when it holds no prior history, backups, region files or player/data folders; strict mode tolerates only a top-level level.dat
    private static boolean cleanPayload(Path root,boolean strict)throws Exception{if(Files.exists(root.resolve("structure-authority-history.json"))||Files.exists(root.resolve("level.dat_old"))||(!strict&&Files.exists(root.resolve("level.dat"))))return false;try(Stream<Path> files=Files.walk(root)){return files.filter(Files::isRegularFile).noneMatch(path->{Path relative=root.relativize(path);String first=relative.getName(0).toString();String name=path.getFileName().toString();return name.endsWith(".mca")||name.endsWith(".mcr")||name.endsWith(".mcc")||name.startsWith("level.dat")&&(!strict||relative.getNameCount()!=1||!name.equals("level.dat"))||Set.of("data","playerdata","players","stats","advancements","generated").contains(first);});}}
    /**
     * With consume set, removal happens under the map's lock, so only one caller can get true. The
     * root must still resolve to the same real path and pass a strict rescan.
     */
    static boolean eligible(LevelStorageSource.LevelStorageAccess access,boolean consume){Observation observation;synchronized(OBSERVED){observation=consume?OBSERVED.remove(access):OBSERVED.get(access);}if(observation==null||!observation.clean)return false;try{return observation.root.equals(access.getLevelDirectory().path().toRealPath())&&cleanPayload(observation.root,true);}catch(Exception ignored){return false;}}
    private static Path file(MinecraftServer server){return server.getWorldPath(LevelResource.ROOT).resolve("structure-authority-history.json");}
    /**
     * Must run before accept. Otherwise FRESH holds no entry, and accept never creates a file or
     * adds a dimension.
     */
    public static void preflight(MinecraftServer server){LevelStorageSource.LevelStorageAccess access=((ServerStorageAccess)server).authorityStorage();FRESH.put(server,eligible(access,true));}
    static boolean accept(MinecraftServer server,ServerLevel level,String scope){return accept(server,level,scope,Set.of());}
    /**
     * Refuses when the schema is not 1 or the file is tainted. A matching scope returns true. A
     * differing old scope listed in allowedChanges is appended to reviewed_migrations and
     * replaced. Any other change taints the file. Every exception, including malformed JSON,
     * yields false.
     */
    static boolean accept(MinecraftServer server,ServerLevel level,String scope,Set<String>allowedChanges){try{Path path=file(server);JsonObject root;if(Files.exists(path)){root=JsonParser.parseString(Files.readString(path)).getAsJsonObject();}else{if(!Boolean.TRUE.equals(FRESH.get(server)))return false;root=new JsonObject();root.addProperty("schema",1);root.addProperty("tainted",false);root.add("scopes",new JsonObject());}if(root.get("schema").getAsInt()!=1||root.get("tainted").getAsBoolean())return false;String dimension=level.dimension().identifier().toString();JsonObject scopes=root.getAsJsonObject("scopes");if(scopes.has(dimension)){if(scopes.get(dimension).getAsString().equals(scope))return true;String oldScope=scopes.get(dimension).getAsString();if(allowedChanges.contains(oldScope)){JsonArray reviewed=root.has("reviewed_migrations")?root.getAsJsonArray("reviewed_migrations"):new JsonArray();JsonObject migration=new JsonObject();migration.addProperty("dimension",dimension);migration.addProperty("from",oldScope);migration.addProperty("to",scope);migration.addProperty("release","0.11.18-preview");reviewed.add(migration);root.add("reviewed_migrations",reviewed);scopes.addProperty(dimension,scope);atomic(path,root);return true;}taintReload(server,"Historical scope changed for "+dimension);return false;}if(!Boolean.TRUE.equals(FRESH.get(server)))return false;scopes.addProperty(dimension,scope);atomic(path,root);return true;}catch(Exception ignored){return false;}}
    public static void taint(MinecraftServer server,String reason){StructureAuthority.main(server);taintReload(server,reason);}
    /**
     * Replaces the whole file with an empty tainted record that carries the reason, discarding all
     * scopes. A failed write throws, so the caller cannot carry on as if the taint had been
     * stored.
     */
    public static synchronized void taintReload(MinecraftServer server,String reason){StructureAuthority.invalidate();try{JsonObject root=new JsonObject();root.addProperty("schema",1);root.addProperty("tainted",true);root.addProperty("reason",reason);root.add("scopes",new JsonObject());atomic(file(server),root);}catch(Exception e){throw new IllegalStateException("Cannot persist unknown structure history; manual placement aborted",e);}}
    // Writes through a synced temporary file, swaps it in atomically and reads it back
    private static void atomic(Path target,JsonObject root)throws Exception{Files.createDirectories(target.getParent());Path temporary=target.resolveSibling(target.getFileName()+".tmp");try(FileChannel channel=FileChannel.open(temporary,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE)){channel.write(StandardCharsets.UTF_8.encode(new GsonBuilder().setPrettyPrinting().create().toJson(root)+"\n"));channel.force(true);}Files.move(temporary,target,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);if(!Files.readString(target).contains("\"schema\""))throw new IllegalStateException("History readback failed");}
    private WorldHistory(){}
}
