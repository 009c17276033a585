/*
 * Collects every stored word group and submits them to Firebase App Indexing as one background
 * job. The Context constructor only enqueues the job, and the system runs onHandleWork in its own
 * instance. onHandleWork opens the default Realm through loadWords and turns each WordGroup into a
 * note document titled "Synonyms for <word>". Each document gets the decoded first meaning as text
 * and an app link as URL. The whole batch goes out in one update call, then
 * pref_indexing_completed is set, and the Realm is closed in finally.
 */
package com.elratra.app.pocketthesaurus.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.DigitalDocumentBuilder;
import com.google.firebase.appindexing.builders.Indexables;

import app.util.AppUtils;
import app.util.TextDecoder;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class AppIndexUpdateService extends JobIntentService {

    private Context context;
    private static String logTag = "APP_INDEX_UPDATE";
    private Realm realm;

    /**
     * The Realm is kept in the field because the returned results are read from that instance
     * during the loop; onHandleWork closes it in finally.
     */
    private List<WordGroup> loadWords() {
        realm = Realm.getDefaultInstance();
        return realm.where(WordGroup.class).findAll();
    }

    public AppIndexUpdateService() {
    }

    public AppIndexUpdateService(Context context) {
        super();
        this.context = context;
        enqueueWork(context, AppIndexUpdateService.class, 42, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            Log.i(logTag, "Started Indexing");

            List<Indexable> indexList = new ArrayList<>();

            TextDecoder textDecoder = new TextDecoder();

            // Each word is built in its own try, so an entry that throws, such as one with an
            // empty meanings list at get(0), is logged and skipped while the rest are still
            // indexed.
            for (WordGroup word : loadWords()) {
                try {
                    DigitalDocumentBuilder builder =
                            Indexables.noteDigitalDocumentBuilder()
                                    .setName("Synonyms for " + word.getWord());

                    RealmList<CompressedWordEntry> entries = word.getMeaningsRealmList();

                    // Only the first meaning entry is indexed. Its compression flag becomes decode
                    // mode 0 when it is 0 and 1 for any other value.
                    builder.setText(textDecoder.decode(entries.get(0).getMeaningBytes(), word.getMeaningsRealmList().get(0).getMeaningCompressed() == 0 ? 0 : 1));
                    builder.setUrl(AppUtils.buildWordLink(word.getWord(), true).toString());

                    Indexable wordIndex = builder.build();
                    indexList.add(wordIndex);
                    Log.i(logTag, word.getWord());
                } catch (Exception e) {
                    Log.i(logTag, e.getMessage());
                }
            }
            // When no document was built, neither the update nor the completion preference is
            // written.
            if (indexList.size() > 0) {
                Indexable[] indexArray = new Indexable[indexList.size()];
                indexArray = indexList.toArray(indexArray);
                FirebaseAppIndex.getInstance(this).update(indexArray);

                AppUtils.putBooleanPref(getBaseContext(), "pref_indexing_completed", true);
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }
}
