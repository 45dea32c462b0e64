package gs.template.router.robolectric;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import standin.StandInServer;

/**
 * Host adaptation for Robolectric (registered for every test in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin): before each test's
 * Application is created, the stand-in app server (stubs/standin) runs and the JVM property
 * app.local_server names it, which the app's host setting (gs.template.util.env.EnvSettingHelper)
 * reads when no local server is stored. So the app's start already talks to the stand-in, never to
 * a host the code names.
 */
public class StandInHostPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        System.setProperty("app.local_server", StandInServer.shared().url());
    }
}
