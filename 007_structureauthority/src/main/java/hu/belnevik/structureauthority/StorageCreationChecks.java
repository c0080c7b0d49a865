/*
 * Builds several world folders under a fresh random qa/ directory and records, per named check,
 * whether WorldHistory's eligibility verdict matched the expected outcome. Each scenario opens a
 * level access on a prepared folder, so every verdict depends on the observation recorded for that
 * access when it is created. Results keep insertion order in the returned map.
 */
package hu.belnevik.structureauthority;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public final class StorageCreationChecks {
    public static Map<String,Boolean> run(MinecraftServer server)throws Exception{
        LinkedHashMap<String,Boolean>result=new LinkedHashMap<>();Path root=Path.of("qa/storage-creation-"+UUID.randomUUID());LevelStorageSource source=LevelStorageSource.createDefault(root);
        // For a brand-new folder, eligibility must hold both before and after the first level.dat
        // save. A consuming call succeeds once and removes the observation, so the second
        // consuming call must return false.
        try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("new-single-player")){result.put("native_access_constructor_observed_without_properties",WorldHistory.eligible(access,false));access.saveDataTag(server.getWorldData(),null);result.put("native_initial_level_dat_saved",Files.exists(access.getLevelPath(LevelResource.LEVEL_DATA_FILE)));result.put("initial_save_does_not_erase_native_creation_evidence",WorldHistory.eligible(access,false));result.put("native_creation_token_consumed_once",WorldHistory.eligible(access,true)&&!WorldHistory.eligible(access,true));}
        // Reopening the same folder sees level.dat at observation time, which the non-strict scan
        // rejects.
        try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("new-single-player")){result.put("old_level_dat_not_enrolled_on_reopen",!WorldHistory.eligible(access,false));}
        // An all-zero .mca file is enough to fail, because cleanPayload judges region files by
        // name, not content.
        Path regions=root.resolve("old-regions/region");Files.createDirectories(regions);Files.write(regions.resolve("r.0.0.mca"),new byte[8192]);
        try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("old-regions")){result.put("orphaned_historical_region_refused",!WorldHistory.eligible(access,false));}
        // The .mcr and .mcc extensions each get their own folder and result key, such as
        // "historical_mcr_payload_refused".
        for(String suffix:List.of("mcr","mcc")){Path path=root.resolve("old-"+suffix+"/region");Files.createDirectories(path);Files.write(path.resolve("r.0.0."+suffix),new byte[]{1});
            try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("old-"+suffix)){result.put("historical_"+suffix+"_payload_refused",!WorldHistory.eligible(access,false));}}
        // A lone level.dat_old with no level.dat must still be refused.
        Path backup=root.resolve("old-backup");Files.createDirectories(backup);Files.write(backup.resolve("level.dat_old"),new byte[]{1});
        try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("old-backup")){result.put("old_backup_without_level_dat_refused",!WorldHistory.eligible(access,false));}
        // The folder is clean when observed, and a file is written under data afterwards. The
        // strict rescan inside eligible then finds the data folder and refuses.
        try(LevelStorageSource.LevelStorageAccess access=source.validateAndCreateAccess("payload-after-open")){Path data=access.getLevelPath(LevelResource.DATA);Files.createDirectories(data);Files.writeString(data.resolve("old-reservations.dat"),"historical");result.put("history_imported_after_observation_refused",!WorldHistory.eligible(access,true));}
        return result;}
    private StorageCreationChecks(){}
}
