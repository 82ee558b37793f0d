package app.common.base.util;

/**
 * A Runnable that carries one value into the code it runs, usually on the UI thread.
 */
public abstract class ActivityTask<T> implements Runnable {

    private final T value;

    public ActivityTask(T value) {
        this.value = value;
    }

    @Override
    public void run() {
        onRun(value);
    }

    protected abstract void onRun(T value);
}
