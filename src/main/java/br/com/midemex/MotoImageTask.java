/*
 * Downloads an image in the background and hands it to the activity. doInBackground posts the
 * person and filial codes as a form body with the getImagemMoto action, then decodes the response
 * as a Bitmap and returns it, or null on any failure. onPostExecute, on the UI thread, posts that
 * bitmap to the activity's mainHandler inside a DelayedTask. It does so only when activity.userId
 * equals the filialCode saved by doInBackground.
 */
package br.com.midemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class MotoImageTask extends AsyncTask
{
    public final MideMex activity;
    public String filialCode = "";

    public MotoImageTask(MideMex mideMex)
    {
        activity = mideMex;
    }

    /**
     * Método executado em background para realizar tarefas que tem esforço computacional e levam algum tempo a serem executados.
     */

    @Override
    public Object doInBackground(Object[] arg0)
    {
        int dataLength;

        Bitmap motoImagem = null;

        try
        {
            // Arguments must be a String[] with the person code at 0 and the filial code at 1; a
            // shorter array or another type throws and is caught, so the task returns null.
            String cdPessoa = ((String[])arg0)[0];
            filialCode = ((String[])arg0)[1];

            String params = "action=getImagemMoto&cdPessoa=" + cdPessoa;
            params = params + "&cdFilial=" + filialCode;

            byte[] data = params.getBytes(Charset.forName("UTF-8"));
            dataLength = data.length;

            URL url = new URL("https://portal.service.example/PDASUPORTE/handler/interacao/PDA.ashx");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            // The length is the UTF-8 byte count of the body, not its character count.
            conn.setRequestProperty("Content-Length", Integer.toString(dataLength));
            conn.setDoOutput(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                wr.write( data );
            }

            conn.connect();

            InputStream in = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            // decodeStream returns null when the body is not a decodable image, so a server error
            // page also ends as null.
            motoImagem = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();
        }
        catch (Exception e)
        {
            System.  out.println(e.getMessage());
        }
        return motoImagem;
    }

    /**
     * Não irá executar nada enquanto o método doInBackground não terminar. Aqui é onde ocorre toda comunicação com a UI.
     */

    public void onPostExecute(Object result)
    {
        Bitmap motoImagem = (Bitmap) result;
        // Atualiza imagem da moto
        try
        {
            // Any exception here, such as one from a null userId, is caught and logged.
            if (activity.userId.equals(filialCode))
            {
                DelayedTask runnable = new DelayedTask(7, this);
                runnable.value = motoImagem;
                activity.mainHandler.post(runnable);
            }
        }
        catch (Exception e)
        {
            Log.e("MideMex", e.getMessage());
        }
    }

    public void onProgressUpdate(Object[] values)
    {
        Integer[] localValues;
        localValues = (Integer[])values;
    }
}
