/*
 * A main-thread Handler that holds its target weakly and passes each message to the subclass only
 * while the target is still reachable; messages that arrive after it is collected are dropped.
 */
package kingdom.strategy.alexander.dtos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakReferenceHandler(T reference) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = reference.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    protected abstract void handleMessage(T reference, Message msg);
}
