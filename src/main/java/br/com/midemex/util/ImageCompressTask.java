/*
 * Produces a bitmap on an AsyncTask worker thread, from a file path or else from sourceUri through
 * resolver, re-encodes it as PNG in memory and decodes those bytes into this.bitmap. The bitmap
 * and an error text are then handed to the BitmapCallback.
 */
package br.com.midemex.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public final class ImageCompressTask extends AsyncTask<Void, Void, Void> {
   public Uri sourceUri;
   public ContentResolver resolver;
   public Bitmap bitmap;
   public int quality;
   public String filePath;
   public BitmapCallback callback;

   public ImageCompressTask(String filePath, BitmapCallback callback) {
      this.bitmap = null;
      this.quality = 50;
      this.filePath = filePath;
      this.callback = callback;
   }

   @Override
   public final Void doInBackground(Void... params) {
      BitmapCallback callback = this.callback;
      String errorMessage = "";

      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // The first pass reads only the image dimensions into options.
         // XmlUtils.calculateInSampleSize turns them into the downscale factor used by the second,
         // full decode.
         options.inJustDecodeBounds = true;
         options.inPreferredConfig = Bitmap.Config.RGB_565;
         options.inDither = true;
         int quality = this.quality;
         String path = this.filePath;
         if(path != null && !path.isEmpty()) {
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = XmlUtils.calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Round-trips the decoded image through in-memory PNG bytes, so this.bitmap is a new
            // bitmap decoded from those bytes.
            decoded.compress(Bitmap.CompressFormat.PNG, quality, bos);
            ByteArrayInputStream bs = new ByteArrayInputStream(bos.toByteArray());
            this.bitmap = BitmapFactory.decodeStream(bs);
         } else if(this.sourceUri != null) {
            // resolver must be set whenever sourceUri is used. This branch decodes at full size,
            // without the sample-size pass of the file branch.
            InputStream imageStream = this.resolver.openInputStream(this.sourceUri);
            if(imageStream != null) {
               try {
                  options.inJustDecodeBounds = false;
                  Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, options);
                  HashSet entries = XmlUtils.entries;
                  ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                  decoded.compress(Bitmap.CompressFormat.PNG, quality, bos1);
                  ByteArrayInputStream bs1 = new ByteArrayInputStream(bos1.toByteArray());
                  this.bitmap = BitmapFactory.decodeStream(bs1);
               } finally {
                  imageStream.close();
               }
            }
         } else {
            errorMessage = "Nenhuma imagem fornecida";
         }
      } catch (OutOfMemoryError e) {
         errorMessage = "Memória insuficiente";
      } catch (Exception e) {
         errorMessage = "Erro ao processar imagem: " + e.getMessage();
      } finally {
         // Runs in finally on the worker thread, for success and failure alike. errorMessage stays
         // empty on success, and bitmap holds whatever was assigned, null if nothing was.
         callback.onBitmapProcessed(this.bitmap, errorMessage);
      }

      return null;
   }

   /**
    * Leaves quality at 0 and every reference null, so callback and an image source must be
    * assigned before the task runs.
    */
   public ImageCompressTask() {}
}
