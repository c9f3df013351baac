/*
 * Callback that receives a list of android.location.Address results.
 */
package br.com.midemex.util;

import android.location.Address;

import java.util.List;

public interface LocResponseListener {
    public void onResponseReceived( List<Address> response );
}
