/*
 * Declares the class NetworkResponse, which has no fields or methods.
 */
package gs.video.playbilling.network;

public class NetworkResponse {
}
