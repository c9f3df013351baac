/*
 * Shows an explanation screen for one runtime permission and returns the user's decision to the
 * caller. onCreate reads the permission type from the "tipoPermissao" extra, fills the title and
 * message for it and wires the allow and decline views to click listeners. That type string is the
 * shared state both onCreate and finishWithResult switch on. finishWithResult, which
 * onRequestPermissionsResult calls, sets a per-type result code with a "stAceitou" flag and
 * finishes, while pressing back only asks for confirmation in a dialog.
 */
package br.com.midemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class HabilitarPermissaoActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Alias of this, used below as act when reading string resources.
     */
    public final HabilitarPermissaoActivity activity = this;
    public ImageView icon;
    public static final int DEFAULT_VALUE = 0;
    public TextView messageView;
    public AlertDialog permissionDialog;

    /**
     * Stays empty when no extras or no "tipoPermissao" key arrive, which sends both switches to
     * their default branch.
     */
    public String permissionType = "";
    public TextView titleView;

    @Override
    public final void onBackPressed() {
        // Back never finishes the activity here; it only opens the confirmation dialog built by
        // showMessage.
        String texto = getResources().getString(R.string.deseja_sair_sem_permissao);
        showMessage(texto);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge is enabled before inflating the layout, and the root content view then
        // receives window insets through the adapter registered below.
        androidx.activity.EdgeToEdge.enable(this);
        setContentView(R.layout.activity_habilitar_permissao);
        View content = findViewById(R.id.content);
        app.callbacks.CallbackAdapter insetsListener = new app.callbacks.CallbackAdapter(10, this);
        ViewCompat.setOnApplyWindowInsetsListener(content, insetsListener);
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.titleView);
        messageView = (TextView) findViewById(R.id.messageView);
        // Allow and decline share one listener class, told apart by kind 0 or 1.
        findViewById(R.id.allowView).setOnClickListener(new PermissionRequestClickListener(this, 0));
        findViewById(R.id.declineView).setOnClickListener(new PermissionRequestClickListener(this, 1));
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("tipoPermissao")) {
            // The two-argument getString returns the "" default when the key maps to null, so
            // permissionType never becomes null and the string switches cannot throw on it.
            permissionType = bundle.getString("tipoPermissao", "");
        }

        // resId is an index from 0 to 9, or -1 for an unknown type, not a resource id; it only
        // selects the text case below, e.g. "camera" maps to 2.
        int resId;
        switch (permissionType) {
            case "telefone":
                resId = 0;
                break;
            case "fotoMidiaArquivo":
                resId = 1;
                break;
            case "camera":
                resId = 2;
                break;
            case "bluetooth":
                resId = 3;
                break;
            case "readExternalStorage":
                resId = 4;
                break;
            case "systemAlert":
                resId = 5;
                break;
            case "documento":
                resId = 6;
                break;
            case "phoneState":
                resId = 7;
                break;
            case "installedApps":
                resId = 8;
                break;
            case "notificacao":
                resId = 9;
                break;
            default:
                resId = -1;
                break;
        }

        androidx.appcompat.app.AppCompatActivity act = activity;
        // Every known type except fotoMidiaArquivo hides the icon and replaces title and message,
        // and each case returns, which ends onCreate.
        switch (resId) {
            case 0:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_ligacoes));
                messageView.setText(act.getResources().getString(R.string.permita_fazer_ligacoes));
                return;
            case 1:
                // fotoMidiaArquivo mantém o layout padrão
                return;
            case 2:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_camera));
                messageView.setText(act.getResources().getString(R.string.permita_uso_camera));
                return;
            case 3:
                icon.setVisibility(View.GONE);
                // The title here is a literal rather than a string resource, so it is the same in
                // every language.
                titleView.setText("Bluetooth");
                messageView.setText(act.getResources().getString(R.string.permita_bluetooth));
                return;
            case 4:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_arquivos));
                messageView.setText(act.getResources().getString(R.string.permita_ler_arquivos));
                return;
            case 5:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_sobrepor));
                messageView.setText(act.getResources().getString(R.string.permita_mostrar_corridas));
                return;
            case 6:
                icon.setVisibility(View.GONE);
                titleView.setText(getString(R.string.permissao_documentos));
                messageView.setText(getString(R.string.permita_acesso_arquivos));
                return;
            case 7:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_identificacao_aparelho));
                messageView.setText(act.getResources().getString(R.string.permita_ler_estado_telefone));
                return;
            case 8:
                icon.setVisibility(View.GONE);
                titleView.setText(act.getResources().getString(R.string.permissao_aplicativos_instalados));
                messageView.setText(act.getResources().getString(R.string.permita_base_ver_aplicativos));
                return;
            case 9:
                icon.setVisibility(View.GONE);
                titleView.setText(getString(R.string.permissao_notificacoes));
                messageView.setText(getString(R.string.permita_notificacoes));
                return;
            // An unknown type still shows the screen, with generic texts; setText with an int
            // loads that string resource.
            default:
                icon.setVisibility(View.GONE);
                titleView.setText(R.string.permissao_desconhecida);
                messageView.setText(R.string.permissao_nao_reconhecida);
                return;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // -1 is PackageManager.PERMISSION_DENIED. An empty grantResults array means the request was
        // cancelled, so it counts as denied.
        boolean allGranted = grantResults.length > 0;
        // A single -1 makes the whole request count as refused, e.g. {0, -1} gives false and {0,
        // 0} gives true.
        for (int grantResult : grantResults) {
            if (grantResult == -1) {
                allGranted = false;
                break;
            }
        }
        finishWithResult(allGranted);
    }

    /**
     * Builds and shows the back-press confirmation. The positive button gets listener kind 0 and
     * the neutral one kind 1, and the dialog is kept in permissionDialog so it can be reached
     * after show.
     */
    public final void showMessage(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);

        CharSequence positiveText = getResources().getText(R.string.sim_confirmar);
        PermissionDialogClickListener positiveListener = new PermissionDialogClickListener(this, 0);
        builder.setPositiveButton(positiveText, positiveListener);

        CharSequence neutralText = getResources().getText(R.string.nao_confirmar);
        PermissionDialogClickListener neutralListener = new PermissionDialogClickListener(this, 1);
        builder.setNeutralButton(neutralText, neutralListener);

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * The result code tells the caller which permission the answer is for and the "stAceitou"
     * extra carries the decision, e.g. "camera" with true returns code 511 and stAceitou true.
     */
    public final void finishWithResult(Boolean stAceitou) {
        Intent intent = new Intent();
        intent.putExtra("stAceitou", stAceitou);

        int resultCode;
        String tipoPermissao = this.permissionType;

        switch (tipoPermissao) {
            case "telefone":
                resultCode = 512;
                break;
            case "fotoMidiaArquivo":
                resultCode = -999;
                break;
            case "camera":
                resultCode = 511;
                break;
            case "bluetooth":
                resultCode = 524;
                break;
            case "readExternalStorage":
                resultCode = 520;
                break;
            case "systemAlert":
                resultCode = 518;
                break;
            case "documento":
                resultCode = 526;
                break;
            case "phoneState":
                resultCode = 514;
                break;
            case "installedApps":
                resultCode = 516;
                break;
            case "notificacao":
                resultCode = 528;
                break;
            // An unknown type returns -999, the same code as fotoMidiaArquivo, so a caller cannot
            // tell the two apart by result code; these texts are set just before finish closes the
            // screen.
            default:
                icon.setVisibility(View.GONE);
                titleView.setText("Título Inválido");
                messageView.setText("Texto não encontrado");
                resultCode = -999;
                break;
        }

        // setResult has to come before finish for the result to reach the caller.
        setResult(resultCode, intent);
        finish();
    }
}
