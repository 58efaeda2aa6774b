// Replaces org.litepal.LitePal of LitePal (org.litepal.guolindev:core, served by no registry this
// build uses): the where/deleteAll/initialize calls, on the app's SQLite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.util.Arrays;

/**
 * Static entry point. Conditions are SQL with "?" placeholders; the values after them are always
 * bound as parameters.
 */
public class LitePal {

    private static Context context;

    /**
     * Keeps the application context the database is opened on.
     */
    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context given to initialize, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Starts a query: conditionsAndArgs[0] is the where-clause, the rest its values.
     */
    public static FluentQuery where(String... conditionsAndArgs) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditionsAndArgs;
        return query;
    }

    /**
     * Deletes the rows of the entity's table that match; no condition deletes every row.
     *
     * @return the number of rows deleted
     */
    public static int deleteAll(Class<?> modelClass, String... conditionsAndArgs) {
        SQLiteDatabase db = Connector.getDatabase();
        String table = Connector.getTable(db, modelClass);
        if (conditionsAndArgs == null || conditionsAndArgs.length == 0) {
            return db.delete(table, null, null);
        }
        return db.delete(table, conditionsAndArgs[0],
                Arrays.copyOfRange(conditionsAndArgs, 1, conditionsAndArgs.length));
    }
}
