/*
 * SQLiteOpenHelper singleton for the SuperDeals.db database at schema version 2, holding the
 * history, wishlist and favorites tables. Callers writing data call beginTransaction, then
 * insertRow or deleteRows with the returned database, then commitTransaction, and endTransaction
 * in a finally block. Reads go through query. Table schemas are assembled from the string fragment
 * fields in createTables, which runs on a fresh install, while onUpgrade moves version-1 databases
 * forward by adding the wishlist table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * database helper for product of superDeals
 */
public class SuperDealsDbHelper extends SQLiteOpenHelper {
    /**
     * Fragments concatenated into CREATE TABLE statements; id, integerType and primaryKeySuffix
     * join into id INTEGER PRIMARY KEY AUTOINCREMENT.
     */
    private static String primaryKeySuffix = " PRIMARY KEY AUTOINCREMENT";
    private static SuperDealsDbHelper instance = null;
    private static Context appContext = null;
    private static String createTablePrefix = "CREATE TABLE ";
    private static String openParen = "(";
    private static String closeParen = ")";
    private static String space = " ";
    private static String textType = "TEXT";
    private static String integerType = "INTEGER";
    private static String comma = ",";

    /**
     * Keeps the first non-null context it sees and ignores later ones. A new helper is built when
     * none exists, including after finalize has cleared the instance. While the stored context is
     * still null, every call builds a fresh helper.
     */
    public static synchronized SuperDealsDbHelper getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || appContext == null) {
            instance = new SuperDealsDbHelper(appContext);
        }
        return instance;
    }

    protected SuperDealsDbHelper(Context context) {
        // Version 2 here is what drives onUpgrade for databases created at version 1.
        super(context, "SuperDeals.db", null, 2);
    }

    /**
     * Opens the writable database, holds a reference on it and starts a transaction. Each call
     * must be paired with endTransaction.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        // The extra reference is balanced by close in endTransaction.
        db.acquireReference();
        db.beginTransaction();
        return db;
    }

    /**
     * Only marks the transaction successful; SQLite commits when endTransaction follows, and
     * without this call that step rolls back.
     */
    public void commitTransaction(SQLiteDatabase sqldb) {
        if (sqldb != null) {
            sqldb.setTransactionSuccessful();
        }
    }

    /**
     * Ends the transaction and releases the reference that beginTransaction took; the database
     * stays open for its other users and cursors.
     */
    public void endTransaction(SQLiteDatabase sqldb) {
        if (sqldb != null) {
            sqldb.endTransaction();
            sqldb.close();
        }
    }

    /**
     * With a null database the insert runs on the writable database outside any transaction opened
     * here. SQLite's insert returns -1 on failure instead of throwing.
     */
    public long insertRow(SQLiteDatabase sqldb, String tableName, ContentValues values) {
        if (sqldb == null) {
            return getWritableDatabase().insert(tableName, null, values);
        }
        return sqldb.insert(tableName, null, values);
    }

    /**
     * Same null fallback as insertRow; the count of deleted rows is discarded.
     */
    public void deleteRows(SQLiteDatabase sqldb, String tableName, String whereClause, String[] whereArgs) {
        if (sqldb == null) {
            getWritableDatabase().delete(tableName, whereClause, whereArgs);
        } else {
            sqldb.delete(tableName, whereClause, whereArgs);
        }
    }

    /**
     * Placeholders in sql are bound from selectionArgs in order; the caller must close the
     * returned cursor.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Runs only when the database file does not yet exist, creating all three tables at the
     * current schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("DataBase", "onCreate start");
        createTables(db);
        Log.e("DataBase", "onCreate end");
    }

    /**
     * Only the step from version 1 to 2 is handled; any other version pair leaves the schema as it
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            upgradeToVersion2(db);
        }
    }

    /**
     * History and wishlist get the same thirteen columns and favorites five. Each id is an
     * autoincrementing key, so later rows have larger ids and descending id order lists the newest
     * first.
     */
    private void createTables(SQLiteDatabase sqldb) {
        StringBuffer sql = new StringBuffer();
        sql.append(createTablePrefix).append("_super_deals_history").append(openParen);
        sql.append("id").append(space).append(integerType).append(primaryKeySuffix).append(comma);
        sql.append("gmt_create").append(space).append(textType).append(comma);
        sql.append("commission").append(space).append(textType).append(comma);
        sql.append("productId").append(space).append(textType).append(comma);
        sql.append("commissionRate").append(space).append(textType).append(comma);
        sql.append("detailUrl").append(space).append(textType).append(comma);
        sql.append("imageUrl").append(space).append(textType).append(comma);
        sql.append("lotNum").append(space).append(textType).append(comma);
        sql.append("packageType").append(space).append(textType).append(comma);
        sql.append("price").append(space).append(textType).append(comma);
        sql.append("promotionVolume").append(space).append(textType).append(comma);
        sql.append("salePrice").append(space).append(textType).append(comma);
        sql.append("subject").append(space).append(textType).append(closeParen);
        sqldb.execSQL(sql.toString());

        StringBuffer sql_wishlist = new StringBuffer();
        sql_wishlist.append(createTablePrefix).append("_super_deals_wishlist").append(openParen);
        sql_wishlist.append("id").append(space).append(integerType).append(primaryKeySuffix).append(comma);
        sql_wishlist.append("gmt_create").append(space).append(textType).append(comma);
        sql_wishlist.append("commission").append(space).append(textType).append(comma);
        sql_wishlist.append("productId").append(space).append(textType).append(comma);
        sql_wishlist.append("commissionRate").append(space).append(textType).append(comma);
        sql_wishlist.append("detailUrl").append(space).append(textType).append(comma);
        sql_wishlist.append("imageUrl").append(space).append(textType).append(comma);
        sql_wishlist.append("lotNum").append(space).append(textType).append(comma);
        sql_wishlist.append("packageType").append(space).append(textType).append(comma);
        sql_wishlist.append("price").append(space).append(textType).append(comma);
        sql_wishlist.append("promotionVolume").append(space).append(textType).append(comma);
        sql_wishlist.append("salePrice").append(space).append(textType).append(comma);
        sql_wishlist.append("subject").append(space).append(textType).append(closeParen);
        sqldb.execSQL(sql_wishlist.toString());

        StringBuffer sql_favorites = new StringBuffer();
        sql_favorites.append(createTablePrefix).append("_super_deals_favorites").append(openParen);
        sql_favorites.append("id").append(space).append(integerType).append(primaryKeySuffix).append(comma);
        sql_favorites.append("gmt_create").append(space).append(textType).append(comma);
        sql_favorites.append("imagePath").append(space).append(textType).append(comma);
        sql_favorites.append("targetUrl").append(space).append(textType).append(comma);
        sql_favorites.append("title").append(space).append(textType).append(closeParen);
        sqldb.execSQL(sql_favorites.toString());
    }

    /**
     * Creates the wishlist table with the same columns createTables gives it; no other table is
     * altered.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        Log.e("DataBase", "onUpgradeVersion2To3 Begin");
        sql.append(createTablePrefix).append("_super_deals_wishlist").append(openParen);
        sql.append("id").append(space).append(integerType).append(primaryKeySuffix).append(comma);
        sql.append("gmt_create").append(space).append(textType).append(comma);
        sql.append("commission").append(space).append(textType).append(comma);
        sql.append("productId").append(space).append(textType).append(comma);
        sql.append("commissionRate").append(space).append(textType).append(comma);
        sql.append("detailUrl").append(space).append(textType).append(comma);
        sql.append("imageUrl").append(space).append(textType).append(comma);
        sql.append("lotNum").append(space).append(textType).append(comma);
        sql.append("packageType").append(space).append(textType).append(comma);
        sql.append("price").append(space).append(textType).append(comma);
        sql.append("promotionVolume").append(space).append(textType).append(comma);
        sql.append("salePrice").append(space).append(textType).append(comma);
        sql.append("subject").append(space).append(textType).append(closeParen);
        db.execSQL(sql.toString());
        Log.e("DataBase", sql + "Success");
    }

    /**
     * Closes the helper and clears the singleton, so the next getInstance builds a new helper;
     * ProductDao's read methods call this directly after closing their cursors.
     */
    @Override
    public void finalize() throws Throwable {
        close();
        if (instance != null) {
            instance = null;
        }
        super.finalize();
    }
}
