/*
 * Maps the ordinal of each of three Env constants to a case number: Dev 1, Product 2, ProductPre
 * 3. Both arrays hold the same mapping.
 */
package gs.template.common.setting;

import gs.template.util.uriprovider.Env;

import kotlin.Metadata;

// Ordinal lookup tables used by when-expressions over Env.
@Metadata(mv = {1, 1, 15})
public final class EnvSwitchMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[Env.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Env.Dev.ordinal()] = 1;
        $EnumSwitchMapping$0[Env.Product.ordinal()] = 2;
        $EnumSwitchMapping$0[Env.ProductPre.ordinal()] = 3;
        // Each array has one slot per Env constant, so any constant not set here reads as 0.
        $EnumSwitchMapping$1 = new int[Env.values().length];
        $EnumSwitchMapping$1[Env.Dev.ordinal()] = 1;
        $EnumSwitchMapping$1[Env.Product.ordinal()] = 2;
        $EnumSwitchMapping$1[Env.ProductPre.ordinal()] = 3;
    }
}
