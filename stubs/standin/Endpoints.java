/*
 * Part of the stand-in app server (see StandInServer): a set of routes. Every non-abstract class of package standin
 * that implements this is made with its no-arg constructor and registered when a server starts.
 */
package standin;

public interface Endpoints {
    void register(StandInServer server);
}
