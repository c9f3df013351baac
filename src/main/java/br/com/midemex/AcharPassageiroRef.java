package br.com.midemex;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Holds the activity given at construction; the reference never changes. As the location
 * callback, each result goes to the map update (ListenerAdapter.i).
 */
public final class AcharPassageiroRef extends LocationCallback {
  public final AcharPassageiroActivity activity;

  public AcharPassageiroRef(AcharPassageiroActivity acharpassageiroactivity) {
    this.activity = acharpassageiroactivity;
  }

  @Override
  public void onLocationResult(LocationResult result) {
    new ListenerAdapter(5, result).i(this);
  }
}
