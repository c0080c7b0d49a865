/*
 * Drives client-side sorting, auto-refill, pickup handling, click shortcuts and ruleset switching
 * from Forge tick, screen-init and mouse events. Static fields hold the loaded config and catalog;
 * ensure() rebuilds them when the world object changes or a watched file's modification time
 * changes. They also hold per-tick tracking of the held item, selected slot, hotbar emptiness and
 * sort-key state. Every action gets a NativeContext from context() and does its handler work
 * inside that context's bind() scope. Exceptions are routed to failure(), which records, logs and
 * shows an overlay message.
 */
package hu.belnevik.qol.inventory.client;

import com.mojang.blaze3d.platform.InputConstants;

import hu.belnevik.qol.inventory.InventoryPreservationApi;
import hu.belnevik.qol.inventory.core.ConfigRecovery;
import hu.belnevik.qol.inventory.core.ContainerLayouts;
import hu.belnevik.qol.inventory.core.ContainerSection;
import hu.belnevik.qol.inventory.core.InvTweaksConfig;
import hu.belnevik.qol.inventory.core.InvTweaksHandlerAutoRefill;
import hu.belnevik.qol.inventory.core.InvTweaksHandlerShortcuts;
import hu.belnevik.qol.inventory.core.InvTweaksHandlerSorting;
import hu.belnevik.qol.inventory.core.LegacyInput;
import hu.belnevik.qol.inventory.core.LegacyStack;
import hu.belnevik.qol.inventory.core.PickupPolicy;
import hu.belnevik.qol.inventory.core.RefillTrigger;
import hu.belnevik.qol.inventory.core.SortInputPolicy;
import hu.belnevik.qol.inventory.core.SortingMethod;
import hu.belnevik.qol.inventory.mixin.ContainerScreenAccess;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.anti_ad.mc.ipnext.config.Hotkeys;

public final class LegacyClient {
  /**
   * All working files are copied into and read from here. Both stamp() and ensure() look only in
   * this folder.
   */
  public static final Path DIRECTORY=FMLPaths.CONFIGDIR.get().resolve("qol-inventory-preservation");
  /**
   * Config and catalog are set together, so ready() is true only after a full successful load.
   */
  private static InvTweaksConfig config;
  private static NativeCatalog catalog;
  /**
   * Compared by identity with the client level, so joining another world forces a reload.
   */
  private static Object level;
  private static long stamp;
  /**
   * Shared with every NativeContext, which may queue work. tick runs a snapshot and clears the
   * list.
   */
  private static final List<Runnable> tasks=new ArrayList<>();
  /**
   * Main-hand item from the previous tick, compared against the current one to decide on
   * auto-refill.
   */
  private static LegacyStack stored=LegacyStack.EMPTY;
  /**
   * -1 means nothing is known yet, so the first tick after a reset sees a slot change. playerTick
   * lets tick work once per player tick.
   */
  private static int selected=-1,lastRule=-1,playerTick=-1;
  public static volatile boolean sortKeyEnabled=true,textboxMode;
  public static String lastError="";
  /**
   * Hotbar emptiness as of the previous tick, given to PickupPolicy.
   */
  private static final boolean[] hotbarEmpty=new boolean[9];
  /**
   * Ticks left to retry pickup handling, set by notePickup and counted down in tick.
   */
  private static int pickupPending;
  /**
   * Whether the sort key was down last tick, so a held key sorts only on its press.
   */
  private static boolean sortHeld;
  private static final SortInputPolicy inputPolicy=new SortInputPolicy();
  
  public static void register(){
    TickEvent.ClientTickEvent.Post.BUS.addListener(event -> tick());
    ScreenEvent.Init.Post.BUS.addListener(LegacyClient::screenInit);
    ScreenEvent.MouseButtonPressed.Pre.BUS.addListener(LegacyClient::mouse);
  }
  
  public static void prepare() throws Exception{ensure();}
  public static boolean ready(){return config!=null&&catalog!=null;}
  public static InvTweaksConfig config(){return config;}
  public static NativeCatalog catalog(){return catalog;}
  
  /**
   * Folds each present file's modification time as result*31+millis. With two files at times A and
   * B the result is A*31+B; missing files are skipped and none at all gives 0. ensure compares
   * this value to notice edits.
   */
  private static long stamp() throws Exception{
    long result=0;
    for(String name:List.of("InvTweaks.cfg","InvTweaksTree.txt","InvTweaksRules.txt","LegacyOreTags.properties",
        "LegacyEnchantIds.properties","InvTweaksCompatibility.xml")){
      Path path=DIRECTORY.resolve(name);
      if(Files.exists(path))result=result*31+Files.getLastModifiedTime(path).toMillis();
    }
    return result;
  }
  
