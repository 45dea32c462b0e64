/*
 * An empty final class with only a public no-argument constructor.
 */
package gs.template.router;

public final class RouterHolder {

    public RouterHolder() {

    }
}
