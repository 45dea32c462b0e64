package gs.template.util.taskexecutor.smartdns;

import java.util.concurrent.Executor;

import gs.template.util.taskexecutor.YYTaskExecutor;

/**
 * Runs the HTTP-DNS service's lookups on the app's IO threads.
 */
public class GSLBDnsExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        YYTaskExecutor.getIOThreadPool().execute(command);
    }
}
