/*
 * Replacement for LitePal (not served here), with only the members the app calls. It reads
 * assets/litepal.xml (dbname, version, the mapped classes), makes one table per model from its
 * fields (an int or long "id" is the key) and stores and reads rows with values as parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        // This stub reads litepal.xml at once and throws here if the file is missing or
        // unreadable, whereas LitePal's own initialize only keeps the context and reads the file
        // when the database is first used.
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, parser.getName().equals("mapping") ? "class" : "value");
                switch (parser.getName()) {
                    case "dbname": name = value; break;
                    case "version": version = Integer.parseInt(value); break;
                    case "mapping": classes.add(value); break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml can't be read", e);
        }
        sHelper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String className : classes) db.execSQL(createTable(className));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version change this stub drops every mapped table and creates it anew, so
                // stored rows are lost, whereas LitePal upgrades its tables in place and keeps
                // their rows.
                for (String className : classes) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName(className));
                    db.execSQL(createTable(className));
                }
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) throw new IllegalStateException("LitePal.initialize was not called");
        return sHelper.getWritableDatabase();
    }

    static String tableName(String className) {
        return className.substring(className.lastIndexOf('.') + 1).toLowerCase();
    }

    public static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String createTable(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(className) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(clazz)) {
            if (field.getName().equals("id")) continue;
            Class<?> type = field.getType();
            String column = type == String.class ? "TEXT"
                    : (type == float.class || type == double.class) ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(column);
        }
        return sql.append(')').toString();
    }

    public static String tableName(Class<?> clazz) {
        return tableName(clazz.getName());
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(column);
    }

    public static int delete(Class<?> clazz, long id) {
        return getDatabase().delete(tableName(clazz), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> clazz, String... conditions) {
        String where = conditions.length == 0 ? null : conditions[0];
        String[] args = new String[Math.max(0, conditions.length - 1)];
        System.arraycopy(conditions, Math.min(1, conditions.length), args, 0, args.length);
        return getDatabase().delete(tableName(clazz), where, args);
    }

    public static class FluentQuery {
        private final String orderBy;

        FluentQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> clazz) {
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(clazz);
            try (Cursor cursor = getDatabase().query(tableName(clazz), null, null, null, null, null, orderBy)) {
                while (cursor.moveToNext()) {
                    T item = clazz.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) continue;
                        // Only String, int, long, boolean, float and double fields are filled
                        // here, and other fields keep the value the no-argument constructor gave
                        // them, whereas LitePal also reads types such as Date and the boxed
                        // numbers.
                        Class<?> type = field.getType();
                        if (type == String.class) field.set(item, cursor.getString(index));
                        else if (type == int.class) field.setInt(item, cursor.getInt(index));
                        else if (type == long.class) field.setLong(item, cursor.getLong(index));
                        else if (type == boolean.class) field.setBoolean(item, cursor.getInt(index) != 0);
                        else if (type == float.class) field.setFloat(item, cursor.getFloat(index));
                        else if (type == double.class) field.setDouble(item, cursor.getDouble(index));
                    }
                    result.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }

    public static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            if (field.getName().equals("id")) continue;
            Object value = field.get(model);
            if (value == null) values.putNull(field.getName());
            else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
            else if (value instanceof Float || value instanceof Double) values.put(field.getName(), ((Number) value).doubleValue());
            else if (value instanceof Number) values.put(field.getName(), ((Number) value).longValue());
            else values.put(field.getName(), value.toString());
        }
        return values;
    }
}