  private static void ensure() throws Exception{
    Minecraft minecraft=Minecraft.getInstance();
    // Without a player or level it returns quietly, leaving any earlier state as it is.
    if(minecraft.player==null||minecraft.level==null)return;
    // Skips the rebuild while the same world is loaded and no watched file has a new time.
    if(ready()&&level==minecraft.level&&stamp==stamp())return;
    Files.createDirectories(DIRECTORY);
    // Missing files come from the config folder first, or else from the bundled resource.
    // requireNonNull fails the load when that resource is absent, and existing files are never
    // overwritten.
    for(String name:List.of("InvTweaks.cfg","InvTweaksTree.txt","InvTweaksRules.txt")){
      Path target=DIRECTORY.resolve(name);
      if(Files.exists(target))continue;
      Path local=FMLPaths.CONFIGDIR.get().resolve(name);
      if(Files.exists(local))Files.copy(local,target);
      else try(InputStream input=Objects.requireNonNull(LegacyClient.class.getResourceAsStream("/legacy/"+name))){
        Files.copy(input,target);
      }
    }
    // The compatibility file has no bundled copy, so it exists only if the user already had one in
    // the config folder.
    Path policy=DIRECTORY.resolve("InvTweaksCompatibility.xml");
    Path localPolicy=FMLPaths.CONFIGDIR.get().resolve("InvTweaksCompatibility.xml");
    if(!Files.exists(policy)&&Files.exists(localPolicy))Files.copy(localPolicy,policy);
    // Bundled contents are handed to ConfigRecovery as the fallback to use when the user's files
    // cannot be loaded.
    LinkedHashMap<String,byte[]> defaults=new LinkedHashMap<>();
    for(String name:List.of("InvTweaks.cfg","InvTweaksTree.txt","InvTweaksRules.txt"))
      try(InputStream input=Objects.requireNonNull(LegacyClient.class.getResourceAsStream("/legacy/"+name))){
        defaults.put(name,input.readAllBytes());
      }
    record Loaded(InvTweaksConfig config,NativeCatalog catalog,NativeContext context){}
    // The supplier builds entirely new objects, so static state changes only after a load
    // succeeds. The Result carries the value, whether recovery happened, and where the old files
    // were backed up.
    ConfigRecovery.Result loaded=ConfigRecovery.load(DIRECTORY,() -> {
      ContainerLayouts.load(DIRECTORY.resolve("InvTweaksCompatibility.xml"));
      InvTweaksConfig freshConfig=new InvTweaksConfig();
      NativeCatalog freshCatalog=new NativeCatalog(minecraft,DIRECTORY);
      NativeContext freshContext=new NativeContext(minecraft,minecraft.player.containerMenu,freshCatalog,freshConfig,tasks);
      // The config loads inside the fresh context's scope. The previous ruleset name is then
      // reselected so a reload keeps the user's choice.
      try(AutoCloseable ignored=freshContext.bind()){
        freshConfig.load(DIRECTORY);
        if(config!=null)freshConfig.selectName(config.getCurrentRulesetName());
      }
      return new Loaded(freshConfig,freshCatalog,freshContext);
    },defaults);
    Loaded next=(Loaded)loaded.value();
    // Applied before the fields are replaced, so an exception here leaves the old config in use.
    applyIpnPolicy(next.config());
    config=next.config();
    catalog=next.catalog();
    level=minecraft.level;
    stamp=stamp();
    // Queued tasks and held-item tracking belong to the old state. They are dropped so the next
    // tick starts tracking afresh.
    tasks.clear();
    stored=LegacyStack.EMPTY;
    selected=-1;
    // Listeners are notified under the new context so they see the new tree and catalog.
    try(AutoCloseable ignored=next.context().bind()){InventoryPreservationApi.treeLoaded(config.getTree());}
    // A recovery message replaces the normal loaded message. Invalid keywords are reported in
    // either case.
    if(loaded.recovered())minecraft.player.sendOverlayMessage(Component.literal("Inventory settings recovered. Your previous files are saved in "+loaded.backup()));
    else if(config.enabled("enableConfigLoadedMesssage"))minecraft.player.sendOverlayMessage(Component.translatable("invtweaks.loadconfig.done"));
    if(!config.invalidKeywords.isEmpty())
      minecraft.player.sendOverlayMessage(Component.translatable("invtweaks.loadconfig.invalidkeywords").append(": "+String.join(", ",config.invalidKeywords)));
  }
  
