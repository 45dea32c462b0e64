/*
 * Two int mode codes: MODE_NORMAL is 0 and MODE_EDIT is 1.
 */
package gs.template.list;

public class ListModes {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
}
