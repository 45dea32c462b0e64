/*
 * Contract for code that sets up one app process. init receives the Application and the process
 * name, which can be compared to these constants. Each constant is built by appending a suffix to
 * the main process name. delayTask and onTerminate cover later work and shutdown.
 */
package gs.template.common.process;

import android.app.Application;
import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface IProcessInit {
    String PROCESS_MAIN = "gs.sur.synonex";

    String PROCESS_PUSHSERVICE = PROCESS_MAIN + ":pushservice";

    String PROCESS_FILETRANSFER = PROCESS_MAIN +  ":FileTransferProcess";

    String PROCESS_OVERSEASPUSH = PROCESS_MAIN + ":overseaspush";

    String PROCESS_UPLOAD = PROCESS_MAIN + ":upload";

    void init(@NotNull Application application, @NotNull String processName);

    void delayTask(@NotNull Application application);

    void onTerminate();


    // qualified so that the initializer does not refer to this field by its simple name
    public static final Companion Companion = IProcessInit.Companion.INSTANCE;


    /**
     * Holds no members; the private constructor leaves INSTANCE as the only instance.
     */
    static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }

}