  /**
   * Reaches the other inventory mod's settings by reflection: class by name, static INSTANCE,
   * getter "get"+field, then the first setValue(boolean). A missing class or method throws and
   * makes ensure fail.
   */
  private static void setIpn(String groupName,String fieldName,boolean value) throws Exception{
    Class<?> group=Class.forName("org.anti_ad.mc.ipnext.config."+groupName);
    Object instance=group.getField("INSTANCE").get(null);
    Object setting=group.getMethod("get"+fieldName).invoke(instance);
    Method set=Arrays.stream(setting.getClass().getMethods())
        .filter(method -> method.getName().equals("setValue")&&method.getParameterCount()==1&&method.getParameterTypes()[0]==boolean.class)
        .findFirst().orElseThrow();
    set.invoke(setting,value);
  }
  
  /**
   * Keeps sorting on, turns off the overlapping features, ties the three sort buttons to
   * showChestButtons, and always hides the move-all button.
   */
  private static void applyIpnPolicy(InvTweaksConfig config) throws Exception{
    setIpn("Features","ENABLE_SORTING_AND_MOVING",true);
    for(String field:List.of("ENABLE_AUTO_REFILL","ENABLE_LOCK_SLOTS","ENABLE_PROFILES","ITEM_SCROLLING","VILLAGER_TRADING_ENABLE","HIGHLIGHT_FOUSED_ITEMS"))setIpn("Features",field,false);
    for(String field:List.of("SHOW_REGULAR_SORT_BUTTON","SHOW_SORT_IN_COLUMNS_BUTTON","SHOW_SORT_IN_ROWS_BUTTON"))
      setIpn("GuiSettings",field,config.enabled("showChestButtons"));
    setIpn("GuiSettings","SHOW_MOVE_ALL_BUTTON",false);
  }
  
  /**
   * Loads or refreshes state first and throws when there is no world. Each call returns a new
   * context over the shared catalog, config and task list.
   */
  public static NativeContext context(AbstractContainerMenu menu) throws Exception{
    ensure();
    if(!ready())throw new IllegalStateException("No client world");
    return new NativeContext(Minecraft.getInstance(),menu,catalog,config,tasks);
  }
  
  /**
   * Always returns true, whether it sorted, skipped or failed. It skips when the menu isn't the
   * player's current one, when the sort key is off or in textbox mode, when a non-container screen
   * is open, and when an edit box has focus.
   */
  public static boolean sort(AbstractContainerMenu menu,SortingMethod method,boolean middle,boolean hotbar){
    Minecraft minecraft=Minecraft.getInstance();
    try{
      if(minecraft.player==null||minecraft.player.containerMenu!=menu||!sortKeyEnabled||textboxMode)return true;
      if(minecraft.gui.screen()!=null&&!(minecraft.gui.screen() instanceof AbstractContainerScreen))return true;
      if(minecraft.gui.screen() instanceof AbstractContainerScreen screen&&screen.getFocused() instanceof EditBox field&&field.isFocused())return true;
      NativeContext context=context(menu);
      try(AutoCloseable ignored=context.bind()){
         // CHEST is chosen only for a middle click outside the player inventory when the menu has
         // a chest section. The inventory section always sorts with SortingMethod.INVENTORY
         // whatever method was passed; for example, a middle click with hotbar true sorts the
         // inventory.
         ContainerSection section=middle&&!hotbar&&context.container.hasSection(ContainerSection.CHEST)?
            ContainerSection.CHEST:ContainerSection.INVENTORY;
        if(!context.container.hasSection(section))return true;
        new InvTweaksHandlerSorting(context,config,section,section==ContainerSection.INVENTORY?
            SortingMethod.INVENTORY:method,context.container.rowSize).sort();
        if(config.enabled("enableSounds"))context.playSound(false);
      }
      return true;
    }catch(Exception exception){failure(exception);return true;}
  }
  
  /**
   * Spreads items evenly over the crafting grid, using row size 2 for the player's own menu and 3
   * otherwise. Menus without a crafting-input section are left alone.
   */
  public static void evenCrafting(AbstractContainerMenu menu){
    try{
      NativeContext context=context(menu);
      try(AutoCloseable ignored=context.bind()){
        if(context.manager().hasSection(ContainerSection.CRAFTING_IN))
          new InvTweaksHandlerSorting(context,config,ContainerSection.CRAFTING_IN,SortingMethod.EVEN_STACKS,
              menu instanceof InventoryMenu?2:3).sort();
      }
    }catch(Exception exception){failure(exception);}
  }
  
