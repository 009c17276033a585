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
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.ThesaurusLink;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.model.WordMetadata;
import com.google.gson.reflect.TypeToken;

import base.BaseActivity;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.TextDecoder;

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

public class ActivitySplashTestNew extends BaseActivity {
    Activity activity;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.splash_text)
    TextView splash_text;

    private String label = "abc";
    String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g",
            "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
            "u", "v", "w", "x", "y", "z"};
    String[] chunkRanges = new String[]{
            "0,2000",
            "2000,2000",
            "4000,2000",
            "6000,2000",
            "8000,2000",
            "10000,2000",
            "12000,2000",
            "14000,2000",
            "16000,2000",
            "18000,2000",
            "20000,2000",
            "22000,2000",
            "24000,2000",

            "26000,5000"
    };

    private void copyDictionaryFile() {

        Realm realm = AppUtils.openRealmSafely(activity);
        File dictionaryFile = new File(realm.getPath());
        realm.close();

        if (dictionaryFile.exists()) {
            // Destination file on external storage
            File destinationFile = new File(Environment.getExternalStorageDirectory() + "/dictionary.realm");

            try (InputStream in = new FileInputStream(dictionaryFile);
                 OutputStream out = new FileOutputStream(destinationFile)) {
                // Buffer size
                byte[] buffer = new byte[1024];
                int length;

                // Copy file using buffer
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        new Handler().postDelayed(this::openMainScreen, 500);

    }

    private void openMainScreen() {
        AppHelper.startActivityWithTransition(activity, FragmentActivityMain.class, true, 100);
    }

    public String readThesaurusFile(String letterName) {
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, "thesaurus" + "/" + letterName + ".txt");

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(file),
                            "ISO-8859-1"
                    )
            );
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString().replaceAll("\\*", "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(activity);


        if (!AppUtils.getBooleanPref(activity, "isDataCopied", false)) {
            progress.setVisibility(View.VISIBLE);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    Realm realm = AppUtils.openRealmSafely(activity);

                    List<WordMetadata> wordMetadataList = new ArrayList<>();

                    for (String cr : chunkRanges) {
                        wordMetadataList.addAll(AppUtils.createGson().<List<WordMetadata>>fromJson
                                (readThesaurusFile(cr), new TypeToken<List<WordMetadata>>() {
                                }.getType()));
                    }

                    TextDecoder textDecoder = new TextDecoder();

                    for (WordMetadata word : wordMetadataList) {
                        realm.beginTransaction();

                        CompressedWordEntry compressedWordEntry = realm.createObject(CompressedWordEntry.class);
                        compressedWordEntry.setId(word.getWordCount());
                        compressedWordEntry.setType((byte) word.getPageNumber());

                        if (word.getRevision() == 1)
                            compressedWordEntry.setMeaningCompressed((byte) word.getRevision());

                        String[] arrString = word.getLanguage().substring(1, word.getLanguage().length() - 1).split(",\\s*");
                        byte[] ref = new byte[arrString.length];
                        for (int i = 0; i < arrString.length; i++) {
                            ref[i] = Byte.parseByte(arrString[i]);
                        }
                        compressedWordEntry.setMeaningBytes(ref);

                        if (word.getVersion() == 1)
                            compressedWordEntry.setSynonymCompressed((byte) word.getVersion());

                        String[] arrSynonyms = word.getDictionaryName().substring(1, word.getDictionaryName().length() - 1).split(",\\s*");
                        byte[] refSynonyms = new byte[arrSynonyms.length];
                        for (int i = 0; i < arrSynonyms.length; i++) {
                            refSynonyms[i] = Byte.parseByte(arrSynonyms[i]);
                        }

                        compressedWordEntry.setSynonymBytes(refSynonyms);
                        if (word.getLabel() != null && !word.getLabel().trim().isEmpty()) {
                            if (word.getPosition() == 1)
                                compressedWordEntry.setAntonymCompressed((byte) word.getPosition());

                            String[] arrAntonyms = word.getLabel().substring(1, word.getLabel().length() - 1).split(",\\s*");
                            byte[] refAntonyms = new byte[arrAntonyms.length];
                            for (int i = 0; i < arrAntonyms.length; i++) {
                                refAntonyms[i] = Byte.parseByte(arrAntonyms[i]);
                            }
                            compressedWordEntry.setAntonymBytes(refAntonyms);
                        }

                        System.out.println(word.getWordCount() + " " + textDecoder.decode(compressedWordEntry.getMeaningBytes(), compressedWordEntry.getMeaningCompressed()));

                        realm.commitTransaction();

                    }

                    List<ThesaurusLink> thesaurusLinkList = new ArrayList<>();

                    for (String letter : letters) {
                        thesaurusLinkList.addAll(AppUtils.createGson().<List<ThesaurusLink>>fromJson
                                (readThesaurusFile(letter), new TypeToken<List<ThesaurusLink>>() {
                                }.getType()));
                    }

                    for (ThesaurusLink link : thesaurusLinkList) {
                        realm.beginTransaction();

                        WordGroup wordGroup = realm.createObject(WordGroup.class);
                        wordGroup.setId(link.getRank());
                        wordGroup.setWord(link.getUrl());
                        String[] arrString = link.getTitle().split(", ");

                        for (String s : arrString) {
                            CompressedWordEntry compressedWordEntry = realm.where(CompressedWordEntry.class).equalTo("id", Integer.parseInt(s)).findFirst();
                            wordGroup.getMeaningsRealmList().add(compressedWordEntry);
                        }

                        realm.commitTransaction();
                        System.out.println(link.getUrl());
                    }

                    realm.close();

                    boolean result = Realm.compactRealm(AppUtils.createRealmConfig(6));
                    System.out.println("Compact Result " + result);

                    AppUtils.putBooleanPref(activity, "isDataCopied", true);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    progress.setVisibility(View.GONE);
                    copyDictionaryFile();
                }
            }.execute();

        } else {
            copyDictionaryFile();
        }

    }
}
