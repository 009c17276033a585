/*
 * Builds the dictionary in two passes. selectLemmas reads the sense tag counts and the four index
 * files to rank, trim and order the lemmas and their senses. write then opens a Realm under a
 * temporary name and creates one WordGroup per lemma, while synset parses each data-file line by
 * byte offset the first time it is needed. Both the raw data files and the parsed synsets are
 * cached, so a synset shared by several lemmas is parsed once and stored as one entry that several
 * groups link to.
 */
package wordnet;

import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

/**
 * Build step: writes the app's bundled dictionary (assets/dictionary.realm, schema version 6) from
 * Debian's WordNet. The 93135 most used lemmas become word groups with ids 0..93134 in
 * alphabetical order; each synset they belong to becomes one CompressedWordEntry with its word
 * type, its gloss as meaning, its words (for an adjective followed by those of its similar
 * synsets) as synonyms and the WordNet antonyms of its words. A word's meanings come most used
 * first across its word types, by the tag counts of cntlist.rev. Texts over 40 bytes are stored
 * compressed (mode 1) when that makes them shorter, others plain (mode 0).
 * Usage: WordNetDictionary wordnet-dir output-file
 */
public class WordNetDictionary {
    /**
     * selectLemmas takes exactly this many, so the index files must hold at least this many
     * distinct lemmas or the sublist call throws.
     */
    private static final int WORDS = 93135;
    /**
     * Also the prefix of every synset key and the suffix of the data and index file names, e.g.
     * "noun" for data.noun. A lemma listed in several index files gets its keys in this order
     * before sense sorting.
     */
    private static final String[] POS = {"noun", "verb", "adj", "adv"};

    private final File wordnet;
    /**
     * Whole data files by part of speech, read once on first use.
     */
    private final Map<String, byte[]> data = new HashMap<>();
    /**
     * Parsed synsets by key; the entry a synset holds is what keeps it to one CompressedWordEntry.
     */
    private final Map<String, Synset> synsets = new HashMap<>();

    private static class Lemma {
        final String word;
        /**
         * Sum of the tagged-sense counts from every index file that lists the word.
         */
        int tagCount;
        final List<String> synsetKeys = new ArrayList<>();
        /**
         * Tag count of each of this lemma's senses, keyed by synset key; zero when cntlist.rev has
         * no line for it.
         */
        final Map<String, Integer> senseTagCounts = new HashMap<>();

        Lemma(String word) {
            this.word = word;
        }
    }

    private static class Synset {
        byte type;
        final List<String> words = new ArrayList<>();
        /**
         * Each holds the target offset, the target part of speech and the four-hex-digit
         * source/target field.
         */
        final List<String[]> antonymPointers = new ArrayList<>();
        final List<String> similarKeys = new ArrayList<>();
        String gloss;
        /**
         * Null until the first lemma that lists this synset is written.
         */
        CompressedWordEntry entry;
    }

    private WordNetDictionary(File wordnet) {
        this.wordnet = wordnet;
    }

    public static void main(String[] args) throws IOException {
        File output = new File(args[1]);
        if (output.exists()) {
            // An existing output is left as is, so repeated builds do nothing; delete it to
            // rebuild.
            return;
        }
        new WordNetDictionary(new File(args[0])).write(output);
    }

    private void write(File output) throws IOException {
        List<Lemma> lemmas = selectLemmas();
        File temp = new File(output.getParentFile(), output.getName() + ".building");
        // Drops a leftover from an interrupted run, which the store would otherwise load, so new
        // objects would be added to its old ones.
        temp.delete();
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .directory(output.getParentFile()).name(temp.getName()).schemaVersion(6).build();
        Realm realm = Realm.getInstance(configuration);
        realm.beginTransaction();
        // Counts only newly created entries, so entry ids run 0, 1, 2 in the order synsets are
        // first met while walking groups alphabetically.
        int entryId = 0;
        for (int id = 0; id < lemmas.size(); id++) {
            WordGroup group = realm.createObject(WordGroup.class);
            group.setId(id);
            group.setWord(lemmas.get(id).word);
            for (String key : lemmas.get(id).synsetKeys) {
                Synset synset = synset(key);
                // A synset met again, e.g. one both "big" and "large" list, reuses its entry
                // instead of creating a duplicate.
                if (synset.entry == null) {
                    synset.entry = createEntry(realm, entryId++, synset);
                }
                group.getMeaningsRealmList().add(synset.entry);
            }
        }
        realm.commitTransaction();
        realm.close();
        // Without a replace option this move fails if the output exists, which main has already
        // ruled out.
        Files.move(temp.toPath(), output.toPath());
        System.out.println("Dictionary: " + lemmas.size() + " words, " + entryId + " meanings, " + output.length() + " bytes");
    }

