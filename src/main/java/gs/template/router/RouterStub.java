/*
 * An empty class with only a public no-argument constructor.
 */
package gs.template.router;

public class RouterStub {

    public RouterStub() {

    }
}
