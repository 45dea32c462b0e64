package gs.template.common.launch.task;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = {"\u0000$\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0004\bf\u0018\u00002\u00020\u0001:\u0002\u000b\fJ\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH&J\b\u0010\n\u001a\u00020\u0005H&\u00a8\u0006\r"}, d2 = {"Lgs/template/common/launch/task/Task;", "", "name", "", "scheduler", "", "start", "", "context", "Landroid/content/Context;", "state", "Scheduler", "State", "common_release"})
public abstract interface Task {
    
    @org.jetbrains.annotations.NotNull()
    public abstract java.lang.String name();
    
    public abstract int scheduler();
    
    public abstract void start(@org.jetbrains.annotations.NotNull()
    android.content.Context context);

    public abstract int state();
    
    @kotlin.Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u0014\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0004\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\b"}, d2 = {"Lgs/template/common/launch/task/Task$Scheduler;", "", "()V", "ApplicationIO", "", "ApplicationMain", "activityDelayIO", "activityIO", "common_release"})
    public static final class Scheduler {
        public static final gs.template.common.launch.task.Task.Scheduler INSTANCE = new gs.template.common.launch.task.Task.Scheduler();
        /** Run on the main thread while the application starts. */
        public static final int ApplicationMain = 1;
        /** Run on the start's background thread, in the order given. */
        public static final int ApplicationIO = 2;
        public static final int activityIO = 3;
        public static final int activityDelayIO = 4;
        
        private Scheduler() {
            super();
        }
    }
    
    @kotlin.Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u0014\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u0007"}, d2 = {"Lgs/template/common/launch/task/Task$State;", "", "()V", "done", "", "none", "running", "common_release"})
    public static final class State {
        public static final gs.template.common.launch.task.Task.State INSTANCE = new gs.template.common.launch.task.Task.State();
        public static final int none = 0;
        public static final int running = 1;
        public static final int done = 2;
        
        private State() {
            super();
        }
    }
}
