/*
 * Fragment that inflates fragment_sample and shows in its textView the text passed to
 * createInstance.
 */
package br.com.midemex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.midemex.R;

public class CustomFragment extends Fragment {

    private String mText = "";

    /**
     * The text is kept only in a field, not in fragment arguments, so an instance the framework
     * recreates with the no-argument constructor starts with the empty default.
     */
    public static CustomFragment createInstance(final String text){
        CustomFragment f = new CustomFragment();
        f.mText = text;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_sample,container,false);
        final TextView mTvInFragment = (TextView) v.findViewById(R.id.textView);
        mTvInFragment.setText(mText);
        return v;
    }
}
