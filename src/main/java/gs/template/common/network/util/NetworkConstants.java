/*
 * Empty class; it declares no constants, fields or methods.
 */
package gs.template.common.network.util;

public class NetworkConstants {
}
