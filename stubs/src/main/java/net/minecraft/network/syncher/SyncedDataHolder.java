// Stand-in for Minecraft's SyncedDataHolder: an object that owns synced data and hears changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
