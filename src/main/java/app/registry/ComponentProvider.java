package app.registry;

import E3.f;
import E3.v_2;

import com.google.firebase.datatransport.TransportRegistrar;

public final class ComponentProvider implements f {
    public static final ComponentProvider INSTANCE = new ComponentProvider();

    /**
     * Builds the component by delegating to TransportRegistrar's factory with the given container.
     */
    @Override
    public final Object G(v_2 container) {
        return TransportRegistrar._lambda$getComponents$0(container);
    }
}
