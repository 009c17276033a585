/*
 * Stand-in for Realm Java (io.realm): the objects of one file, held in memory while any Realm has
 * the file open. The file holds the schema version, the dynamic schema and every object field by
 * field; list elements are stored as (table, row) pairs.
 */
package io.realm;

import io.realm.exceptions.RealmFileException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private static final int MAGIC = 0x524c4d31;
    private static final Map<String, WeakReference<Store>> OPEN = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();

    private final File file;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    final RealmSchema schema = new RealmSchema();
    private long schemaVersion;
    private int users;
    private long stamp;

    private Store(File file) {
        this.file = file;
    }

    static Store open(RealmConfiguration configuration) {
        synchronized (OPEN) {
            String path = configuration.getPath();
            WeakReference<Store> reference = OPEN.get(path);
            Store store = reference == null ? null : reference.get();
            if (store == null || store.stamp != stampOf(configuration.getFile())) {
                store = load(configuration);
                OPEN.put(path, new WeakReference<>(store));
            }
            store.users++;
            return store;
        }
    }

    private static Store load(RealmConfiguration configuration) {
        Store store = new Store(configuration.getFile());
        long version = configuration.getSchemaVersion();
        if (!store.file.exists()) {
            store.schemaVersion = version;
            store.write();
            return store;
        }
        store.read();
        if (store.schemaVersion > version) {
            throw new IllegalArgumentException("Provided schema version " + version
                    + " is less than last set version " + store.schemaVersion + ".");
        }
        if (store.schemaVersion < version) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, version);
            }
            store.schemaVersion = version;
            store.write();
        }
        return store;
    }

    static boolean compact(RealmConfiguration configuration) {
        synchronized (OPEN) {
            WeakReference<Store> reference = OPEN.get(configuration.getPath());
            Store open = reference == null ? null : reference.get();
            if (open != null && open.users > 0) {
                return false;
            }
            Store store = new Store(configuration.getFile());
            store.read();
            store.write();
            return true;
        }
    }

    void release() {
        synchronized (OPEN) {
            WeakReference<Store> reference = OPEN.get(file.getAbsolutePath());
            if (--users == 0 && reference != null && reference.get() == this) {
                OPEN.remove(file.getAbsolutePath());
            }
        }
    }

    synchronized List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
    }

    synchronized void add(RealmObject object) {
        if (object.store == this) {
            return;
        }
        try {
            for (Field field : fields(object.getClass())) {
                if (field.getType() == RealmList.class && field.get(object) == null) {
                    field.set(object, new RealmList<>());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        object.store = this;
        table(object.getClass()).add(object);
    }

    synchronized void remove(RealmObject object) {
        List<RealmObject> rows = table(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                object.store = null;
                return;
            }
        }
    }

    synchronized void clear(Class<?> clazz) {
        for (RealmObject object : table(clazz)) {
            object.store = null;
        }
        table(clazz).clear();
    }

    /**
     * The stored fields of a model class: its own and its superclasses' below RealmObject.
     */
    static Field[] fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Field[] cached = FIELDS.get(clazz);
            if (cached != null) {
                return cached;
            }
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            cached = fields.toArray(new Field[0]);
            FIELDS.put(clazz, cached);
            return cached;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static long stampOf(File file) {
        return file.lastModified() * 31 + file.length();
    }

    /**
     * Realm also stores boolean, short, float, double, Date and single-object link fields; this
     * stub rejects every field type except these six, and so fails on the first write.
     */
    private static char typeCode(Class<?> type) {
        if (type == int.class) return 'I';
        if (type == long.class) return 'J';
        if (type == byte.class) return 'B';
        if (type == String.class) return 'S';
        if (type == byte[].class) return 'b';
        if (type == RealmList.class) return 'L';
        throw new IllegalArgumentException("Field type not supported: " + type.getName());
    }

    synchronized void write() {
        try {
            adoptListElements();
            List<Class<?>> classes = new ArrayList<>(tables.keySet());
            Map<Class<?>, Integer> tableIndex = new HashMap<>();
            List<Map<RealmObject, Integer>> rowIndex = new ArrayList<>();
            for (Class<?> clazz : classes) {
                tableIndex.put(clazz, tableIndex.size());
                Map<RealmObject, Integer> rows = new IdentityHashMap<>();
                for (RealmObject object : tables.get(clazz)) {
                    rows.put(object, rows.size());
                }
                rowIndex.add(rows);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1 << 16);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeLong(schemaVersion);
            schema.write(out);
            out.writeInt(classes.size());
            for (Class<?> clazz : classes) {
                out.writeUTF(clazz.getName());
                out.writeInt(tables.get(clazz).size());
                Field[] fields = fields(clazz);
                out.writeInt(fields.length);
                for (Field field : fields) {
                    out.writeUTF(field.getName());
                    out.writeChar(typeCode(field.getType()));
                }
            }
            for (Class<?> clazz : classes) {
                Field[] fields = fields(clazz);
                for (RealmObject object : tables.get(clazz)) {
                    for (Field field : fields) {
                        writeValue(out, typeCode(field.getType()), field.get(object), tableIndex, rowIndex);
                    }
                }
            }
            out.flush();

            File parent = file.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            File temp = new File(parent, file.getName() + ".tmp");
            Files.write(temp.toPath(), bytes.toByteArray());
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            stamp = stampOf(file);
        } catch (IOException | IllegalAccessException e) {
            throw new RealmFileException("Cannot write " + file, e);
        }
    }

    /**
     * An unmanaged object put into a managed list is stored along with it.
     */
    private void adoptListElements() throws IllegalAccessException {
        // Realm copies an unmanaged object into the Realm as soon as it is added to a managed
        // RealmList; this stub stores that same instance, and only when the store is next written.
        for (Class<?> clazz : new ArrayList<>(tables.keySet())) {
            for (Field field : fields(clazz)) {
                if (field.getType() != RealmList.class) {
                    continue;
                }
                for (RealmObject object : new ArrayList<>(tables.get(clazz))) {
                    for (Object element : (List<?>) field.get(object)) {
                        if (element != null && ((RealmObject) element).store != this) {
                            add((RealmObject) element);
                        }
                    }
                }
            }
        }
    }

    private static void writeValue(DataOutputStream out, char type, Object value,
                                   Map<Class<?>, Integer> tableIndex, List<Map<RealmObject, Integer>> rowIndex) throws IOException {
        switch (type) {
            case 'I': out.writeInt((Integer) value); break;
            case 'J': out.writeLong((Long) value); break;
            case 'B': out.writeByte((Byte) value); break;
            case 'S':
                writeBytes(out, value == null ? null : ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case 'b': writeBytes(out, (byte[]) value); break;
            default:
                List<?> list = (List<?>) value;
                out.writeInt(list.size());
                for (Object element : list) {
                    if (element == null) {
                        out.writeInt(-1);
                    } else {
                        int table = tableIndex.get(element.getClass());
                        out.writeInt(table);
                        out.writeInt(rowIndex.get(table).get(element));
                    }
                }
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(value.length);
            out.write(value);
        }
    }

    private void read() {
        try {
            ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            if (in.getInt() != MAGIC) {
                throw new IOException("Not a Realm file");
            }
            schemaVersion = in.getLong();
            schema.read(in);
            int tableCount = in.getInt();
            List<List<RealmObject>> rows = new ArrayList<>();
            List<Field[]> columns = new ArrayList<>();
            List<char[]> types = new ArrayList<>();
            for (int t = 0; t < tableCount; t++) {
                Class<?> clazz = Class.forName(readUtf(in), true, Store.class.getClassLoader());
                int count = in.getInt();
                int fieldCount = in.getInt();
                Field[] fields = new Field[fieldCount];
                char[] codes = new char[fieldCount];
                for (int f = 0; f < fieldCount; f++) {
                    String name = readUtf(in);
                    codes[f] = in.getChar();
                    try {
                        fields[f] = field(clazz, name);
                    } catch (IllegalArgumentException removedField) {
                        fields[f] = null;
                    }
                }
                List<RealmObject> table = table(clazz);
                for (int i = 0; i < count; i++) {
                    RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                    object.store = this;
                    table.add(object);
                }
                rows.add(table);
                columns.add(fields);
                types.add(codes);
            }
            for (int t = 0; t < tableCount; t++) {
                Field[] fields = columns.get(t);
                char[] codes = types.get(t);
                for (RealmObject object : rows.get(t)) {
                    for (int f = 0; f < fields.length; f++) {
                        Object value = readValue(in, codes[f], rows);
                        if (fields[f] != null) {
                            fields[f].set(object, value);
                        }
                    }
                }
            }
            stamp = stampOf(file);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            throw new RealmFileException("Cannot read " + file, e);
        }
    }

    private static Object readValue(ByteBuffer in, char type, List<List<RealmObject>> rows) {
        switch (type) {
            case 'I': return in.getInt();
            case 'J': return in.getLong();
            case 'B': return in.get();
            case 'S': {
                byte[] value = readBytes(in);
                return value == null ? null : new String(value, StandardCharsets.UTF_8);
            }
            case 'b': return readBytes(in);
            default: {
                int size = in.getInt();
                RealmList<RealmObject> list = new RealmList<>();
                list.ensureCapacity(size);
                for (int i = 0; i < size; i++) {
                    int table = in.getInt();
                    list.add(table < 0 ? null : rows.get(table).get(in.getInt()));
                }
                return list;
            }
        }
    }

    private static byte[] readBytes(ByteBuffer in) {
        int length = in.getInt();
        if (length < 0) {
            return null;
        }
        byte[] value = new byte[length];
        in.get(value);
        return value;
    }

    /**
     * Reads what DataOutputStream.writeUTF wrote (the names here are plain ASCII).
     */
    static String readUtf(ByteBuffer in) {
        byte[] value = new byte[in.getShort() & 0xffff];
        in.get(value);
        return new String(value, StandardCharsets.UTF_8);
    }
}
