/*
 * Shows searched words with their coordinates. The view starts with an empty list adapter and asks
 * MapDataUploader to fetch the data, passing this fragment as the receiver; the list fills when
 * onMapDataLoaded is called back.
 */
package com.elratra.app.pocketthesaurus.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.DataMapModel;

import app.map.MapDataReceiver;
import app.util.MapDataUploader;

import java.util.List;
import java.util.Locale;

/**
 * Trending words: the last words searched, each with the place it was searched from.
 */
public class MapFragment extends Fragment implements MapDataReceiver {
    private ArrayAdapter<String> places;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        places = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.map_list)).setAdapter(places);
        MapDataUploader.fetchMapData(this);
        return view;
    }

    @Override
    public void onMapDataLoaded(List<DataMapModel> dataMapModels) {
        // Clears first, so a repeated callback replaces the rows instead of appending to them.
        places.clear();
        for (DataMapModel place : dataMapModels) {
            // The English locale keeps a dot as the decimal mark; e.g. "calm" at 51.50738,
            // -0.12776 is shown as "calm  51.5074, -0.1278".
            places.add(String.format(Locale.ENGLISH, "%s  %.4f, %.4f", place.getWord(), place.getLatitude(), place.getLongitude()));
        }
    }
}
