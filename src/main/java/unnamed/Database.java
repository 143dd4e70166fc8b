/*
 * Wraps an SQLiteDatabase and turns its failures into return values: close, transactions and
 * execSql report integer codes, scalar queries fall back to 0 or null, and row queries hand back a
 * cursor over a detached CursorWindow. Long and int queries and inserts go through BoundStatement,
 * while queryForDouble, queryForBlob and the row queries run rawQueryWithFactory with a factory
 * that binds the arguments with their types. Every method that takes bindArgs first doubles
 * backslashes in its string elements, changing the caller's array in place.
 */
package unnamed;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import com.telnonex.support.Logger;

/**
 * Wrapper around a SQLiteDatabase.
 *
 * The queryForLong, queryForInt, queryForDouble and queryForBlob methods run the given query
 * and return the first row, first column as the return value.
 *
 * The other query methods copy the query result into a cursor window and wrap it in a cursor.
 */
public class Database {
    private static final Logger LOG = Logger.getLogger(Database.class);
    /**
     * Set to null by close; isOpen treats null as closed.
     */
    private SQLiteDatabase db;
    private final String path;

    SQLiteStatement compileStatement(String sql) {
        // Returns null when closed, which BoundStatement takes as an invalid statement.
        return isOpen() ? this.db.compileStatement(sql) : null;
    }

    Database(SQLiteDatabase db) {
        // db must not be null, since its path is read here.
        this.db = db;
        this.path = db.getPath();
    }

    public boolean isOpen() {
        return this.db != null ? this.db.isOpen() : false;
    }

    public int close() {
        // Returns 0 when closing succeeds or nothing was open, 1 when closing throws; db is
        // cleared in both open cases so it is not closed twice.
        int error = 0;
        if (isOpen()) {
            try {
                this.db.close();
            } catch (SQLiteException exception) {
                error = 1;
            }
            this.db = null;
        }
        return error;
    }

    // Returns 0 on success, otherwise an SQLite result code (13 full, 10 I/O error, 1 other error).
    public int beginTransaction() {
        int error = 0;
        try {
            if (this.db != null) {
                this.db.beginTransaction();
            }
        } catch (SQLiteFullException exception) {
            error = 13;
        } catch (SQLiteDiskIOException exception) {
            error = 10;
        } catch (SQLiteException exception) {
            error = 1;
        }
        return error;
    }

    public void setTransactionSuccessful() {
        // Marks the open transaction for commit; endTransaction rolls it back unless this ran in
        // between.
        if (this.db != null) {
            this.db.setTransactionSuccessful();
        }
    }

    public int endTransaction() {
        // Same codes as beginTransaction; with db null nothing is ended and 0 is returned.
        int error = 0;
        try {
            if (this.db != null) {
                this.db.endTransaction();
            }
        } catch (SQLiteFullException exception) {
            error = 13;
        } catch (SQLiteDiskIOException exception) {
            error = 10;
        } catch (SQLiteException exception) {
            error = 1;
        }
        return error;
    }

    public long queryForLong(String sql, Object[] bindArgs) {
        // Returns column 0 of the first row; it stays 0 when the statement is invalid or the
        // result is empty, and the statement is closed on every path, including rethrown errors.
        long value = 0;
        escapeArgs(bindArgs);
        checkArgs(bindArgs);
        BoundStatement statement = null;
        try {
            statement = new BoundStatement(this, sql, bindArgs);
            value = statement.simpleQueryForLong();
            if (statement != null) {
                statement.close();
            }
        } catch (SQLiteDoneException exception) {
            // No row: the default value is returned.
            if (statement != null) {
                statement.close();
            }
        } catch (Throwable throwable) {
            if (statement != null) {
                statement.close();
            }
            throw throwable;
        }
        return value;
    }

    public int queryForInt(String sql, Object[] bindArgs) {
        int value = 0;
        escapeArgs(bindArgs);
        checkArgs(bindArgs);
        BoundStatement statement = null;
        try {
            statement = new BoundStatement(this, sql, bindArgs);
            // The cast keeps the low 32 bits, so a stored 4294967297 (2^32 + 1) comes back as 1.
            value = (int) statement.simpleQueryForLong();
            if (statement != null) {
                statement.close();
            }
        } catch (SQLiteDoneException exception) {
            if (statement != null) {
                statement.close();
            }
        } catch (Throwable throwable) {
            if (statement != null) {
                statement.close();
            }
            throw throwable;
        }
        return value;
    }

    public double queryForDouble(String sql, Object[] bindArgs) {
        // Reads cell (0, 0) from a window rather than a statement; 0.0 when there is no row or no
        // window, and the window is closed in finally.
        double value = 0.0d;
        checkArgs(bindArgs);
        CursorWindow window = rawQueryWindow(sql, bindArgs);
        if (window != null) {
            try {
                if (window.getNumRows() > 0) {
                    value = window.getDouble(0, 0);
                }
            } finally {
                window.close();
            }
        }
        return value;
    }

