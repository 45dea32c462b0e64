/*
 * Declares the final class BillingConstants, which has no fields or methods.
 */
package gs.video.playbilling;

public final class BillingConstants {
}
