/*
 * Loads the occurrence entries for the fragment's current call. The background step posts the
 * branch and call codes to a URL and returns the response text. The UI step parses that XML into
 * PessoaOcorrencia objects. Every parsed entry goes to the fragment's pendingItems, while only
 * top-level ones reach the list dialog it then shows.
 */
package app.ui2;

import android.os.AsyncTask;

import br.com.midemex.model.PessoaOcorrencia;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class OccurrenceLoadTask extends AsyncTask
{
    public final ChamadoDetailFragment owner;

    public OccurrenceLoadTask(ChamadoDetailFragment occurrencefragment)
    {
        owner = occurrencefragment;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        // The first execute argument is the URL.
        String as[] = (String[])aobj;
        ChamadoDetailFragment fragment = owner;
        String result = "";
        try
        {
            String url = as[0];
            // With branch 1 and call 99, the body is
            // dsXML=<data><cdFilial>1</cdFilial><cdCorrida>99</cdCorrida></data>.
            String data = "dsXML=<data><cdFilial>" + fragment.chamado.getCdFilial() + "</cdFilial>";
            data = data + "<cdCorrida>" + fragment.chamado.getCdChamado() + "</cdCorrida>";
            byte abyte0[] = (data + "</data>").getBytes(Charset.forName("UTF-8"));
            // Content-Length takes the UTF-8 byte count, which exceeds the character count for
            // non-ASCII text.
            int i = abyte0.length;
            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(i));
            connection.setDoOutput(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (OutputStream dataoutputstream = new DataOutputStream(connection.getOutputStream()))
            {
                dataoutputstream.write(abyte0);
            }
            connection.connect();
            // Each line is kept with a trailing newline, and the text is returned once readLine
            // reports the end.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream())))
            {
                while (true)
                {
                    String line = reader.readLine();
                    if (line == null)
                    {
                        return result;
                    }
                    result = result + line + "\n";
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (Exception exception)
        {
            System.out.println(exception.getMessage());
            return result;
        }
    }

    @Override
    public final void onPostExecute(Object response)
    {
        String s = (String)response;
        ChamadoDetailFragment occurrencefragment = owner;
        ArrayList list = new ArrayList();
        try
        {
            // Cleared first so that pendingItems reflects only this response; an empty response
            // leaves it empty.
            occurrencefragment.pendingItems.clear();
            if (!s.equals(""))
            {
                Element element = XmlUtils.parseXml(s);
                int i = element.getElementsByTagName("ObPessoaOcorrencia").getLength();
                // The j-th node of each tag list is taken as a field of the same occurrence, so
                // each ObPessoaOcorrencia is expected to carry each field once with a text child.
                for (int j = 0; j < i; j++)
                {
                    String cdPessoaOcorrencia = element.getElementsByTagName("CdPessoaOcorrencia").item(j).getChildNodes().item(0).getNodeValue();
                    String cdPessoa = element.getElementsByTagName("CdPessoa").item(j).getChildNodes().item(0).getNodeValue();
                    String cdTipoOcorrencia = element.getElementsByTagName("CdTipoOcorrencia").item(j).getChildNodes().item(0).getNodeValue();
                    String cdPai = element.getElementsByTagName("CdPai").item(j).getChildNodes().item(0).getNodeValue();
                    String dsMotivoOcorrencia = element.getElementsByTagName("DsMotivoOcorrencia").item(j).getChildNodes().item(0).getNodeValue();
                    // A non-numeric code throws, which ends the loop with the entries added so
                    // far.
                    PessoaOcorrencia ocorrencia = (new PessoaOcorrencia.PessoaOcorrenciaBuilder()).setCdPessoaOcorrencia(Integer.parseInt(cdPessoaOcorrencia)).setCdPessoa(Integer.parseInt(cdPessoa)).setCdTipoOcorrencia(Integer.parseInt(cdTipoOcorrencia)).setCdPai(Integer.parseInt(cdPai)).setDsMotivoOcorrencia(dsMotivoOcorrencia).build();
                    occurrencefragment.pendingItems.add(ocorrencia);
                    // only top-level occurrences go to the list
                    if (ocorrencia.getCdPai() == 0)
                    {
                        list.add(ocorrencia);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        finally
        {
            // Runs even after the catch's return, so the dialog always opens, possibly with a
            // partial or empty list.
            occurrencefragment.showListDialog(list);
        }
    }

    @Override
    public final void onProgressUpdate(Object aobj[])
    {
        aobj = (Integer[])aobj;
    }
}
