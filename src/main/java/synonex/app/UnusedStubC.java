/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package synonex.app;

public final class UnusedStubC {
}
