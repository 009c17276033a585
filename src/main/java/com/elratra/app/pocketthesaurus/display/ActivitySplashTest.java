/*
 * Builds the dictionary Realm from text files under thesaurus/ on external storage, then copies
 * the finished Realm file back to external storage and opens the main screen. On a run where
 * isDataCopied is false, a background task imports allmeanings as word entries and links each word
 * from the 26 letter files to its entries. It then compacts the Realm and sets the flag. Later
 * runs go straight to the copy, which always precedes a 500 ms delayed start of the main activity.
 */
package com.elratra.app.pocketthesaurus.display;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.SimpleWordEntry;
import com.elratra.app.pocketthesaurus.model.SimpleWordGroup;
import com.elratra.app.pocketthesaurus.model.ThesaurusLink;
import com.google.gson.reflect.TypeToken;

import base.BaseActivity;

import app.util.AppHelper;
import app.util.AppUtils;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivitySplashTest extends BaseActivity {

    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.splash_text)
    TextView splash_text;

    private String sampleText= "abc";
    Activity activity;
    /**
     * One file per letter is read, a.txt through z.txt under thesaurus/.
     */
    String letters[]= {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    String ranges[]= {"0,2000", "2000,4000", "4000,6000", "6000,8000", "8000,10000", "10000,12000", "12000,14000", "14000,16000",
            "16000,18000", "18000,20000", "20000,22000", "22000,24000", "24000,26000", "26000,29340"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity= this;
        applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(activity);

        //Thesaurus data need to be initiated only once
        if (!AppUtils.getBooleanPref(activity, "isDataCopied", false)) {
            progress.setVisibility(View.VISIBLE);
            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // allmeanings is imported and committed first because each group below looks
                    // its meanings up by SimpleWordEntry id.
                    Realm realm= AppUtils.openRealmSafely(activity);
                    realm.beginTransaction();
                    realm.createAllFromJson(SimpleWordEntry.class, readThesaurusFile("allmeanings"));
                    realm.commitTransaction();
                    List<ThesaurusLink> allWordList= new ArrayList<>();
                    // All 26 letter files are parsed into one list before any group is written.
                    for (String letter: letters) {
                        allWordList.addAll((AppUtils.createGson().fromJson(readThesaurusFile(letter), new TypeToken<List<ThesaurusLink>>(){}.getType())));
                    }
                    for (ThesaurusLink thesaurusIndex: allWordList) {
                        // Each group gets its own transaction, so a failure part way keeps the
                        // groups committed so far. The id comes from rank, the word from url, and
                        // the title is a ", "-separated id list: "12, 40" attaches entries 12 and
                        // 40 in that order, while "12,40" throws NumberFormatException.
                        realm.beginTransaction();
                        SimpleWordGroup simpleWordGroup= realm.createObject(SimpleWordGroup.class);
                        simpleWordGroup.setId(thesaurusIndex.getRank());
                        simpleWordGroup.setWord(thesaurusIndex.getUrl());
                        String meanings[]= thesaurusIndex.getTitle().split(", ");
                        for (String meaningId : meanings) {
                            simpleWordGroup.getMeaningsRealmList().add(realm.where(SimpleWordEntry.class).equalTo("id", Integer.parseInt(meaningId)).findFirst());
                        }
                        realm.commitTransaction();
                        System.out.println(thesaurusIndex.getUrl());
                    }

                    // The instance is closed before compactRealm, which works only when no
                    // instance of that Realm is open; the printed boolean tells whether compaction
                    // happened.
                    realm.close();

                    System.out.println("Compact Result "+Realm.compactRealm(AppUtils.createRealmConfig(6)));

                    // The flag is set last, so an import interrupted earlier runs again on the
                    // next launch.
                    AppUtils.putBooleanPref(activity, "isDataCopied", true);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    progress.setVisibility(View.GONE);
                    copyDatabaseToStorage();
                }
            }.execute();
        } else {
            copyDatabaseToStorage();
        }
    }

    /**
     * Opens the Realm only to learn its file path and closes it before copying. Copy errors are
     * only printed, and the main screen opens either way after 500 ms. new Handler() binds to the
     * calling thread's looper, and both callers run on the main thread.
     */
    private void copyDatabaseToStorage() {
        Realm realm= AppUtils.openRealmSafely(activity);
        File file = new File(realm.getPath());
        realm.close();
        if (file.exists()) {
            File destFile = new File(Environment.getExternalStorageDirectory() + "/dictionary.realm");
            try (InputStream input = new FileInputStream(file);
                 OutputStream output = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        new Handler().postDelayed(this::openMainScreen, 500L);
    }

    private void openMainScreen() {
        AppHelper.startActivityWithTransition(activity, FragmentActivityMain.class, true, 100);
    }

    /**
     * Decodes bytes as ISO-8859-1, one character per byte, and joins lines with no separator, then
     * strips every asterisk: lines "hap*py" and "glad" give "happyglad".
     */
    public String readThesaurusFile(String fileName){
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, "thesaurus/"+fileName+".txt");

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            // A missing or unreadable file yields whatever was read so far
        }

        return text.toString().replaceAll("\\*","");
    }

}
