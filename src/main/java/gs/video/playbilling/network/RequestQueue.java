/*
 * Declares the class RequestQueue, which has no fields or methods.
 */
package gs.video.playbilling.network;

public class RequestQueue {
}
