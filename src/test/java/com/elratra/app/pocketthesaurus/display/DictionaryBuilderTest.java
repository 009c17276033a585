/*
 * Checks the two builder splash activities that turn JSON files in a thesaurus folder on external
 * storage into a Realm dictionary and then open the main screen. The plain builder reads
 * allmeanings.txt plus one file per letter. The compressed builder reads files named by numeric
 * ranges, whose fields hold byte lists of UTF-8 or deflated text. Each test writes the files,
 * launches a builder, waits for the intent naming FragmentActivityMain, then opens the copied
 * database and checks the word "happy".
 */
package com.elratra.app.pocketthesaurus.display;

import static com.elratra.app.pocketthesaurus.AppDriver.awaitStartedActivity;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.SimpleWordGroup;
import com.elratra.app.pocketthesaurus.model.WordGroup;

import app.util.TextDecoder;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryBuilderTest {
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Files are written as ISO-8859-1, so each char becomes one byte. The JSON written here is
     * plain ASCII, including the byte lists written as decimal text.
     */
    private void write(String name, String json) throws Exception {
        File file = new File(storage, "thesaurus/" + name + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The letter files: "happy" (rank 7) with the given meaning ids, every other letter empty.
     */
    private void writeLetters(String meaningIds) throws Exception {
        for (char letter = 'a'; letter <= 'z'; letter++) {
            write(String.valueOf(letter), letter == 'h' ? "[{\"rank\":7,\"title\":\"" + meaningIds + "\",\"url\":\"happy\"}]" : "[]");
        }
    }

    /**
     * The dictionary the builder copied out to external storage.
     */
    private Realm builtDictionary() {
        // Directory, name and schema version must match what the builder wrote, or Realm will not
        // open the file as this configuration.
        return Realm.getInstance(new RealmConfiguration.Builder().directory(storage).name("dictionary.realm").schemaVersion(6).build());
    }

    @Test
    public void plainBuilderTurnsTheThesaurusFolderIntoADictionary() throws Exception {
        // Meaning 1 holds "feeling *joy" but is expected back as "feeling joy", so the builder
        // strips the asterisk.
        write("allmeanings", "[{\"id\":1,\"type\":\"adjective\",\"meaning\":\"feeling *joy\",\"synonym\":\"glad, content\"},"
                + "{\"id\":2,\"type\":\"adjective\",\"meaning\":\"lucky\",\"synonym\":\"fortunate\"}]");
        writeLetters("1, 2");

        Robolectric.buildActivity(ActivitySplashTest.class).setup();
        assertEquals(FragmentActivityMain.class.getName(), awaitStartedActivity().getComponent().getClassName());

        Realm dictionary = builtDictionary();
        SimpleWordGroup happy = dictionary.where(SimpleWordGroup.class).equalTo("word", "happy").findFirst();
        assertEquals(7, happy.getId());
        // Meanings follow the order of ids in the title: index 0 is id 1 and index 1 is id 2,
        // whose synonym is "fortunate".
        assertEquals("feeling joy", happy.getMeaningsRealmList().get(0).getMeaning());
        assertEquals("fortunate", happy.getMeaningsRealmList().get(1).getSynonym());
        dictionary.close();
    }

    /**
     * Arrays.toString gives text like "[1, -2, 3]", quoted as a JSON string. Java bytes are
     * signed, so deflated bytes of 0x80 and above appear as negative numbers.
     */
    private static String byteList(byte[] bytes) {
        return "\"" + Arrays.toString(bytes) + "\"";
    }

    @Test
    public void compressedBuilderTurnsTheThesaurusFolderIntoADictionary() throws Exception {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed)) {
            out.write("feeling or showing pleasure".getBytes(StandardCharsets.UTF_8));
        }
        // The asserts below show which field becomes what: the language bytes come back as the
        // meaning, dictionaryName as the synonyms, label as the antonyms, and pageNumber 2 as the
        // type. wordCount 3 matches the id the letter file lists.
        String entry = "{\"wordCount\":3,\"pageNumber\":2,\"revision\":1,\"language\":" + byteList(compressed.toByteArray())
                + ",\"version\":0,\"dictionaryName\":" + byteList("glad, content".getBytes(StandardCharsets.UTF_8))
                + ",\"position\":0,\"label\":" + byteList("sad".getBytes(StandardCharsets.UTF_8)) + "}";
        // File names are "start,count": thirteen files of 2000 and one of 5000, covering 0 to
        // 31000. Only the first holds the entry, and the rest are written as empty arrays.
        for (String chunk : new String[]{"0,2000", "2000,2000", "4000,2000", "6000,2000", "8000,2000", "10000,2000",
                "12000,2000", "14000,2000", "16000,2000", "18000,2000", "20000,2000", "22000,2000", "24000,2000", "26000,5000"}) {
            write(chunk, chunk.equals("0,2000") ? "[" + entry + "]" : "[]");
        }
        writeLetters("3");

        Robolectric.buildActivity(ActivitySplashTestNew.class).setup();
        assertEquals(FragmentActivityMain.class.getName(), awaitStartedActivity().getComponent().getClassName());

        Realm dictionary = builtDictionary();
        CompressedWordEntry meaning = dictionary.where(WordGroup.class).equalTo("word", "happy").findFirst().getMeaningsRealmList().get(0);
        TextDecoder decoder = new TextDecoder();
        // Each byte field carries its own mode, so decode gets the matching getter's value. The
        // meaning went in deflated, and the synonyms and antonyms went in as plain UTF-8.
        assertEquals("feeling or showing pleasure", decoder.decode(meaning.getMeaningBytes(), meaning.getMeaningCompressed()));
        assertEquals("glad, content", decoder.decode(meaning.getSynonymBytes(), meaning.getSynonymCompressed()));
        assertEquals("sad", decoder.decode(meaning.getAntonymBytes(), meaning.getAntonymCompressed()));
        assertEquals(2, meaning.getType());
        dictionary.close();
    }
}
