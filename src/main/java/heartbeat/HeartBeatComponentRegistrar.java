/*
 * Factory that builds the heartbeat controller from a component container. It gets the Context
 * from the container and hands the controller a Lazy, so the storage is created only on the first
 * get().
 */
package heartbeat;

import E3.e_2;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HeartBeatComponentRegistrar implements ComponentFactory {
    /**
     * A single stateless instance serves as the factory for every registration.
     */
    public static final HeartBeatComponentRegistrar instance = new HeartBeatComponentRegistrar();

    @Override
    public final Object create(ComponentContainer it) {
        Context context = it.get(Context.class);
        it.setOf(HeartBeatConsumer.class);

        e_2 heartBeatStorageProvider = new e_2(2, context);
        // Lazy creates the storage only on the first get() and returns the same object afterwards.
        Lazy storage = new Lazy(heartBeatStorageProvider);
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>();
        HeartBeatThreadFactory thread = HeartBeatThreadFactory.instance;
        new ThreadPoolExecutor(0, 1, 30L, unit, linkedBlockingQueue, thread);

        // The storage field must be set before use, because getHeartbeatCode reads it straight
        // away.
        HeartBeatController controller = new HeartBeatController();
        controller.storage = storage;
        return controller;
    }
}
