// Stand-in for firebase-components' R8-merged provider lambda (E3.e_2), a com.google.firebase.inject.Provider.
package E3;

import com.google.firebase.inject.Provider;

public final class e_2 implements Provider {
    public e_2(int kind, Object arg) {
    }

    @Override
    public Object get() {
        return null;
    }
}
