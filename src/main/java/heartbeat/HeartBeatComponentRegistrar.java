package heartbeat;

import E3.f;
import E3.q_2;
import E3.v_2;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Container factory for the heartbeat controller.
 */
public final class HeartBeatComponentRegistrar implements f {
    public static final HeartBeatComponentRegistrar instance = new HeartBeatComponentRegistrar();

    @Override
    public final Object G(v_2 it) {
        Context context = (Context) it.a(Context.class);
        it.b(HeartBeatDependency.class);

        E3.e_2 heartBeatStorageProvider = new E3.e_2(2, context);
        q_2 storage = new q_2(heartBeatStorageProvider);
        TimeUnit unit = TimeUnit.SECONDS;
        LinkedBlockingQueue<Runnable> linkedBlockingQueue = new LinkedBlockingQueue<>();
        HeartBeatThreadFactory thread = HeartBeatThreadFactory.instance;
        new ThreadPoolExecutor(0, 1, 30L, unit, linkedBlockingQueue, thread);

        HeartBeatController controller = new HeartBeatController();
        controller.storage = storage;
        return controller;
    }
}
