/*
 * Lazily builds one instance per LazySingleton object using double-checked locking; create runs
 * under the lock, and its result is published through the volatile field.
 */
package gs.template.list.home.cache;

public abstract class LazySingleton<T, P> {

    private volatile T mInstance;

    public final T get(P para) {
        // The volatile read lets callers skip the lock once a value is set; the lock is
        // LazySingleton.class, shared by every subclass, and para only matters on the call that
        // creates.
        if (mInstance == null) {
            synchronized (LazySingleton.class) {
                if (mInstance == null) {
                    T instance = create(para);
                    mInstance = instance;
                    return instance;
                } else {
                    return mInstance;
                }
            }
        }
        return mInstance;
    }

    protected abstract T create(P para);

}