  private static void tick(){
    Minecraft minecraft=Minecraft.getInstance();
    // Without a world all state resets, so the next world starts with a full load.
    if(minecraft.player==null||minecraft.level==null){
      config=null;catalog=null;level=null;tasks.clear();stored=LegacyStack.EMPTY;selected=-1;sortHeld=false;playerTick=-1;return;
    }
    // Skips client ticks where the player's tickCount has not moved on, so the steps below run
    // once per player tick.
    if(playerTick==minecraft.player.tickCount)return;
    playerTick=minecraft.player.tickCount;
    try{
      ensure();
      NativeContext context=context(minecraft.player.containerMenu);
      try(AutoCloseable ignored=context.bind()){
        // Runs a snapshot, so tasks queued while running wait for the next tick.
        ArrayList<Runnable> due=new ArrayList<>(tasks);
        tasks.clear();
        for(Runnable task:due)task.run();
        LegacyStack current=catalog.wrap(minecraft.player.getMainHandItem());
        int slot=context.selected();
        // Textbox mode lasts only while some screen is open.
        if(minecraft.gui.screen()==null)textboxMode=false;
        if(RefillTrigger.shouldRefill(config,stored,current,catalog.wrap(minecraft.player.getOffhandItem()),
            selected!=slot,minecraft.gui.screen()!=null))
          new InvTweaksHandlerAutoRefill(context,config).autoRefillSlot(slot+27,stored.getItem().id,stored.getItemDamage());
        // Retries each tick until PickupPolicy reports it handled the pickup, or the countdown
        // from notePickup runs out. The pop-time flags mark hotbar items still animating from
        // pickup.
        if(pickupPending>0&&context.manager().hasSection(ContainerSection.INVENTORY)){
          boolean[] animated=new boolean[9];
          for(int index=0;index<9;index++)animated[index]=minecraft.player.getInventory().getItem(index).getPopTime()>0;
          if(PickupPolicy.handle(context.manager(),config,hotbarEmpty,animated))pickupPending=0;
          else pickupPending--;
        }
        // Updated after PickupPolicy runs, so the policy always compares against the previous
        // tick's emptiness.
        for(int index=0;index<9;index++)hotbarEmpty[index]=minecraft.player.getInventory().getItem(index).isEmpty();
        // switchRules runs before the sort check, so a sort key held with a digit switches
        // rulesets instead of sorting.
        stored=current.copy();selected=slot;boolean ruleDown=switchRules();
        boolean down=sortKeyDown();
        // Sorts only on the tick the key goes down, with no screen open.
        if(minecraft.gui.screen()==null&&down&&!sortHeld&&!ruleDown&&sortKeyEnabled&&!textboxMode)
          sort(minecraft.player.containerMenu,SortingMethod.INVENTORY,false,true);
        sortHeld=down;
      }
    }catch(Exception exception){failure(exception);}
  }
  
  private static boolean sameTypeDamage(LegacyStack first,LegacyStack second){
    return first.isEmpty()&&second.isEmpty()||(!first.isEmpty()&&!second.isEmpty()
        &&first.getItem().id.equals(second.getItem().id)&&first.getItemDamage()==second.getItemDamage());
  }
  
  /**
   * Starts a five-tick pickup window, but only when the pickup entity is the local player.
   */
  public static void notePickup(int entityId){
    LocalPlayer player=Minecraft.getInstance().player;
    if(player!=null&&player.getId()==entityId)pickupPending=5;
  }
  
  public static String sortKeyLabel(){return Hotkeys.INSTANCE.getSORT_INVENTORY().getMainKeybind().getDisplayText();}
  
  /**
   * True only when every key of the binding is down. An empty binding or a negative code counts as
   * not pressed.
   */
  private static boolean sortKeyDown(){
    var codes=Hotkeys.INSTANCE.getSORT_INVENTORY().getMainKeybind().getKeyCodes();
    if(codes.isEmpty())return false;
    for(Number code:codes)if(code.intValue()<0||!InputConstants.isKeyDown(code.intValue()))return false;
    return true;
  }
  
