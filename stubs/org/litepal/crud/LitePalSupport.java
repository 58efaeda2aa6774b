// Replaces org.litepal.crud.LitePalSupport of LitePal (org.litepal.guolindev:core, served by no
// registry this build uses): the entity base with save(), on the app's SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;

/**
 * Base of a stored entity: its table is the class simple name, its columns its declared
 * non-static fields.
 */
public class LitePalSupport {

    /**
     * Inserts this entity as a new row.
     *
     * @return true when the row was written
     */
    public boolean save() {
        try {
            SQLiteDatabase db = Connector.getDatabase();
            String table = Connector.getTable(db, getClass());
            ContentValues values = new ContentValues();
            for (Field field : Connector.getColumns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else if (value instanceof Integer) {
                    values.put(field.getName(), (Integer) value);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            return db.insert(table, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
