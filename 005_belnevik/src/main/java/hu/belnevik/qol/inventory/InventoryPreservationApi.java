/*
 * Static entry points for other code: register container layouts, subscribe to item-tree loads,
 * toggle the sort key and textbox flags, compare items and ask for a sort. Item work borrows a
 * NativeContext from LegacyClient and runs inside its bind() scope. Listeners sit in a
 * copy-on-write list, so treeLoaded can walk it while listeners are added or removed.
 */
package hu.belnevik.qol.inventory;

import hu.belnevik.qol.inventory.client.LegacyClient;
import hu.belnevik.qol.inventory.client.NativeContext;
import hu.belnevik.qol.inventory.core.ContainerLayouts;
import hu.belnevik.qol.inventory.core.ContainerSection;
import hu.belnevik.qol.inventory.core.IItemTree;
import hu.belnevik.qol.inventory.core.IItemTreeListener;
import hu.belnevik.qol.inventory.core.InvTweaks;
import hu.belnevik.qol.inventory.core.InvTweaksHandlerSorting;
import hu.belnevik.qol.inventory.core.SortingMethod;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class InventoryPreservationApi {
  private static final List<IItemTreeListener> TREE_LISTENERS=new CopyOnWriteArrayList<>();
  
  /**
   * The layout is keyed by the menu class's binary name from getName().
   */
  public static void registerContainer(Class<? extends AbstractContainerMenu> container,
      ContainerLayouts.Definition layout){ContainerLayouts.register(container.getName(),layout);}
  
  /**
   * The listener is stored first. If a config is already loaded it is also called at once with the
   * current tree. Otherwise its first call comes from treeLoaded on the next load. When the
   * immediate call throws, the listener is still registered.
   */
  public static void addOnLoadListener(IItemTreeListener listener){
    TREE_LISTENERS.add(Objects.requireNonNull(listener));
    if(LegacyClient.ready()){
      Minecraft minecraft=Minecraft.getInstance();
      if(!minecraft.isSameThread())throw new IllegalStateException("Client main thread required");
      // The listener runs inside a bound context for the player's open menu. Any checked failure
      // is rethrown as IllegalStateException.
      try(AutoCloseable scope=LegacyClient.context(minecraft.player.containerMenu).bind()){
        listener.onTreeLoaded(LegacyClient.config().getTree());
      }catch(Exception exception){throw new IllegalStateException(exception);}
    }
  }
  
  public static boolean removeOnLoadListener(IItemTreeListener listener){
    return TREE_LISTENERS.remove(listener);
  }
  
  /**
   * Called by LegacyClient after each config load or reload, inside the new context's bind scope.
   */
  public static void treeLoaded(IItemTree tree){
    for(IItemTreeListener listener:TREE_LISTENERS)listener.onTreeLoaded(tree);
  }
  
  /**
   * Both flags are volatile fields that LegacyClient reads every tick, so setting them from
   * another thread is seen there.
   */
  public static void setSortKeyEnabled(boolean enabled){LegacyClient.sortKeyEnabled=enabled;}
  public static void setTextboxMode(boolean enabled){LegacyClient.textboxMode=enabled;}
  
  /**
   * Needs the client thread and a player. Both stacks are wrapped by the current catalog before
   * comparison, and any failure, including a missing world, comes back as IllegalStateException.
   */
  public static int compareItems(ItemStack first,ItemStack second){
    Minecraft minecraft=Minecraft.getInstance();
    if(!minecraft.isSameThread()||minecraft.player==null)throw new IllegalStateException("Client inventory context required");
    try{
      NativeContext context=LegacyClient.context(minecraft.player.containerMenu);
      try(AutoCloseable ignored=context.bind()){
        return InvTweaks.getInstance().compareItems(context.catalog.wrap(first),context.catalog.wrap(second));
      }
    }catch(Exception exception){throw new IllegalStateException(exception);}
  }
  
  /**
   * Queued with execute, so it returns before sorting happens. Errors go to LegacyClient.failure
   * instead of the caller, and the row size comes from the open container.
   */
  public static void sort(ContainerSection section,SortingMethod method){
    Minecraft minecraft=Minecraft.getInstance();
    minecraft.execute(() -> {
      try{
        NativeContext context=LegacyClient.context(minecraft.player.containerMenu);
        try(AutoCloseable ignored=context.bind()){
          new InvTweaksHandlerSorting(context,context.config(),section,method,context.container.rowSize).sort();
        }
      }catch(Exception exception){LegacyClient.failure(exception);}
    });
  }
  
  private InventoryPreservationApi() {}
}
