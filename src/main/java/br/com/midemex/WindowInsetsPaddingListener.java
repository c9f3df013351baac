package br.com.midemex;

import android.view.View;

public final class WindowInsetsPaddingListener implements u0.p_2 {
    public final int mode;

    public final View view;

    public WindowInsetsPaddingListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final u0.o0_2 q(View view, u0.o0_2 windowInsets) {
        switch (mode) {
            case 0: {
                int defaultFlag = PreferenciasActivity.DEFAULT_FLAG;
                int bottom = windowInsets.a.f(7).d;
                view.setPaddingRelative(this.view.getPaddingStart(), this.view.getPaddingTop(), this.view.getPaddingEnd(), bottom);
                break;
            }
            default:
                m0.c_2 insets = windowInsets.a.f(7);
                view.setPaddingRelative(this.view.getPaddingStart(), insets.b, this.view.getPaddingEnd(), insets.d);
        }

        return windowInsets;
    }

}