  /**
   * The combo counts only with a config loaded, the sort key enabled, no textbox mode, and either
   * no screen or a container screen without a focused edit box.
   */
  public static boolean switchRules(){
    Minecraft minecraft=Minecraft.getInstance();
    boolean gui=ready()&&sortKeyEnabled&&!textboxMode&&
        (minecraft.gui.screen()==null||(minecraft.gui.screen() instanceof AbstractContainerScreen screen&&!(screen.getFocused() instanceof EditBox)));
    boolean active=gui&&sortKeyDown();
    int number=-1;
    // The first of the nine index pairs with either key down picks ruleset index 0 to 8.
    if(active)for(int index=0;index<9;index++)if(InputConstants.isKeyDown(LegacyInput.KEY_1+index)||InputConstants.isKeyDown(LegacyInput.KEY_NUMPAD1+index)){number=index;break;}
    // inputPolicy turns the held state and time into a ruleset index, -2 to cycle to the next
    // ruleset, or another negative value for nothing to do.
    int rule=inputPolicy.rule(active,number,System.currentTimeMillis());
    if(rule>=0||rule==-2){
      String previous=config.getCurrentRulesetName();
      String name=rule==-2?config.switchConfig():config.switchConfig(rule);
      // The name is shown only when the ruleset really changed, and only a cycle also sorts the
      // inventory.
      if(name!=null&&!name.equals(previous)){
        minecraft.player.sendOverlayMessage(Component.literal(name));
        if(rule==-2)sort(minecraft.player.containerMenu,SortingMethod.INVENTORY,false,true);
      }
    }
    // True while a digit combo is held, which tick uses to suppress a plain sort.
    return active&&number>=0;
  }
  
  /**
   * Returns true once it has handled the click. Clicks outside any slot, and buttons other than
   * left, right and middle, are left to the game.
   */
  private static boolean mouse(ScreenEvent.MouseButtonPressed.Pre event){
    if(!(event.getScreen() instanceof AbstractContainerScreen screen))return false;
    try{
      ensure();
      NativeContext context=context(screen.getMenu());
      Slot slot=((ContainerScreenAccess)screen).legacy$slotAt(event.getMouseX(),event.getMouseY());
      if(slot==null)return false;
      int button=LegacyInput.nativeMouseButton(event.getInfo().button());
      if(button==2){
        if(!config.enabled("enableMiddleClick"))return false;
        // A middle click on the crafting grid evens it out; anywhere else it sorts.
        if(context.container.getSlotSection(slot.index)==ContainerSection.CRAFTING_IN){
          evenCrafting(screen.getMenu());return true;
        }else{
          // Any slot of the player's own inventory counts as hotbar here, which makes sort pick
          // the inventory section. Chest clicks take their method from inputPolicy, based on time
          // and row size.
          boolean hotbar=slot.container==Minecraft.getInstance().player.getInventory();
          sort(screen.getMenu(),hotbar?SortingMethod.DEFAULT:
              inputPolicy.chest(System.currentTimeMillis(),context.container.rowSize),true,hotbar);
          return true;
        }
      }
      if(button<0||button>1||!config.enabled("enableShortcuts"))return false;
      // The shortcut handler reads the button and hovered slot from the context, so they are set
      // before binding.
      context.mouseButton=button;
      context.hovered=slot.index;
      try(AutoCloseable ignored=context.bind()){
        InvTweaksHandlerShortcuts shortcuts=new InvTweaksHandlerShortcuts(context,config);
        shortcuts.loadShortcuts();
        shortcuts.updatePressedKeys();
        return shortcuts.handleShortcut();
      }
    }catch(Exception exception){failure(exception);return false;}
  }
  
  private static void screenInit(ScreenEvent.Init.Post event){
    if(!(event.getScreen() instanceof AbstractContainerScreen))return;
    // Adds a 44 by 18 button at the top-left corner of every container screen. It opens the
    // settings screen with the current screen as parent.
    event.addListener(Button.builder(Component.literal("Inv"),
        button -> Minecraft.getInstance().gui.setScreen(new LegacyConfigScreen(event.getScreen())))
        .tooltip(Tooltip.create(Component.translatable("invtweaks.button.settings.tooltip")))
        .bounds(2,2,44,18).build());
  }
  
  /**
   * Map.of rejects nulls, so the not-ready cases fall back to an empty map and an empty string.
   */
  public static Map<String,Object> diagnostics(){
    return Map.of("ready",ready(),"last_error",lastError,"catalog",ready()?catalog.diagnostics():Map.of(),
        "ruleset",ready()?config.getCurrentRulesetName():"","policy_directory",DIRECTORY.toString());
  }
  
  /**
   * Keeps the message for diagnostics, logs the full exception, and tells the player when one
   * exists.
   */
  public static void failure(Exception exception){
    lastError=exception.toString();
    System.getLogger("LegacyInventory").log(System.Logger.Level.ERROR,"Legacy inventory action failed",exception);
    Minecraft minecraft=Minecraft.getInstance();
    if(minecraft.player!=null)minecraft.player.sendOverlayMessage(Component.literal("Inventory action stopped. Check the inventory settings."));
  }
  
  private LegacyClient() {}
}
