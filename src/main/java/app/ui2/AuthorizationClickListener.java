package app.ui2;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import app.ui.ClickHandler;
import br.com.midemex.WebViewCustom;

/**
 * Click handler that opens the ride-authorization page in WebViewCustom, built from the ids given
 * here and the state of the RideDetailFragment held by the ClickHandler.
 */
public final class AuthorizationClickListener
        implements View.OnClickListener
{
    public final int corridaAuthId;
    public final ClickHandler holder;
    public final int clientId;
    public final String motoId;

    public AuthorizationClickListener(ClickHandler holder, int corridaAuthId, int clientId, String motoId)
    {
        this.holder = holder;
        this.corridaAuthId = corridaAuthId;
        this.clientId = clientId;
        this.motoId = motoId;
    }

    @Override
    public void onClick(View view)
    {
        // holder.target must be a RideDetailFragment, or this cast throws ClassCastException on every
        // click.
        RideDetailFragment frag = (RideDetailFragment) holder.target;
        String branchCode = frag.branchCode;
        // driverId holds the "prefCdPais" preference and is sent as cdPais; pais holds "prefNrDDD"
        // and is sent as nrDDD. A missing preference sends an empty value.
        String driverId = frag.prefsHelper.getPreference(
                frag.filialCode, "prefCdPais", "");
        String pais = frag.prefsHelper.getPreference(frag.filialCode,
                "prefNrDDD", "");

        String latLng;
        try {
             latLng = frag.serviceCall.GetLatLngAtual();
        } catch (RemoteException e) {
            // If the position cannot be read, latLng becomes empty and both coordinates are sent
            // blank instead of aborting the click.
            e.printStackTrace();
            latLng = "";
        }

        // Expects "lat,lng": "-23.5,-46.6" gives latitude "-23.5" and longitude "-46.6". An empty string splits
        // to one empty element, so latitude and longitude are both "".
        String[] strings = latLng.split("\\,");

        final String latitude = strings.length > 0 ? strings[0] : "";
        final String longitude = strings.length > 1 ? strings[1] : "";

        String url = "https://base.service.example/M/pages/app/www/corridaAutorizacao.aspx?&dsOrigem=A" +
                "PPMotoFinalizacao" +
                "&cdFilial=" +
                branchCode +
                "&cdPessoaCliente=" +
                clientId +
                "&cdCorridaAutorizacao=" +
                corridaAuthId +
                "&cdCorrida=" +
                frag.corridaId +
                "&cdChamado=" +
                frag.chamadoId +
                "&cdPessoaMoto=" +
                motoId +
                "&nrLatitudeOrigem=" +
                latitude +
                "&nrLongitudeOrigem=" +
                longitude +
                "&cdPais=" +
                driverId +
                "&nrDDD=" +
                pais;

        Log.d("CorridaDetFrag", url);
        Intent intent = new Intent(frag.getActivity(), WebViewCustom.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        frag.startActivity(intent);
    }
}
