/*
 * Asks for camera permission through buttons handled by PermissaoCameraClickListener, and reports
 * the outcome to the caller. For request 505 the caller gets true only when the first result is
 * granted (0); any other request code gives false.
 */
package br.com.midemex;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

public class PermissaoCameraActivity extends AppCompatActivity {
	public static final int defaultMode;

	static {
		defaultMode = 0;
	}

	public final PermissaoCameraActivity self = this;
	public AlertDialog requestHandler;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissao_camera);
		this.findViewById(R.id.btnContinuar).setOnClickListener(new PermissaoCameraClickListener(this, 0));
		this.findViewById(R.id.btnCancelar).setOnClickListener(new PermissaoCameraClickListener(this, 1));
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 505) {
			// an interrupted request delivers an empty result array
			finishWithResult(grantResults.length > 0 && grantResults[0] == 0);
		} else {
			finishWithResult(Boolean.FALSE);
		}
	}

	public final void finishWithResult(Boolean accepted) {
		Intent data = new Intent();
		data.putExtra("stAceitou", accepted);
		// Result code 511 is used whether the permission was accepted or not, so the caller must
		// read stAceitou to tell the two outcomes apart.
		this.setResult(511, data);
		this.finish();
	}
}
