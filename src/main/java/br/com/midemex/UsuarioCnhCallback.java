/*
 * One callback object serving five interfaces for UsuarioCnhActivity. executar handles a web reply
 * chosen by action: with action 2 it reads Status and Msg from the registration XML and, on status
 * "1", either opens ConfirmarEmailActivity or stores the returned Id and requests login data with
 * a new callback of action 3. Any other action stores the login XML and opens
 * DashboardFrotaActivity. run, onComplete, onBitmapProcessed and onValueReady pass work back to
 * the activity: processing the document, showing the loaded bitmap, posting a UI task and keeping
 * the number read from the document.
 */
package br.com.midemex;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.Job;
import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

public final class UsuarioCnhCallback implements Job, ImageCallback, RegistrarUsuarioService.RegistrarUsuarioCallback, ActionCallback, BitmapCallback {
	public final int action;
	public final UsuarioCnhActivity activity;

	public UsuarioCnhCallback(UsuarioCnhActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}


	@Override
	public void executar(String xmlData) {
		UsuarioCnhActivity activity = this.activity;
		switch (action) {

			case 2:
			{
				Activity activityFinal = activity.activity;
				try {
					// An empty reply cancels the progress dialog and shows the registration-failed
					// toast.
					if (!xmlData.isEmpty()) {
						Element document = XmlUtils.parseXml(xmlData);

						// A missing Status or Msg element throws, and the catch below gives the
						// same failed toast.
						String strStatus = document.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
						String strMsg = document.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();

						// verifica o status
						if (strStatus.equals("1")) {
							// verifica se o cadastro veio de um provedor
							if (activity.dadoCadastro.getProviderUserId() == null || activity.dadoCadastro.getProviderUserId().isEmpty()) {

								// With no provider user id, the dialog is closed and
								// ConfirmarEmailActivity opens with the registered email while
								// this activity finishes.
								activity.progressDialog.cancel();
								if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
									activity.progressDialog.dismiss();
								}
								Intent intent = new Intent(activityFinal, ConfirmarEmailActivity.class);
								intent.putExtra("email", activity.dadoCadastro.getDsEmail());
								activity.startActivity(intent);
								activity.finish();

							} else {
								// busca os dados de login
								String cdPessoa = document.getElementsByTagName("Id").item(0).getChildNodes().item(0).getNodeValue();
								// The Id is stored as prefUserId and passed to getDadosLogin,
								// whose reply reaches a new callback with action 3 and so the
								// default branch.
								activity.preferencesHelper.setPreference("prefUserId", cdPessoa);
								activity.registrarService.getDadosLogin(cdPessoa, new UsuarioCnhCallback(activity, 3));
							}
						} else {
							// Any status other than "1" shows the server's own Msg text.
							activity.progressDialog.cancel();
							Toast.makeText(activityFinal, strMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						activity.progressDialog.cancel();
						Toast.makeText(activityFinal, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					activity.progressDialog.cancel();
					Toast.makeText(activityFinal, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
				}
				return;

			}
			default:
			{
				int i = UsuarioCnhActivity.defaultMode;
				// Cancelling first means the progress dialog is closed on every outcome of the
				// login-data reply.
				activity.progressDialog.cancel();
				Activity activityFinal = activity.activity;

				try {
					if (!xmlData.isEmpty()) {
						// The raw login XML is kept as prefDadosLogin before the dashboard opens.
						activity.preferencesHelper.setPreference("prefDadosLogin", xmlData);
						if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
							activity.progressDialog.dismiss();
						}

						Intent intent = new Intent(activity, DashboardFrotaActivity.class);
						activity.startActivity(intent);
						activity.finish();
						activity.progressDialog.cancel();
					} else {
						Toast.makeText(activityFinal, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(activityFinal, activity.getResources().getString(R.string.nao_foi_possivel_concluir_cadastro), Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}

	@Override
	public void run() {
		activity.processDocument();
	}

	@Override
	public void onComplete() {
		UsuarioCnhActivity activity = this.activity;
		// The bitmap is reloaded from the activity's URI; a null result clears the image and
		// leaves its visibility as it was.
		activity.documentBitmap = activity.loadBitmapFromUri();
		activity.documentImage.setImageBitmap(activity.documentBitmap);
		if(activity.documentBitmap != null) {
			activity.documentImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBitmapProcessed(Bitmap processedBitmap, String xmlQrCode) {
		UsuarioCnhActivity activity = this.activity;
		// runOnUiThread runs the UiTask (code 10, with the QR XML and bitmap) on the main thread,
		// at once if already there.
		activity.runOnUiThread(new UiTask(activity, xmlQrCode, processedBitmap, 10));
	}

	@Override
	public void onValueReady(String mrz) {
		// A non-empty documentNumber is used by the click listener in place of the typed document
		// number.
		this.activity.documentNumber = mrz;
	}
}
