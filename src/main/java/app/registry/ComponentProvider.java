/*
 * Supplies, through one shared INSTANCE, a component factory that hands creation to the factory of
 * the first component TransportRegistrar lists, passing the container through unchanged.
 */
package app.registry;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.firebase.datatransport.TransportRegistrar;

public final class ComponentProvider implements ComponentFactory {
    public static final ComponentProvider INSTANCE = new ComponentProvider();

    @Override
    public final Object create(ComponentContainer container) {
        return new TransportRegistrar().getComponents().get(0).getFactory().create(container);
    }
}
