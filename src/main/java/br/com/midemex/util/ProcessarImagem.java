/*
 * Decodes and compresses an image off the UI thread, from either a file path or a content URI,
 * then reports the bitmap and an error text to a callback. The constructor used decides the
 * source: a non-empty path wins over a URI, and quality defaults to 50 unless given. The callback
 * is invoked from doInBackground, so it runs on the background thread, not the UI thread.
 */
package br.com.midemex.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

public class ProcessarImagem extends AsyncTask<Void, Void, Void> {
    final String DEBUG_TAG = "ProcessarImagem";
    String pathImg = "";
    Uri uriImg;
    ContentResolver contentResolver;
    ProcessarImagemInterface callback;
    Bitmap bitmapFinal = null;
    int quality = 50;

    public ProcessarImagem(Uri uriImg, ContentResolver contentResolver, ProcessarImagemInterface callback) {
        this.uriImg = uriImg;
        this.contentResolver = contentResolver;
        this.callback = callback;
    }

    public ProcessarImagem(String pathImg, int quality, ProcessarImagemInterface callback) {
        this.pathImg = pathImg;
        this.callback = callback;
        this.quality = quality;
    }

    public ProcessarImagem(String pathImg, ProcessarImagemInterface callback) {
        this.pathImg = pathImg;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String mensagemErro = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode of a file reads only its size, so calculateInSampleSize can pick a
            // reduction toward 200x200 before the real decode.
            options.inJustDecodeBounds = true;
            // Ajuste de qualidade da imagem.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            if (pathImg != null && !pathImg.isEmpty()) {
                BitmapFactory.decodeFile(pathImg, options);
                options.inSampleSize = Utils.calculateInSampleSize(options, 200, 200);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(pathImg, options);
                bitmapFinal = Utils.compressBitmap(bitmap, quality);
            } else if (uriImg  != null) {
                // Processar a imagem.
                InputStream inputStream = contentResolver.openInputStream(uriImg);
                // The URI stream is decoded once at full size, with no bounds pass. A null stream
                // leaves bitmapFinal null and the message empty.
                if (inputStream != null) {
                    try {
                        options.inJustDecodeBounds = false;
                        bitmapFinal = Utils.compressBitmap(BitmapFactory.decodeStream(inputStream, null, options), quality);
                    } finally {
                        inputStream.close();
                    }
                }
            } else {
                mensagemErro = "Nenhuma imagem fornecida";
            }
        } catch (OutOfMemoryError e) {
            mensagemErro = "Memória insuficiente";
        } catch (Exception e) {
            mensagemErro = "Erro ao processar imagem: " + e.getMessage();
        } catch (Throwable e) {
            callback.onFinish(bitmapFinal, "");
            throw e;
        }
        callback.onFinish(bitmapFinal, mensagemErro);
        return null;
    }

    public interface ProcessarImagemInterface {
        void onFinish(Bitmap bitmap, String mensagemErro);
    }
}
