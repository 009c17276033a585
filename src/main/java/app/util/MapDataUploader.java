/*
 * Stores the device's current location with a looked-up word in Firebase Realtime Database and
 * reads recent entries back for a map. uploadLocation writes one DataMapModel under map/<uid>, and
 * fetchMapData reads children of "map" once, rewrites each child's string form into parseable
 * JSON, converts it with Gson and hands the list to a MapDataReceiver. Both need a signed-in
 * Firebase user; uploading also needs both location permissions and a resolved location.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elratra.app.pocketthesaurus.model.DataMapModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import app.map.MapDataReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapDataUploader {
    public static void uploadLocation(Context context, String word) {
        // Words with commas are skipped because the reading side ends the word value at the first
        // comma: "salt, pepper" would come back as "salt".
        if (word.contains(","))
            return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = AppUtils.resolveLocation(context, null);
            // Without a resolved location nothing is written.
            if (location == null) {
                return;
            }
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DataMapModel dataMapModel = new DataMapModel(location.getLatitude(), location.getLongitude(), System.currentTimeMillis(), word);
            // setValue replaces the node, so each user keeps one latest point rather than a
            // history.
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
                firebaseDatabase.getReference("map/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(dataMapModel);
        }
    }

    public static void fetchMapData(MapDataReceiver mapHelper) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Gson gson = AppUtils.createGson();
            // limitToLast(100) keeps the last 100 children in key order, that is, up to 100 users'
            // entries; a single-value listener fires once and is then removed.
            FirebaseDatabase.getInstance().getReference("map").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On cancellation the receiver is not called.
                    System.out.println();
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        // The node's value is expected as a map from user key to each entry's
                        // field map; an absent node yields null, whose NullPointerException is
                        // caught below.
                        HashMap<String, Object> objectHashMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        ArrayList<DataMapModel> dataMapModels = new ArrayList<>();
                        for (Map.Entry<String, Object> entry : objectHashMap.entrySet()) {
                            // Quote the word value so the map's string form parses as JSON
                            String data = entry.getValue().toString().replaceAll("(word=)(.*?)(,|\\})", "$1\"$2\"$3");
                            DataMapModel model = gson.fromJson(data, DataMapModel.class);
                            dataMapModels.add(model);
                        }
                        // The receiver gets the whole list in one call; any entry that fails to
                        // parse aborts the list and only the exception is recorded.
                        mapHelper.onMapDataLoaded(dataMapModels);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }
}