    private CompressedWordEntry createEntry(Realm realm, int id, Synset synset) throws IOException {
        CompressedWordEntry entry = realm.createObject(CompressedWordEntry.class);
        entry.setId(id);
        entry.setType(synset.type);
        byte[] meaning = encode(synset.gloss);
        entry.setMeaningBytes(meaning);
        entry.setMeaningCompressed(mode(meaning, synset.gloss));
        // The LinkedHashSet drops repeats while keeping first-seen order, so the synset's own
        // words stay ahead of those of its similar synsets.
        Set<String> words = new LinkedHashSet<>(synset.words);
        for (String key : synset.similarKeys) {
            words.addAll(synset(key).words);
        }
        String synonyms = String.join(", ", words);
        byte[] synonymBytes = encode(synonyms);
        entry.setSynonymBytes(synonymBytes);
        entry.setSynonymCompressed(mode(synonymBytes, synonyms));
        Set<String> antonyms = new LinkedHashSet<>();
        for (String[] pointer : synset.antonymPointers) {
            List<String> targetWords = synset(pointer[1] + pointer[0]).words;
            // The last two hex digits of the source/target field give the 1-based target word:
            // "0102" gives "02", 2, index 1.
            antonyms.add(targetWords.get(Integer.parseInt(pointer[2].substring(2), 16) - 1));
        }
        // A synset with no antonym pointers leaves the antonym fields unset.
        if (!antonyms.isEmpty()) {
            String text = String.join(", ", antonyms);
            byte[] antonymBytes = encode(text);
            entry.setAntonymBytes(antonymBytes);
            entry.setAntonymCompressed(mode(antonymBytes, text));
        }
        return entry;
    }

