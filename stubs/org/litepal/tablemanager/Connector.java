// Replaces org.litepal.tablemanager.Connector of LitePal (org.litepal.guolindev:core, served by no
// registry this build uses): the database behind the org.litepal calls of PollingTTOrder.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbedor.sdk.union.UnionSDK;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the app's SQLite database "litepal.db" and creates an entity's table on first use: the
 * table is the class simple name, the columns are its declared non-static fields.
 */
public class Connector {

    private static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> createdTables = new HashSet<>();

    /**
     * The writable database, opened on the context given to LitePal.initialize, or else on the
     * SDK's init activity.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        if (context == null && UnionSDK.getInstance().getInitContext() != null) {
            context = UnionSDK.getInstance().getInitContext().getApplicationContext();
        }
        if (context == null) {
            throw new IllegalStateException("LitePal: no context, call LitePal.initialize(Context) first");
        }
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            createdTables.clear();
            helperContext = context;
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created per entity by getTable.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Name of the table of the entity class, created first when it is missing.
     */
    public static synchronized String getTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
            List<Field> fields = getColumns(modelClass);
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(fields.get(i).getName()).append("\" ").append(getColumnType(fields.get(i).getType()));
            }
            sql.append(')');
            db.execSQL(sql.toString());
            createdTables.add(table);
        }
        return table;
    }

    /**
     * The declared non-static fields of a type that has a column type.
     */
    public static List<Field> getColumns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && getColumnType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String getColumnType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }
}
