/*
 * Empty public class with no fields or methods beyond the implicit constructor.
 */
package synonex.app;

public class UnusedStubB {
}
