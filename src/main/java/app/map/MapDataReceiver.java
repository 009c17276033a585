/*
 * Callback that receives the loaded list of searched words with their places.
 */
package app.map;

import com.elratra.app.pocketthesaurus.model.DataMapModel;

import java.util.List;

public interface MapDataReceiver {
    void onMapDataLoaded(List<DataMapModel> dataMapModels);
}
