/*
 * Client-side wiring for the four views of BagMenu. At client setup it registers one screen
 * subclass per view. Each screen draws its view from a texture chosen by the menu's view, and it
 * reads live values from the menu on every frame: cooldown, credit, costs, recycle state and the
 * preview item. The storage view's button sends a click back through the game mode. Two further
 * listeners clear SnapshotCache on logout and append EconomyPlayerInfo lines to item tooltips.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "lootbags", value = Dist.CLIENT)
public final class LootBagsClient {
    /**
     * Becomes true only after the queued registration work has run; volatile so a read from
     * another thread sees that write.
     */
    static volatile boolean screensRegistered;

    @SubscribeEvent public static void setup(FMLClientSetupEvent e) {
        // The work is queued through enqueueWork instead of running directly in the event handler,
        // so the shift supplier and the four screen factories are installed on the main thread.
        e.enqueueWork(() -> {
            BagText.shift=()->Minecraft.getInstance().hasShiftDown();
            MenuScreens.<BagMenu, BagScreen>register(LootBagsPort.MENU_TYPES.get(BagMenu.View.BAG).get(), BagScreen::new);
            MenuScreens.<BagMenu, OpenerScreen>register(LootBagsPort.MENU_TYPES.get(BagMenu.View.OPENER).get(), OpenerScreen::new);
            MenuScreens.<BagMenu, RecyclerScreen>register(LootBagsPort.MENU_TYPES.get(BagMenu.View.RECYCLER).get(), RecyclerScreen::new);
            MenuScreens.<BagMenu, StorageScreen>register(LootBagsPort.MENU_TYPES.get(BagMenu.View.STORAGE).get(), StorageScreen::new);
            screensRegistered = true;
            InteractionTrace.note("screens.registered", Map.of("count", 4));
        });
    }

    /** Container screen drawn from the original GUI spritesheet of its view. */
    public static class OriginalScreen extends AbstractContainerScreen<BagMenu> {
        private final Identifier texture;
        public OriginalScreen(BagMenu menu, Inventory inventory, Component title) {
            // Width is fixed at 176 and height comes from BagMenu.height for the view, so the
            // imageWidth and imageHeight used in the background blit match the screen's size.
            super(menu, inventory, title, 176, BagMenu.height(menu.view));
            // The switch covers every view with no default, so a new View constant will not
            // compile until it is given a texture file here.
            String file = switch (menu.view) { case OPENER -> "opener_gui";    case RECYCLER -> "recycler_gui";
                                             case STORAGE -> "storage_gui"; case BAG -> "lootbag_gui"; };
            texture = Identifier.parse("lootbags:textures/gui/"+file+".png");
            InteractionTrace.note("screen.constructed", Map.of("view", menu.view.name(),
                    "class", getClass().getName(), "container_id", menu.containerId));
        }
        @Override protected void init() {
            InteractionTrace.note("screen.init.enter", Map.of("view", menu.view.name()));
            super.init();
            // Only the storage view gets this button. It sends button id 0 for this container
            // through gameMode, and it does nothing while gameMode is null.
            if(menu.view==BagMenu.View.STORAGE) addRenderableWidget(Button
                .builder(Component.translatable("lootbags.gui.cycle"),
                    b->{ if(minecraft.gameMode!=null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId,0); })
                .bounds(leftPos+61,topPos+51,54,12).build());
            InteractionTrace.note("screen.init.complete", Map.of("view", menu.view.name()));
        }
        @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float pt){
            super.extractBackground(g,mx,my,pt);
            int L=leftPos,T=topPos;
            g.blit(RenderPipelines.GUI_TEXTURED,texture,L,T,0,0,imageWidth,imageHeight,256,256);
            // Centres the title across the fixed 176-pixel width rather than imageWidth.
            g.text(font,title,L+(176-font.width(title))/2,T+5,0xFF404040,false);
            if(menu.view==BagMenu.View.OPENER){
                int max=menu.maxCooldown();
                if(max>0){
                    // Worked case: max 100 and cooldown 25 give p 0.25, a bar floor(162*0.75)=121
                    // pixels wide and colour 0xFF3F7400. The bar widens and turns greener as the
                    // cooldown runs down. A max of 0 draws no bar.
                    double p=Math.clamp((double)menu.cooldown()/max,0,1);
                    int w=(int)Math.floor(162*(1-p));
                    int c=0xff000000|(((int)(255*p))<<16)|(((int)(155*(1-p)))<<8);
                    g.fill(L+7,T+37,L+7+w,T+41,c);
                }
            }
            if(menu.view==BagMenu.View.RECYCLER){
                long cost=menu.bagCost();
                // Whole bags that the credit can buy, plus one if output slot 1 already holds an
                // item. For example, cost 100, credit 350 and a filled slot give 3+1=4. A cost of
                // 0 or less shows 0 and avoids dividing by zero.
                long bags=cost<=0?0:menu.credit()/cost+(menu.getSlot(1).getItem().isEmpty()?0:1);
                // A recycle state of 0 shows the paused text in red. Otherwise it shows either the
                // bag count or the credit divided by 729 to two decimals, so a credit of 1458
                // shows 2.00.
                g.text(font,Component.translatable(menu.recycleState()==0?
                        "lootbags.gui.paused":menu.showStoredCount()?"lootbags.gui.stored_bags":"lootbags.gui.credit_short",
                        menu.showStoredCount()?compact(bags):String.format(Locale.ROOT,"%.2f",menu.credit()/729.0)),
                    L+48,T+35,menu.recycleState()==0?0xFFAA2222:0xFF404040,false);
            }
            if(menu.view==BagMenu.View.STORAGE){
                g.text(font,Component.translatable("lootbags.gui.stored"),L+44,T+16,0xFF404040,false);
                g.text(font,compact(menu.credit()),L+44,T+26,0xFF404040,false);
                g.text(font,Component.translatable("lootbags.gui.needed"),L+96,T+16,0xFF404040,false);
                g.text(font,compact(menu.extractCost()),L+96,T+26,0xFF404040,false);
                // The preview is drawn only while output slot 1 is empty. When the credit is below
                // the extract cost, the 16x16 region at u=176 of the same texture is drawn over
                // it.
                if(menu.getSlot(1).getItem().isEmpty()){
                    g.fakeItem(menu.preview(),L+135,T+16);
                    if(menu.credit()<menu.extractCost()) g.blit(RenderPipelines.GUI_TEXTURED,texture,L+135,T+16,176,0,16,16,256,256);
                }
            }
        }
        /**
         * Left empty, so the only title drawn is the centred one from extractBackground.
         */
        protected void extractLabels(GuiGraphicsExtractor g,int mx,int my){}
        @Override protected void extractTooltip(GuiGraphicsExtractor g,int mx,int my){
            super.extractTooltip(g,mx,my);
            // These hover rectangles match the positions where the stored value, the preview item
            // and the recycler line are drawn.
            if(menu.view==BagMenu.View.STORAGE&&isHovering(44,16,40,20,mx,my))
                g.setTooltipForNextFrame(font,Component.translatable("lootbags.gui.exact_units",Long.toString(menu.credit())),mx,my);
            if(menu.view==BagMenu.View.STORAGE&&menu.getSlot(1).getItem().isEmpty()&&isHovering(135,16,16,16,mx,my))
                g.setTooltipForNextFrame(font,menu.preview(),mx,my);
            if(menu.view==BagMenu.View.RECYCLER&&isHovering(48,35,90,10,mx,my)){
                // The credit is shown divided by 729 to four decimals, while the bag cost uses
                // long division by 729 and so drops any remainder.
                ArrayList<Component> t=new ArrayList<>();t.add(Component.translatable("lootbags.gui.credit",
                        String.format(Locale.ROOT,"%.4f",menu.credit()/729.0),menu.bagCost()/729L));
                t.add(Component.translatable(menu.recycleState()==1
                        ?"lootbags.recycler.restricted":menu.recycleState()==0
                        ?"lootbags.recycler.paused":"lootbags.gui.recycler_ready"));
                if(EconomyPlayerInfo.enabled()) t.addAll(EconomyPlayerInfo.summary());
                g.setComponentTooltipForNextFrame(font,t,mx,my);
            }
        }
        /**
         * Values below 100000 print in full. Larger ones use two-decimal scientific notation, so
         * 123456 becomes 1.23e+05.
         */
        public static String compact(long value){return value<100_000?Long.toString(value):
            String.format(Locale.ROOT,"%.2e",(double)value);}
        public Identifier originalTexture(){return texture;}
    }
    /**
     * These subclasses add no behaviour; each one only gives its view a distinct type to register
     * its own constructor reference against.
     */
    public static final class BagScreen extends OriginalScreen { public BagScreen(BagMenu m,Inventory i,Component t){super(m,i,t);} }
    public static final class OpenerScreen extends OriginalScreen { public OpenerScreen(BagMenu m,Inventory i,Component t){super(m,i,t);} }
    public static final class RecyclerScreen extends OriginalScreen { public RecyclerScreen(BagMenu m,Inventory i,Component t){super(m,i,t);} }
    public static final class StorageScreen extends OriginalScreen { public StorageScreen(BagMenu m,Inventory i,Component t){super(m,i,t);} }
    /**
     * Empties SnapshotCache whenever the client player logs out.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){SnapshotCache.clear();}
    /**
     * Adds EconomyPlayerInfo's lines for the hovered stack to every item tooltip, not only to
     * tooltips inside these screens.
     */
    @SubscribeEvent public static void economyTooltip(ItemTooltipEvent e){e.getToolTip().addAll(
            EconomyPlayerInfo.tooltip(e.getItemStack()));}
    private LootBagsClient(){}
}
