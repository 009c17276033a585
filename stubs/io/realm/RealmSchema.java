/*
 * Stand-in for Realm Java (io.realm): the classes a migration has declared in a file, kept in the
 * file with the objects.
 */
package io.realm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(classes.size());
        for (RealmObjectSchema schema : classes.values()) {
            schema.write(out);
        }
    }

    void read(ByteBuffer in) {
        for (int count = in.getInt(); count > 0; count--) {
            RealmObjectSchema schema = RealmObjectSchema.read(in);
            classes.put(schema.getClassName(), schema);
        }
    }
}