    private static byte[] encode(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // Short texts skip compression; 40 bytes or fewer are always stored as is.
        if (plain.length <= 40) {
            return plain;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        // deflate fills at most 512 bytes per call; the loop drains output until the whole input
        // has been compressed.
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the deflater's native memory, which is not tied to garbage collection.
        deflater.end();
        // A 60-byte text deflating to 65 bytes stays plain; only a strictly shorter result is
        // kept.
        return compressed.size() < plain.length ? compressed.toByteArray() : plain;
    }

    /**
     * encode compresses only when that is shorter, so a shorter result is the compressed one.
     */
    private static byte mode(byte[] bytes, String text) {
        return (byte) (bytes.length < text.getBytes(StandardCharsets.UTF_8).length ? 1 : 0);
    }

    /**
     * The most used lemmas (tagged senses in WordNet's index), single words before phrases, then
     * shorter before longer; returned in alphabetical order, each with its senses most tagged
     * first (ties and untagged senses in WordNet's order).
     */
    private List<Lemma> selectLemmas() throws IOException {
        // cntlist.rev: "begin%2:30:00:: 1 375" is sense 1 of the verb "begin", tagged 375 times.
        Map<String, Integer> tagCounts = new HashMap<>();
        // Each line is "sense_key sense_number tag_count"; ISO-8859-1 maps every byte to one char.
        for (String line : Files.readAllLines(new File(wordnet, "cntlist.rev").toPath(), StandardCharsets.ISO_8859_1)) {
            String[] fields = line.split(" ");
            int percent = fields[0].indexOf('%');
            // The digit after '%' is the synset type, 1 to 5, with 5 (satellite adjectives) folded
            // into "adj"; "begin%2..." gives '2' - '1' = 1, "verb".
            String pos = new String[]{"noun", "verb", "adj", "adv", "adj"}[fields[0].charAt(percent + 1) - '1'];
            // Keys look like "begin verb 1"; merge adds counts when two sense keys land on the
            // same word, type and sense number.
            tagCounts.merge(fields[0].substring(0, percent) + " " + pos + " " + fields[1], Integer.parseInt(fields[2]), Integer::sum);
        }
        Map<String, Lemma> lemmas = new LinkedHashMap<>();
        for (String pos : POS) {
            for (String line : Files.readAllLines(new File(wordnet, "index." + pos).toPath(), StandardCharsets.ISO_8859_1)) {
                // The license header lines at the top of each index file begin with spaces.
                if (line.startsWith(" ")) {
                    continue;
                }
                // Index lines read: lemma, pos, synset count, pointer count, that many pointer
                // symbols, sense count, tagged-sense count, then the synset offsets. With 3
                // pointer symbols the tagged count is field 8 and the offsets start at field 9.
                String[] fields = line.trim().split(" ");
                // Keyed by the raw index word, so the same lemma from different parts of speech
                // merges into one Lemma.
                Lemma lemma = lemmas.computeIfAbsent(fields[0], name -> new Lemma(name.replace('_', ' ')));
                int synsetCount = Integer.parseInt(fields[2]);
                int pointerCount = Integer.parseInt(fields[3]);
                lemma.tagCount += Integer.parseInt(fields[5 + pointerCount]);
                for (int i = 0; i < synsetCount; i++) {
                    lemma.synsetKeys.add(pos + fields[6 + pointerCount + i]);
                    // Sense i+1 is the offset's position on the index line, matching the sense
                    // numbers in cntlist.rev.
                    lemma.senseTagCounts.put(pos + fields[6 + pointerCount + i], tagCounts.getOrDefault(fields[0] + " " + pos + " " + (i + 1), 0));
                }
            }
        }
        List<Lemma> chosen = new ArrayList<>(lemmas.values());
        // The last tie-break on the word makes the ranking total, so the same lemmas are chosen
        // every run.
        chosen.sort(Comparator.comparingInt((Lemma lemma) -> -lemma.tagCount)
                .thenComparing(lemma -> lemma.word.contains(" "))
                .thenComparingInt(lemma -> lemma.word.length())
                .thenComparing(lemma -> lemma.word));
        chosen = new ArrayList<>(chosen.subList(0, WORDS));
        for (Lemma lemma : chosen) {
            // Negated counts give most-tagged first; List.sort is stable, so equal counts keep
            // their index order.
            lemma.synsetKeys.sort(Comparator.comparingInt(key -> -lemma.senseTagCounts.get(key)));
        }
        // Case-insensitive order with an exact-case tie-break; these positions become the group
        // ids.
        chosen.sort(Comparator.comparing((Lemma lemma) -> lemma.word.toLowerCase()).thenComparing(lemma -> lemma.word));
        return chosen;
    }

    /**
     * A synset by its data file and byte offset, e.g. "adj01148283".
     */
    private Synset synset(String key) throws IOException {
        Synset synset = synsets.get(key);
        if (synset != null) {
            return synset;
        }
        // The last eight characters are the byte offset of the synset's line in the data file:
        // "adj01148283" reads data.adj from byte 1148283.
        String pos = key.substring(0, key.length() - 8);
        byte[] file = data.get(pos);
        if (file == null) {
            file = Files.readAllBytes(new File(wordnet, "data." + pos).toPath());
            data.put(pos, file);
        }
        int start = Integer.parseInt(key.substring(key.length() - 8));
        int end = start;
        // Scans to the end of the line.
        while (file[end] != '\n') {
            end++;
        }
        String line = new String(file, start, end - start, StandardCharsets.ISO_8859_1);
        // Fields come before " | ", the gloss after it.
        int bar = line.indexOf(" | ");
        // Data lines read: offset, lexicographer file, synset type, word count, pairs of word and
        // lex id, pointer count, then four fields per pointer.
        String[] fields = line.substring(0, bar).split(" ");

        synset = new Synset();
        synset.gloss = line.substring(bar + 3).trim();
        // The synset type letter decides the stored type; 'a' and satellite 's' both give 2.
        switch (fields[2]) {
            case "n": synset.type = 3; break;
            case "v": synset.type = 4; break;
            case "r": synset.type = 1; break;
            default: synset.type = 2;
        }
        // The word count is two hex digits, e.g. "0a" is 10; the pointer count below is decimal.
        int wordCount = Integer.parseInt(fields[3], 16);
        for (int i = 0; i < wordCount; i++) {
            // Each word is followed by its lex id, hence the step of two; adjective position
            // markers such as "(p)" are stripped.
            synset.words.add(fields[4 + 2 * i].replaceAll("\\((a|p|ip)\\)$", "").replace('_', ' '));
        }
        int pointers = 4 + 2 * wordCount;
        int pointerCount = Integer.parseInt(fields[pointers]);
        for (int i = 0; i < pointerCount; i++) {
            // Each pointer is symbol, target offset, target part of speech and source/target
            // field.
            int at = pointers + 1 + 4 * i;
            if (fields[at].equals("&")) {
                synset.similarKeys.add("adj" + fields[at + 1]);
            }
            if (fields[at].equals("!")) {
                // A satellite target 's' falls to "adj", since satellites live in data.adj.
                String targetPos = fields[at + 2].equals("n") ? "noun" : fields[at + 2].equals("v") ? "verb"
                        : fields[at + 2].equals("r") ? "adv" : "adj";
                synset.antonymPointers.add(new String[]{fields[at + 1], targetPos, fields[at + 3]});
            }
        }
        synsets.put(key, synset);
        return synset;
    }
}
