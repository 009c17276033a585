/*
 * Upgrades the app's Realm schema step by step from an older version. Each block handles one
 * version and increments oldVersion, so blocks run in sequence from the stored version to the end:
 * starting at 2, steps 2 and 3 change nothing, step 4 adds WordModelForMeanings and
 * WordModelForWords, and step 5 adds WordMeaningWithA and WordMeaningWords. Steps 1, 4 and 5 wrap
 * class creation in try blocks that record failures to Crashlytics, and steps 1 and 4 advance the
 * version even after a failure, so later steps still run.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigration implements io.realm.RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // Version 0 only adds an index on the existing WordModel's word field.
        if (oldVersion == 0) {
            schema.get("WordModel")
                    .addIndex("word");
            oldVersion++;
        }
        if (oldVersion == 1) {

            try {
                // A failure in either creation is recorded, and the version still advances to 2.
                schema
                        .create("WordModelNew")
                        .addField("id", long.class)
                        .addField("word", String.class, FieldAttribute.INDEXED)
                        .addField("type", String.class)
                        .addField("meaning", String.class)
                        .addField("synonym", String.class)
                        .addField("antonym", String.class)
                        .addField("bookmark", String.class)
                        .addField("timestring", String.class)
                        .addField("timeLong", long.class);
                schema
                        .create("WordBookMarkModel")
                        .addField("word", String.class)
                        .addField("timestring", String.class)
                        .addField("timeLong", long.class);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            oldVersion++;
        }

        // Versions 2 and 3 make no schema change but must still increment, or the chain would
        // never reach step 4.
        if (oldVersion == 2) {
            oldVersion++;
        }


        if (oldVersion == 3) {
            oldVersion++;
        }

        if (oldVersion == 4) {
            try {
                // The meanings class is created first because the words class's list field below
                // references its schema.
                RealmObjectSchema meaningsSchema = schema
                        .create("WordModelForMeanings")
                        .addField("id", long.class)
                        .addField("type", String.class)
                        .addField("meaning", String.class)
                        .addField("synonym", String.class)
                        .addField("antonym", String.class);

                schema
                        .create("WordModelForWords")
                        .addField("id", long.class)
                        .addField("word", String.class, FieldAttribute.INDEXED)
                        .addRealmListField("meaningsRealmList", meaningsSchema);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            oldVersion++;
        }
        if (oldVersion == 5) {
            try {
                // Each byte[] column is paired with an int column, and type is an int here rather
                // than the String used in step 4.
                RealmObjectSchema meaningsSchema = schema
                        .create("WordMeaningWithA")
                        .addField("id", long.class)
                        .addField("type", int.class)
                        .addField("meaning", byte[].class)
                        .addField("isMeaningCompressed", int.class)
                        .addField("synonym", byte[].class)
                        .addField("isSynonymCompressed", int.class)
                        .addField("antonym", byte[].class)
                        .addField("isAntonymCompressed", int.class);

                // Same words-with-list shape as step 4, but the list points to the new byte-based
                // meanings schema.
                schema
                        .create("WordMeaningWords")
                        .addField("id", long.class)
                        .addField("word", String.class, FieldAttribute.INDEXED)
                        .addRealmListField("meaningsRealmList", meaningsSchema);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Every RealmMigration instance compares equal to every other.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof RealmMigration;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal instances with equal hash codes, matching equals above.
        return 37;
    }
}
