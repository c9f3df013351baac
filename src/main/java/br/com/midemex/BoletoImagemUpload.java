/*
 * Uploads a JPEG image and an XML block of metadata for one call code as a multipart POST on a
 * background thread, then tells the connection service once the server answers 200. The
 * constructor picks what is sent. The four-argument form takes a URL and sets no metadata fields.
 * The eight-argument form fills every metadata field and uses a fixed endpoint. doInBackground
 * stores the HTTP status in serverResponseCode, and onPostExecute then reads it on the UI thread.
 */
package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.service.MideMexConnectionService;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class BoletoImagemUpload extends AsyncTask<Long, Integer, Integer> {

	private byte[] imagem;
	private String dsUrl;
	private String cdFilial;
	private String tpImagem;
	private String dsUsuario;
	private String cdChamado;
	private String nrWidth;
	private String nrHeight;

	/**
	 * Stays at the int default 0 when the request fails before a status arrives, so a failed
	 * upload is never taken for a 200.
	 */
	private int serverResponseCode;

	private MideMexConnectionService servico;

	public BoletoImagemUpload(MideMexConnectionService servico, byte[] arquivo, String url, String cdChamado) {

		this.servico = servico;
		this.imagem = arquivo;
		this.cdChamado = cdChamado;
		this.dsUrl = url;
	}

	public BoletoImagemUpload(MideMexConnectionService servico, byte[] file, String cdFilial, String tpImagem, String dsUsuario,
			String cdChamado, String nrWidth, String nrHeight) {

		this.servico = servico;
		this.imagem = file;
		this.cdFilial = cdFilial;
		this.tpImagem = tpImagem;
		this.dsUsuario = dsUsuario;
		this.cdChamado = cdChamado;
		this.nrWidth = nrWidth;
		this.nrHeight = nrHeight;
		this.dsUrl = "http://api.example/WsService/WsPDA.asmx/UpBoletoImagem";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only HTTP 200 marks the upload done for cdChamado; any other status, or 0 after an
		// exception, leaves the service untouched.
		if (serverResponseCode == 200) {
			servico.updateBoletoUpload(this.cdChamado);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Integer doInBackground(Long... params) {

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "2f9d93959a3bc9d1b8d57c5a1fbb4695";

		// String.valueOf turns code "123" into "123.jpg" and a null code into "null.jpg".
		String fileName = String.valueOf(this.cdChamado) + ".jpg";

		HttpURLConnection conn = null;
		try {

			// Each value is escaped before it goes between its tags, so a user name such as "A&B"
			// is sent as "A&amp;B" and cannot break the XML structure.
			StringBuilder uploadFileParams = new StringBuilder();
			uploadFileParams.append("<data>");
			uploadFileParams.append("<cdFilial>");
			uploadFileParams.append(escapeXml(this.cdFilial));
			uploadFileParams.append("</cdFilial>");
			uploadFileParams.append("<tpImagem>");
			uploadFileParams.append(escapeXml(this.tpImagem));
			uploadFileParams.append("</tpImagem>");
			uploadFileParams.append("<dsUsuario>");
			uploadFileParams.append(escapeXml(this.dsUsuario));
			uploadFileParams.append("</dsUsuario>");
			uploadFileParams.append("<cdChamado>");
			uploadFileParams.append(escapeXml(this.cdChamado));
			uploadFileParams.append("</cdChamado>");
			uploadFileParams.append("<nrWidth>");
			uploadFileParams.append(escapeXml(this.nrWidth));
			uploadFileParams.append("</nrWidth>");
			uploadFileParams.append("<nrHeight>");
			uploadFileParams.append(escapeXml(this.nrHeight));
			uploadFileParams.append("</nrHeight>");
			uploadFileParams.append("</data>");

			String uploadFileParamsString = uploadFileParams.toString();

			Log.d("uploadFileParams", uploadFileParamsString);

			byte[] uploadFileParamsBytes = uploadFileParamsString.getBytes(Charset.forName("UTF-8"));

			URL url = new URL(this.dsUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(false);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// The image part is written only when bytes were given; without them the body holds
			// just the dsXML part.
			if (this.imagem != null) {
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + fileName + "\"" + lineEnd);
				dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
				dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
				dos.writeBytes(lineEnd);
				dos.write(this.imagem);
				dos.writeBytes(lineEnd);
			}

			// send multi-part form data after file data...
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"dsXML\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(uploadFileParamsBytes);
			dos.writeBytes(lineEnd);
			// The closing delimiter carries two hyphens on both sides of the boundary, which ends
			// the multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			dos.flush();
			dos.close();
			conn.connect();

			// getResponseCode sends the request if needed and waits for the status; an exception
			// anywhere above jumps to the catch and leaves the field unchanged.
			serverResponseCode = conn.getResponseCode();

			String serverResponseMessage = conn.getResponseMessage();

			Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);

		} catch (Exception e) {
			Log.e("uploadFile", String.valueOf(e.getMessage()), e);
		} finally {
			if (conn != null) {
				// Disconnecting in finally releases the connection whether the upload returned a
				// status or threw.
				conn.disconnect();
			}
		}

		return serverResponseCode;
	}

	/**
	 * Escapes the five XML special characters. Ampersand goes first so that the ampersands of
	 * entities added later are not escaped twice, e.g. "a<b&c" becomes "a&lt;b&amp;c". A null
	 * input is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
