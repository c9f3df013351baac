package app.ui2;

import androidx.core.util.Pair;

import app.ui.overlay.ActionClickListener;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one ActionClickListener, fixed at construction. As the completed-rides range picker's OK
 * listener, the chosen range (UTC days) becomes the button label and reloads the list.
 */
public final class ServiceHolder implements MaterialPickerOnPositiveButtonClickListener {
    public final ActionClickListener service;

    public ServiceHolder(ActionClickListener actionClickListener) {
        this.service = actionClickListener;
    }

    @Override
    public void onPositiveButtonClick(Object selection) {
        Pair<Long, Long> range = (Pair<Long, Long>) selection;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = format.format(new Date(range.first));
        String end = format.format(new Date(range.second));
        CompletedRideFragment fragment = (CompletedRideFragment) this.service.target;
        fragment.dateButton.setText(start + " - " + end);
        fragment.loadRides(start, end);
    }
}
