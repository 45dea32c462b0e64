/*
 * Lookup tables indexed by EditLayoutProxy.LayoutType ordinal, mapping NORMAL to 1 and CAMERA to 2
 * so a switch can branch on a small int. Any other ordinal keeps the array default of 0, and both
 * tables hold identical contents.
 */
package gs.template.edit.videoeditor.record;

import kotlin.Metadata;

@Metadata(
   mv = {1, 1, 15}
)
public final class LayoutSwitchMaps {
   public static final int[] $EnumSwitchMapping$0 = new int[EditLayoutProxy.LayoutType.values().length];
   public static final int[] $EnumSwitchMapping$1;

   static {
      $EnumSwitchMapping$0[EditLayoutProxy.LayoutType.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$0[EditLayoutProxy.LayoutType.CAMERA.ordinal()] = 2;
      $EnumSwitchMapping$1 = new int[EditLayoutProxy.LayoutType.values().length];
      $EnumSwitchMapping$1[EditLayoutProxy.LayoutType.NORMAL.ordinal()] = 1;
      $EnumSwitchMapping$1[EditLayoutProxy.LayoutType.CAMERA.ordinal()] = 2;
   }
}
