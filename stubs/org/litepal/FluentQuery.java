// Replaces org.litepal.FluentQuery of LitePal (org.litepal.guolindev:core, served by no registry
// this build uses): the where(...).order(...).find(Class) chain, on the app's SQLite.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query built by LitePal.where.
 */
public class FluentQuery {

    String[] conditions;

    private String orderBy;

    FluentQuery() {
    }

    /**
     * Sorts the result, e.g. "create_time" or "create_time desc".
     */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    /**
     * The matching rows as new entities, never null.
     */
    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        String table = Connector.getTable(db, modelClass);
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        List<Field> fields = Connector.getColumns(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(table, null, selection, args, null, null, orderBy);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else {
                        // Any other field type is read as a String, so a boolean, float or Date
                        // field makes field.set throw; LitePal itself maps those column types.
                        field.set(entity, cursor.getString(index));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
