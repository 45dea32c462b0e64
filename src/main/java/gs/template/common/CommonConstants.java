/*
 * Empty final class with no fields or methods.
 */
package gs.template.common;

public final class CommonConstants {
}
