/*
 * Compiles one SQL statement through Database, binds an argument array to its parameters and runs
 * it as an insert or a single-value query. The valid flag is set only when compilation produced a
 * statement, and each operation checks it, so a statement that failed to compile or was closed
 * returns 0 instead of running. formatSql is a separate static helper that writes the arguments
 * into the SQL text.
 */
package unnamed;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import com.telnonex.support.Logger;

/**
 * Bind the Arguments to the SQL in a sqlite database.
 * <p>The provided arguments are used to bind with the SQL and the statement is prepared for execution.</p>
 * <p>The statement should be closed via {@link #close()} after the insert or statement is processed.</p>
 */
public class BoundStatement {
    private static final Logger LOG = Logger.getLogger(BoundStatement.class);
    private Object[] bindArgs;
    private SQLiteStatement statement;
    private boolean valid;

    BoundStatement(Database database, String sql, Object[] args) {
        validateArgs(args);
        try {
            // When the database is closed or compilation throws, statement stays null, valid stays
            // false and no arguments are bound.
            this.statement = database.compileStatement(sql);
        } catch (SQLiteException e) {
        }
        this.valid = this.statement != null;
        if (this.valid) {
            this.bindArgs = args;
            bindToStatement();
        }
    }

    private void bindToStatement() {
        if (this.valid && this.bindArgs != null) {
            int size = this.bindArgs.length;
            for (int index = 0; index < size; index++) {
                Object obj = this.bindArgs[index];
                if (obj == null) {
                    // Parameters are 1-based, so array element 0 binds to the first ?; Integer and
                    // Float are widened to long and double, and a value of any other type binds
                    // nothing.
                    this.statement.bindNull(index + 1);
                } else if (obj instanceof Long) {
                    this.statement.bindLong(index + 1, ((Long) obj).longValue());
                } else if (obj instanceof Integer) {
                    this.statement.bindLong(index + 1, (long) ((Integer) obj).intValue());
                } else if (obj instanceof String) {
                    this.statement.bindString(index + 1, obj.toString());
                } else if (obj instanceof Double) {
                    this.statement.bindDouble(index + 1, ((Double) obj).doubleValue());
                } else if (obj instanceof Float) {
                    this.statement.bindDouble(index + 1, (double) ((Float) obj).floatValue());
                } else if (obj instanceof byte[]) {
                    this.statement.bindBlob(index + 1, (byte[]) obj);
                }
            }
        }
    }

    static String formatSql(String sql, Object[] bindArgs) {
        if (LOG.isLoggable(Logger.LogLevel.LOG_LEVEL_DEBUG)) {
        }
        int size = bindArgs != null ? bindArgs.length : 0;
        String newSql = sql;
        // Replaces the ? markers from left to right with the non-null arguments, quoting strings;
        // quoteReplacement stops a dollar sign or backslash in a value being read as a group
        // reference. Example: "a=? AND b=?" with {5, "it's"} gives "a=5 AND b='it''s'".
        for (int index = 0; index < size; index++) {
            if (bindArgs[index] != null) {
                if (bindArgs[index] instanceof String) {
                    // Quotes are doubled so the value stays inside its SQL literal.
                    newSql = newSql.replaceFirst("\\?", java.util.regex.Matcher.quoteReplacement("'" + bindArgs[index].toString().replace("'", "''") + "'"));
                } else {
                    newSql = newSql.replaceFirst("\\?", java.util.regex.Matcher.quoteReplacement(bindArgs[index].toString()));
                }
            }
        }
        return newSql;
    }

    long executeInsert() {
        long rowId = 0;
        if (this.valid) {
            try {
                // Returns the new row id, or -1 from SQLite when no row was inserted; rowId stays
                // 0 when the statement is invalid or an SQLiteException is caught.
                rowId = this.statement.executeInsert();
            } catch (SQLiteFullException e) {
            } catch (SQLiteException e) {
            }
        }
        return rowId;
    }

    long simpleQueryForLong() {
        // An empty result throws SQLiteDoneException to the caller, which Database catches.
        return this.valid ? this.statement.simpleQueryForLong() : 0;
    }

    boolean isValid() {
        return this.valid;
    }

    void close() {
        // Only the first call closes the statement; later calls find valid false and do nothing.
        if (isValid()) {
            this.valid = false;
            this.statement.close();
            this.statement = null;
        }
    }

    private void validateArgs(Object[] args) {
        if (args != null) {
            int length = args.length;
        }
    }
}
