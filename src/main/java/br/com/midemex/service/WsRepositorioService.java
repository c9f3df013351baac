/*
 * Fetches a route between two coordinates from a remote repository service and turns it into a
 * list of LatLng points. getRoute runs on its own single-thread executor and posts the branch
 * code, the option getRoutes and both coordinate pairs as a dsXML form field. The reply is parsed
 * twice: the outer XML's root text is itself an XML document, and its dsLatLng text holds the
 * points. The result goes to a CallbackGetRoute on the worker thread.
 */
package br.com.midemex.service;

import android.util.Log;

import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WsRepositorioService {
    private final String BASE_URL = "https://repositorio.dispatch.example/WsService/WsRepositorio.asmx";
    private final String DEBUG_TAG = "WsRepositorioService";

    /**
     * The callback is reached only when some reply text was read. After a network failure the body
     * is empty, so no callback is made at all.
     */
    public void getRoute(int cdFilial, LatLng origem, LatLng destino, CallbackGetRoute callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            StringBuilder response = new StringBuilder();
            HttpURLConnection httpConn = null;
            try {
                String dsXml = "dsXML=";
                dsXml += "<data>";
                dsXml += "<cdFilial>" + cdFilial + "</cdFilial>";
                dsXml += "<opt>getRoutes</opt>";
                dsXml += "<cdTipoOrigem>6</cdTipoOrigem>";
                dsXml += "<cdTipoPlataforma>2</cdTipoPlataforma>";
                // Doubles are written with Double.toString, for example -23.55, or in scientific
                // form such as 1.0E-4 for very small magnitudes.
                dsXml += "<nrLatitudeOrigem>" + origem.latitude + "</nrLatitudeOrigem>";
                dsXml += "<nrLongitudeOrigem>" + origem.longitude + "</nrLongitudeOrigem>";
                dsXml += "<nrLatitudeDestino>" + destino.latitude + "</nrLatitudeDestino>";
                dsXml += "<nrLongitudeDestino>" + destino.longitude + "</nrLongitudeDestino>";
                dsXml += "</data>";
                Log.d(DEBUG_TAG, dsXml);
                byte[] dsXmlBytes = dsXml.getBytes(Charset.forName("UTF-8"));
                int postDataLength = dsXmlBytes.length;
                URL url = new URL(BASE_URL + "/GetGPD");
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("charset", "utf-8");
                httpConn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpConn.setDoOutput(false);
                httpConn.setConnectTimeout(60000);
                httpConn.setReadTimeout(60000);
                DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                wr.write(dsXmlBytes);
                wr.close();
                httpConn.connect();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                while (true) {
                    String it = bufferedReader.readLine();
                    if (it == null) {
                        break;
                    }
                    response.append(it).append("\n");
                }
                bufferedReader.close();
            } catch (Exception e) {
                Log.e(DEBUG_TAG, e.getMessage());
            } finally {
                executor.shutdown();
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                try {
                    if (!response.toString().isEmpty()) {
                        Node xmlResponse = XmlUtils.parseXml(response.toString());
                        String nodeValue = null;

                        if (xmlResponse != null && xmlResponse.hasChildNodes()) {
                            // Takes the value of the root's first child. If that child is an
                            // element rather than text, its value is null and the result is an
                            // empty route.
                            nodeValue = xmlResponse.getChildNodes().item(0).getNodeValue();
                        }

                        if (nodeValue == null) {
                            callback.onFinish(new ArrayList<>());
                        } else {
                            // The response wraps another XML document holding the route
                            Element rotasResponse = XmlUtils.parseXml(nodeValue);

                            String rotas = XmlTagUtils.getElementText(rotasResponse, "dsLatLng", 0, null);

                            // No dsLatLng text means no route, which is reported as an empty list
                            // rather than null.
                            if (rotas == null || rotas.isEmpty()) {
                                callback.onFinish(new ArrayList<>());
                            } else {
                                // Points come as "lat,lng;lat,lng;..."
                                ArrayList<LatLng> latLngs = new ArrayList<>();
                                // "-23.5,-46.6;-23.6,-46.7" gives two points. A trailing ';' is
                                // dropped by split. A point without a comma, or with a bad number,
                                // throws, and the catch below reports an empty list.
                                String[] latLngsString = rotas.split(";");
                                for (String latLngString : latLngsString) {
                                    String[] latLng = latLngString.split(",");
                                    latLngs.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                                }
                                callback.onFinish(latLngs);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including one in the outer XML, yields an empty list, so
                    // a partial route is never delivered.
                    callback.onFinish(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Called on the worker thread. An empty list means no route or a failed parse; the list is
     * never null.
     */
    public interface CallbackGetRoute {
        void onFinish(ArrayList<LatLng> rota);
    }
}
