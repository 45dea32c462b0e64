/*
 * An empty final class with no members or behavior.
 */
package gs.template.scheme;

public final class SchemeStub {
}