    public byte[] queryForBlob(String sql, Object[] bindArgs) {
        // Gives null when there is no row, when the first column is not a blob, or when any
        // Exception is thrown; the cursor is closed on every path.
        byte[] b = null;
        SQLiteCursor cursor = null;
        escapeArgs(bindArgs);
        try {
            cursor = (SQLiteCursor) this.db.rawQueryWithFactory(bindingFactory(bindArgs), sql, null, null);
            if (cursor.moveToFirst()) {
                if (cursor.isBlob(0)) {
                    b = cursor.getBlob(0);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return b;
    }

    public int execSql(String sql) {
        return execSql(sql, null);
    }

    public int execSql(String sql, Object[] bindArgs) {
        // Returns 0 on success and 1 when the database is closed or SQLException is thrown; a null
        // array runs the SQL without binding.
        int retVal;
        checkArgs(bindArgs);
        escapeArgs(bindArgs);
        checkArgs(bindArgs);
        boolean isOpen = isOpen();
        retVal = 0;
        try {
            if (isOpen) {
                if (bindArgs == null) {
                    this.db.execSQL(sql);
                } else {
                    this.db.execSQL(sql, bindArgs);
                }
            } else {
                retVal = 1;
            }
        } catch (SQLException ex) {
            retVal = 1;
        }
        return retVal;
    }

    // Doubles the backslashes in string arguments.
    private void escapeArgs(Object[] bindArgs) {
        int size = bindArgs != null ? bindArgs.length : 0;
        for (int index = 0; index < size; index++) {
            if (bindArgs[index] != null && bindArgs[index] instanceof String) {
                // The element is replaced in the caller's array, so a value holding one backslash
                // comes back holding two, and passing the same array again doubles them again.
                bindArgs[index] = ((String) bindArgs[index]).replace("\\", "\\\\");
            }
        }
    }

    public long executeInsert(String sql, Object[] bindArgs) {
        escapeArgs(bindArgs);
        checkArgs(bindArgs);
        // Returns the row id from BoundStatement, 0 when the statement could not be compiled, and
        // -1 when an SQLException is thrown while building or running it.
        long retVal = -1;
        BoundStatement statement = null;
        try {
            statement = new BoundStatement(this, sql, bindArgs);
            retVal = statement.executeInsert();
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
            if (statement != null) {
                statement.close();
            }
        } catch (Throwable throwable) {
            if (statement != null) {
                statement.close();
            }
            throw throwable;
        }
        return retVal;
    }

    public RecordingCursor2 queryRecordings(String sql, Object[] bindArgs) {
        // Each query method wraps the detached window in its cursor type; when the query fails or
        // the database is closed the window is null, giving a cursor with count 0 whose moves all
        // return false. The caller must close the cursor to release the window.
        return new RecordingCursor2(rawQueryWindow(sql, bindArgs));
    }

    public ActivityCursor querySlots(String sql, Object[] bindArgs) {
        return new ActivityCursor(rawQueryWindow(sql, bindArgs));
    }

    public RecordingCursor queryEngineEvents(String sql, Object[] bindArgs) {
        return new RecordingCursor(rawQueryWindow(sql, bindArgs));
    }

    public TrackPointCursor queryTrackPoints(String sql, Object[] bindArgs) {
        return new TrackPointCursor(rawQueryWindow(sql, bindArgs));
    }

    public ProfileCursor queryProfiles(String sql, Object[] bindArgs) {
        return new ProfileCursor(rawQueryWindow(sql, bindArgs));
    }

    SummaryCursor querySegments(String sql, Object[] bindArgs) {
        return new SummaryCursor(rawQueryWindow(sql, bindArgs));
    }

    IdCursor queryIds(String sql, Object[] bindArgs) {
        return new IdCursor(rawQueryWindow(sql, bindArgs));
    }

    IntervalCursor queryHistogram(String sql, Object[] bindArgs) {
        return new IntervalCursor(rawQueryWindow(sql, bindArgs));
    }

    private CursorWindow rawQueryWindow(String sql, Object[] bindArgs) {
        // Runs the query with typed binding and returns its filled window, or null when closed or
        // when the query throws.
        if (LOG.isLoggable(Logger.LogLevel.LOG_LEVEL_DEBUG)) {
            checkArgs(bindArgs);
        }
        escapeArgs(bindArgs);
        if (LOG.isLoggable(Logger.LogLevel.LOG_LEVEL_DEBUG)) {
            checkArgs(bindArgs);
        }
        if (isOpen()) {
            SQLiteCursor cursor = null;
            try {
                cursor = (SQLiteCursor) this.db.rawQueryWithFactory(bindingFactory(bindArgs), sql, null, null);
            } catch (Exception ex) {
            }
            if (cursor != null) {
                // Fills the window, which is then kept after the cursor is closed.
                cursor.getCount();
                CursorWindow window = cursor.getWindow();
                if (window != null) {
                    // The extra reference keeps the window alive after setWindow swaps in an empty
                    // window and cursor.close releases the cursor's holds; the returned window is
                    // then released by the cursor's own close.
                    window.acquireReference();
                    cursor.setWindow(new CursorWindow(false));
                }
                cursor.close();
                return window;
            }
        }
        return null;
    }

    private void checkArgs(Object[] array) {
        if (array != null) {
            int length = array.length;
        }
    }

    private static SQLiteDatabase.CursorFactory bindingFactory(final Object[] bindArgs) {
        // The factory binds the arguments into the compiled query before the cursor is built,
        // which is why rawQueryWithFactory gets null selection args; a String array of selection
        // args would bind every value as text.
        return new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                bindAll(query, bindArgs);
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        };
    }

    private static void bindAll(SQLiteProgram program, Object[] bindArgs) {
        // Unlike BoundStatement, a type not matched falls back to its toString text; a Boolean
        // true, for example, binds as the string "true".
        int size = bindArgs != null ? bindArgs.length : 0;
        for (int index = 0; index < size; index++) {
            Object obj = bindArgs[index];
            if (obj == null) {
                program.bindNull(index + 1);
            } else if (obj instanceof Long || obj instanceof Integer) {
                program.bindLong(index + 1, ((Number) obj).longValue());
            } else if (obj instanceof Double || obj instanceof Float) {
                program.bindDouble(index + 1, ((Number) obj).doubleValue());
            } else if (obj instanceof byte[]) {
                program.bindBlob(index + 1, (byte[]) obj);
            } else {
                program.bindString(index + 1, obj.toString());
            }
        }
    }
}
