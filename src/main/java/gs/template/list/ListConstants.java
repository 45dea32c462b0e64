/*
 * Final class that declares no members.
 */
package gs.template.list;

public final class ListConstants {
}
