package br.com.midemex;

import android.location.Location;
import android.widget.SearchView;

import app.ui2.SearchListDialog;

/**
 * Mode 0 drives CandidatarRadioActivity's radio search, and any other mode filters a
 * SearchListDialog's adapter. Returning false keeps the SearchView's default handling.
 */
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
               Location location = activity.currentLocation;
               if (location != null) {
                  activity.searchRadios(location.getLatitude(), activity.currentLocation.getLongitude(), query);
               }
            }
            return false;
         default:
            ((SearchListDialog) this.target).adapter.getFilter().filter(query);
            return false;
      }
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      switch (this.mode) {
         case 0: {
            CandidatarRadioActivity activity = (CandidatarRadioActivity) this.target;
            Location location = activity.currentLocation;
            if (location != null) {
               double latitude = location.getLatitude();
               activity.searchRadios(latitude, activity.currentLocation.getLongitude(), query);
               // Focus is cleared only when a search actually ran.
               activity.searchView.clearFocus();
            }
            return false;
         }
         default:
            ((SearchListDialog) this.target).searchView.clearFocus();
            return false;
      }
   }
}
