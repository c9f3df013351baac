// Stand-in for a library phantom reference kept in a registry until it is collected (library internal).
package ref;

import java.util.Set;

public class TrackedReference extends java.lang.ref.PhantomReference<Object> {
    public Set registry;
    public Object owner;

    public TrackedReference(Object referent, java.lang.ref.ReferenceQueue<Object> queue) {
        super(referent, queue);
    }
}
