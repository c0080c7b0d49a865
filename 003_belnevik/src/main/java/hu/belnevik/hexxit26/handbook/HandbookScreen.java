/*
 * Shows the handbook as a fixed 512×306 virtual page that is scaled down to fit the window and
 * centered. It holds a page list sidebar, the selected page's title and wrapped body, and a right
 * panel that depends on the page: an item library, an altar diagram, recipe cards or a single
 * icon. Each frame rebuilds a list of clickable rectangles in virtual coordinates. The mouse
 * handlers convert screen positions with the same scale and offset and test them against that
 * list, so a click acts on what was last drawn.
 */
package hu.belnevik.hexxit26.handbook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class HandbookScreen extends Screen {
    public static final int W = 512, H = 306;
    public final HandbookData data = new HandbookData();
    /**
     * page is the selected index and first is the top row of the 13-row sidebar; scale, left and
     * top are set each frame and read back by the input handlers.
     */
    public int page, first; private int ticks; private float scale, left, top;
    private final List<Hit> hits = new ArrayList<>(); private ItemStack hover = ItemStack.EMPTY;
    public HandbookScreen() { super(Component.literal("Hexxit 26")); }
    public boolean isPauseScreen() { return false; }
    public void tick() { ticks++; }
    /**
     * Clamps to a valid page, then scrolls the sidebar just enough to show it: with first at 0,
     * selecting 15 sets first to 3, so rows 3 to 15 are visible.
     */
    public void select(int p) { page = Math.max(0, Math.min(data.pages.size()-1, p)); if (page < first) first = page; if (page >= first + 13) first = page - 12; }
    private double vx(double x) { return (x - left) / scale; } private double vy(double y) { return (y - top) / scale; }

    @Override public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Scale never goes above 1 and keeps an 8-pixel margin. A 400×300 window gives
        // min(384/512, 284/306) = 0.75, so left is 8 and top is 35.25.
        scale = Math.min(1f, Math.min((width - 16f) / W, (height - 16f) / H));
        left = (width - W * scale) / 2; top = (height - H * scale) / 2;
        double x = vx(mx), y = vy(my); hits.clear(); hover = ItemStack.EMPTY;
        g.fill(0,0,width,height,0x990A1119); g.pose().pushMatrix(); g.pose().translate(left, top); g.pose().scale(scale, scale);
        // Handbook frame, header bar and page list sidebar.
        g.fill(-3,-3,W+3,H+3,0xFF18282D); g.fill(0,0,W,H,0xFFF3EAD9); g.fill(0,0,W,31,0xFF1F4B50); g.fill(0,31,116,H,0xFFE3D7BF); g.fill(116,31,118,H,0xFFB9A989);
        g.text(font,"HEXXIT 26",12,11,0xFFFFF2D8,false); g.text(font,HandbookData.text("KÉZIKÖNYV","HANDBOOK"),128,11,0xFFF4E8CF,false);
        button(g,488,5,18,20,"×",this::onClose,x,y,true);
        button(g,8,34,98,13,"▲",() -> first = Math.max(0, first-10),x,y,first > 0);
        for (int i=0;i<13 && first+i<data.pages.size();i++) { int page=first+i,yy=50+i*17; if(this.page==page)g.fill(5,yy-2,111,yy+14,0xFFC4B895); button(g,7,yy,103,14,font.plainSubstrByWidth((page+1)+" "+data.pages.get(page).title(),99),() -> select(page),x,y,true); }
        // The sidebar arrows move by 10 rows, and down stops once first reaches the page count
        // minus 13, so all 13 rows stay filled.
        button(g,8,275,98,13,"▼",() -> first = Math.min(data.pages.size()-13, first+10),x,y,first + 13 < data.pages.size());
        g.text(font,(page+1)+" / "+data.pages.size(),36,294,0xFF514735,false);
        var p = data.pages.get(page); g.text(font,font.plainSubstrByWidth(p.title(),365),131,43,0xFF153D42,false); g.fill(130,57,499,58,0xFFC7B592);
        int yText=68; for (var line : font.split(Component.literal(p.body()),174)) { g.text(font,line,132,yText,0xFF3A352C,false); yText+=11; }
        g.fill(315,65,316,267,0xFFD6C9AE); var cards = data.cards(page);
        if (page == 1) {
            g.text(font,HandbookData.text("KÖNYVTÁR","LIBRARY"),330,70,0xFF153D42,false); Set<String> seen=new HashSet<>(); int i=0;
            for (var c : data.cards) {
                // Each result item appears once, keyed by its registry id, in a three-column grid;
                // clicking it jumps to the page that holds its card.
                if (!seen.add(BuiltInRegistries.ITEM.getKey(c.result().getItem()).toString())) continue; int sx=337+(i%3)*51, sy=95+(i/3)*48;
                g.fill(sx-3,sy-3,sx+22,sy+22,0xFFD9C9A8); slot(g,c.result(),sx,sy,x,y,()->select(c.page())); i++;
            }
        } else if (page == 17) {
            g.text(font,HandbookData.text("OLTÁR • FELÜLNÉZET","ALTAR • TOP VIEW"),326,71,0xFF153D42,false);
            g.fill(330,90,498,258,0xFFE5D8BD); for(int a=0;a<7;a++) for(int b=0;b<7;b++) g.fill(331+b*24,91+a*24,353+b*24,113+a*24,0xFFCBBC9F);
            // The centre stone sits in cell (3,3) of the 7×7 grid. Each pedestal is shifted by its
            // first and third values in 24-pixel cells, and its second value is not drawn.
            ItemStack cobble=HandbookData.item("minecraft:cobblestone"); slot(g,cobble,406,166,x,y,null); for(var d:data.altar) slot(g,cobble,406+d[0]*24,166+d[2]*24,x,y,null);
        } else if (!cards.isEmpty()) {
            for (int i=0;i<cards.size();i++) card(g,cards.get(i),326,68+i*100,x,y);
        } else {
            // Pages without cards show a fixed icon chosen by page number, with pack_guide for any
            // page not listed.
            String id = switch (page) { case 12 -> "cqrepoured:guide_book"; case 15 -> "legacy_tf_guide:twilight_guide"; case 16,18 -> "abyssalcraft:necronomicon"; case 19,20,21 -> "forgeweave:guide_book"; case 22 -> "hexxit26:backpack"; case 23 -> "minecraft:chest"; case 24 -> "minecraft:iron_sword"; case 25 -> "chococraft:chocopedia"; default -> "hexxit26:pack_guide"; };
            ItemStack icon = HandbookData.item(id); g.fill(374,99,432,157,0xFFE0D1B3); g.pose().pushMatrix(); g.pose().translate(387,112); g.pose().scale(2,2); g.item(icon,0,0); g.pose().popMatrix(); g.text(font,HandbookData.text("Fedezd fel a csomagot","Explore the pack"),335,177,0xFF66583F,false);
            // JEI buttons are enabled only while HandbookJei.runtime is set; pages 16 and 18 get
            // the ritual button, and page 0 gets none.
            if(page==18||page==16) button(g,331,199,164,22,HandbookData.text("Rituálék a JEI-ben","Rituals in JEI"),HandbookJei::rituals,x,y,HandbookJei.runtime!=null); else if(page!=0) button(g,331,199,164,22,"JEI",()->HandbookJei.show(icon,false),x,y,HandbookJei.runtime!=null);
        }
        g.fill(128,271,500,272,0xFFC7B592); button(g,130,279,51,17,"◀",() -> select(page-1),x,y,page > 0); button(g,184,279,80,17,HandbookData.text("Könyvtár","Library"),() -> select(1),x,y,true); button(g,445,279,51,17,"▶",() -> select(page+1),x,y,page < data.pages.size()-1);
        // The tooltip is queued after the transform is popped, so it uses raw screen coordinates.
        g.pose().popMatrix(); if(!hover.isEmpty()) g.setTooltipForNextFrame(font,Screen.getTooltipFromItem(minecraft,hover),java.util.Optional.empty(),hover,mx,my);
    }
    /**
     * Draws a 3×3 grid from the first nine slot entries. A slot with several choices rotates every
     * 25 ticks: three choices at tick 60 show index (60/25)%3 = 2.
     */
    private void card(net.minecraft.client.gui.GuiGraphicsExtractor g,HandbookData.Card c,int x,int y,double mx,double my){g.fill(x,y,x+174,y+94,0xFFE4D7BD);g.text(font,font.plainSubstrByWidth(c.result().getHoverName().getString(),162),x+5,y+5,0xFF153D42,false);for(int i=0;i<9;i++){int sx=x+8+(i%3)*18,sy=y+22+(i/3)*18;g.fill(sx-1,sy-1,sx+17,sy+17,0xFFBBAE91);var choices=c.slots().get(i);if(!choices.isEmpty())slot(g,choices.get((ticks/25)%choices.size()),sx,sy,mx,my,null);}g.text(font,"→",x+82,y+43,0xFF6E603F,false);g.fill(x+111,y+36,x+133,y+58,0xFFAFC3AD);slot(g,c.result(),x+114,y+39,mx,my,null);g.text(font,HandbookData.text(c.shaped()?"Barkácsasztal • 3×3":"Alakzat nélkül",c.shaped()?"Crafting table • 3×3":"Shapeless"),x+7,y+81,0xFF66583F,false);}
    /**
     * A slot with no explicit action gets a hit that passes its stack to HandbookJei.show. The
     * stack is stored in the hit so the mouse-4 handler can find it.
     */
    private void slot(net.minecraft.client.gui.GuiGraphicsExtractor g,ItemStack s,int x,int y,double mx,double my,Runnable jei){g.item(s,x,y);g.itemDecorations(font,s,x,y);if(mx>=x&&mx<x+16&&my>=y&&my<y+16)hover=s;hits.add(new Hit(x,y,16,16,jei!=null?jei:()->HandbookJei.show(s,false),s));}
    /**
     * Disabled buttons are drawn greyed out but add no hit, so clicks on them pass through.
     */
    private void button(net.minecraft.client.gui.GuiGraphicsExtractor g,int x,int y,int w,int h,String label,Runnable a,double mx,double my,boolean ok){int c=ok?(mx>=x&&mx<x+w&&my>=y&&my<y+h?0xFFC2B38F:0xFFDED0B2):0xFFE7DDCA;g.fill(x,y,x+w,y+h,c);g.text(font,label,x+(w-font.width(label))/2,y+(h-8)/2,ok?0xFF264E51:0xFFA69B84,false);if(ok)hits.add(new Hit(x,y,w,h,a,ItemStack.EMPTY));}
    /**
     * Mouse button 4 on a slot calls HandbookJei.show with true, and the left button runs the
     * first matching hit's action; every other button goes to the default handling.
     */
    @Override public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent e,boolean doubled){double x=vx(e.x()),y=vy(e.y());if(e.button()==org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_4)for(var h:hits)if(!h.stack.isEmpty()&&x>=h.x&&x<h.x+h.w&&y>=h.y&&y<h.y+h.h){HandbookJei.show(h.stack,true);return true;} if(e.button()==org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT)for(var h:hits)if(x>=h.x&&x<h.x+h.w&&y>=h.y&&y<h.y+h.h){h.action.run();return true;} return super.mouseClicked(e,doubled);}
    /**
     * Scrolling over the sidebar moves it three rows per step, clamped to the list; scrolling
     * elsewhere falls through.
     */
    @Override public boolean mouseScrolled(double mx,double my,double sx,double sy){if(vx(mx)<118){first=Math.max(0,Math.min(data.pages.size()-13,first-(int)Math.signum(sy)*3));return true;}return super.mouseScrolled(mx,my,sx,sy);}    
    @Override public boolean keyPressed(net.minecraft.client.input.KeyEvent e){ if(e.key()==org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT){select(page+1);return true;} if(e.key()==org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT){select(page-1);return true;} return super.keyPressed(e);}

    private record Hit(int x,int y,int w,int h,Runnable action,ItemStack stack) {}
}
