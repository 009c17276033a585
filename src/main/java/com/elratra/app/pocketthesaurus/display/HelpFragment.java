/*
 * Shows a static help page: it inflates the help layout and adds no behaviour or state.
 */
package com.elratra.app.pocketthesaurus.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elratra.app.pocketthesaurus.R;

/**
 * The first page of the main screen: how to look words up.
 */
public class HelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
