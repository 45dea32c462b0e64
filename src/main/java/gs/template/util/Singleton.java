package gs.template.util;

/**
 * Makes its value on the first get and returns that one from then on.
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T newInstance();

    public final T get() {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = newInstance();
                }
            }
        }
        return mInstance;
    }
}
