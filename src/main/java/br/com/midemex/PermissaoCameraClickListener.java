package br.com.midemex;

import H2.s5_2;

import android.view.View;

public final class PermissaoCameraClickListener implements View.OnClickListener {
    public final int mode;

    public final PermissaoCameraActivity activity;

    public PermissaoCameraClickListener(PermissaoCameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PermissaoCameraActivity activity = this.activity;
        switch (mode) {
            case 0:
                int defaultFlag = PermissaoCameraActivity.DEFAULT_FLAG;
                if (s5_2.a(activity.getApplicationContext())) {
                    activity.finishWithResult(Boolean.TRUE);
                } else {
                    s5_2.b(activity.self);
                }

                break;
            default:
                String message = activity.getResources().getString(R.string.app_permission_camera_description);
                N3.a_2 builder = new N3.a_2(activity);
                ((e.f) builder.i).f = message;
                builder.p(activity.getResources().getText(R.string.app_agree), new PermissaoCameraDialogListener(activity, 1));
                builder.n(activity.getResources().getText(R.string.app_close), new PermissaoCameraDialogListener(activity, 0));
                activity.requestHandler = builder.a();
                activity.requestHandler.show();
        }
    }
}
