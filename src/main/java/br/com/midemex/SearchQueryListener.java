/*
 * Search box listener shared by two screens and told apart by mode. Mode 0 casts target to
 * CandidatarRadioActivity and searches nearby stations from its last known location. Any other
 * mode casts target to AvailableRidesFragment and filters that fragment's list adapter as the text
 * changes.
 */
package br.com.midemex;

import android.location.Location;
import android.widget.SearchView;

import app.ui2.AvailableRidesFragment;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
   public final int mode;
   public final Object target;

   public SearchQueryListener(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean onQueryTextChange(String query) {
      switch (this.mode) {
         case 0:
            // An emptied query searches again around the current location.
            if (query.isEmpty()) {
               CandidatarRadioActivity activity = (CandidatarRadioActivity) this.target;
               Location location = activity.lastLocation;
               // Without a known location no search is made.
               if (location != null) {
                  activity.fetchNearbyStations(location.getLatitude(), activity.lastLocation.getLongitude(), query);
               }
            }
            // Returning false leaves the SearchView to run its own default handling as well.
            return false;
         default:
            ((AvailableRidesFragment) this.target).adapter.getFilter().filter(query);
            return false;
      }
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      switch (this.mode) {
         case 0: {
            CandidatarRadioActivity activity = (CandidatarRadioActivity) this.target;
            Location location = activity.lastLocation;
            // Focus is cleared only when a search was started, so without a location the search
            // box keeps focus.
            if (location != null) {
               double latitude = location.getLatitude();
               activity.fetchNearbyStations(latitude, activity.lastLocation.getLongitude(), query);
               activity.searchView.clearFocus();
            }
            return false;
         }
         default:
            ((AvailableRidesFragment) this.target).searchView.clearFocus();
            return false;
      }
   }
}
