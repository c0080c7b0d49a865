/*
 * Enumerates the four stickler variants. Each has a deity name, an item id derived as the deity
 * plus "_stickler", a legacy name used in translation keys and messages, a packed particle color,
 * and whether its flying-shot particles flicker.
 */
package hu.belnevik.aoa.hunter;

public enum OriginalSticklerKind {
   LUXON("luxon", "LuxonStickler", 65535, false),
   SELYAN("selyan", "SelyanStickler", 65280, false),
   EREBON("erebon", "ErebonStickler", 16711680, true),
   PLUTON("pluton", "PlutonStickler", 16776960, false);

   public final String deity;
   public final String itemId;
   public final String originalName;
   public final int color;
   public final boolean flickering;

   private OriginalSticklerKind(String deity, String originalName, int color, boolean flickering) {
      this.deity = deity;
      // For example, PLUTON gets "pluton_stickler", which is also embedded in the entity ids.
      this.itemId = deity + "_stickler";
      this.originalName = originalName;
      this.color = color;
      this.flickering = flickering;
   }
}
