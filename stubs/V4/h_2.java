// Stand-in for hbb20 CountryCodeAdapter (minified V4.h), package-private in the served ccp: the country list of the picker dialog.
package V4;

import android.app.Dialog;
import android.content.Context;

import com.hbb20.CountryCodePicker;

import java.util.ArrayList;

public class h_2 {
    public ArrayList d;
    public CountryCodePicker g;
    public Dialog j;
    public Context k;
    public android.view.View f;
    public android.view.View l;

    /** Countries whose name or code matches the query. */
    public ArrayList j(String query) {
        return new ArrayList();
    }

    public void d() {
    }
}
