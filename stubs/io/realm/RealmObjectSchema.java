/*
 * Stand-in for Realm Java (io.realm): one class of a RealmSchema, its fields with their types and
 * which of them are indexed.
 */
package io.realm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, String> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Boolean> indexed = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Any class is taken by name; Realm throws IllegalArgumentException for a type it cannot
        // store.
        put(fieldName, fieldType.getName());
        // Only INDEXED is kept; PRIMARY_KEY and REQUIRED are dropped, where Realm sets the primary
        // key and nullability.
        indexed.put(fieldName, Arrays.asList(attributes).contains(FieldAttribute.INDEXED));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        put(fieldName, "RealmList<" + objectSchema.getClassName() + ">");
        indexed.put(fieldName, false);
        return this;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        if (!fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        if (indexed.get(fieldName)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        indexed.put(fieldName, true);
        return this;
    }

    private void put(String fieldName, String type) {
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fieldTypes.put(fieldName, type);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(className);
        out.writeInt(fieldTypes.size());
        for (Map.Entry<String, String> field : fieldTypes.entrySet()) {
            out.writeUTF(field.getKey());
            out.writeUTF(field.getValue());
            out.writeBoolean(indexed.get(field.getKey()));
        }
    }

    static RealmObjectSchema read(ByteBuffer in) {
        RealmObjectSchema schema = new RealmObjectSchema(Store.readUtf(in));
        for (int count = in.getInt(); count > 0; count--) {
            String name = Store.readUtf(in);
            schema.fieldTypes.put(name, Store.readUtf(in));
            schema.indexed.put(name, in.get() != 0);
        }
        return schema;
    }
}
