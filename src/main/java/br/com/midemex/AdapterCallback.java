package br.com.midemex;

/**
 * The callback handed to adapters, lists and pickers, its job chosen by kind; activity and target
 * both hold the screen that made it. Kind 0: MideMex's synced-bases list (the row's holder calls
 * back MideMex.selectBranch); kind 27: the device-settings list of AjustesDispositivoActivity.
 */
public final class AdapterCallback {
    public final int kind;
    public final Object activity;
    public final Object target;

    public AdapterCallback(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
        this.target = activity;
    }
}
