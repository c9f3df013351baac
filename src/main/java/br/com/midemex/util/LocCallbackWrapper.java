/*
 * Runnable that delivers an address list to a LocResponseListener. setResponse must be called
 * before run, or the listener receives null.
 */
package br.com.midemex.util;

import android.location.Address;

import java.util.List;

public class LocCallbackWrapper implements Runnable {
    private LocResponseListener callbackActivity;
    private List<Address> response;

    public LocCallbackWrapper(LocResponseListener activity){
        this.callbackActivity = activity;
    }

    @Override
    public void run() {
        this.callbackActivity.onResponseReceived(this.response);
    }

    public void setResponse(List<Address> response){
        this.response = response;
    }
}
