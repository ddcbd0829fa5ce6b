/*
 * Stores and pages through three local lists kept in SQLite by SuperDealsDbHelper: history and
 * wishlist built from product objects, and favorites built from FavoritesInfo. Each list has an
 * add, a paged read and a batch delete. Writes open a transaction with beginTransaction, mark it
 * with commitTransaction only after the last statement, and always call endTransaction in finally,
 * so a thrown exception leaves nothing written. Reads run a raw query ordered by descending id,
 * newest row first, and copy each row's columns into a new object.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.FavoritesInfo;
import com.syritec.superdeals.object.Product;
import com.syritec.superdeals.object.ProductDetailResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Product data access object
 * for operation database of product, such as history, wishlist, favorites
 */
public class ProductDao {
    /**
     * Timestamp pattern for the gmt_create column, formatted from the device clock in the default
     * time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns the new row id, -1 if SQLite's insert fails without throwing, or 0 if an exception
     * was caught.
     */
    public static long addHistory(Product product) {
        long newRowID = 0;
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("detailUrl", product.productUrl);
            values.put("imageUrl", product.getImageUrl());
            values.put("productId", product.productId);
            values.put("promotionVolume", product.volume);
            values.put("salePrice", product.salePrice);
            values.put("subject", product.productTitle);
            values.put("gmt_create", dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime()));
            // getWritableDatabase hands back the helper's already open database, the same one the
            // transaction was begun on, so the insert joins that transaction.
            newRowID = dbHelper.insertRow(dbHelper.getWritableDatabase(), "_super_deals_history", values);
            // Only marks the transaction successful; the write becomes permanent when
            // endTransaction runs in finally.
            dbHelper.commitTransaction(db);
            return newRowID;
        } catch (Exception e) {
            e.printStackTrace();
            return newRowID;
        } finally {
            // Rolls back unless commitTransaction ran first, then releases the database.
            dbHelper.endTransaction(db);
        }
    }

    public static ArrayList<Product> getHistory(String pageSize, String pageNum) {
        ArrayList<Product> result = new ArrayList<>();
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        // pageNum counts from zero and the offset is pageNum times pageSize: pageSize 20 and
        // pageNum 2 skip 40 rows and return rows 41 to 60. Non-numeric strings make parseInt throw
        // out of this method.
        Cursor cursor = dbHelper.query("select * from _super_deals_history order by id desc LIMIT ? offset ?", new String[]{pageSize, String.valueOf(Integer.parseInt(pageNum) * Integer.parseInt(pageSize))});
        // Only the columns addHistory writes are read back, plus the generated id that
        // deleteHistory later matches on.
        while (cursor.moveToNext()) {
            Product product = new Product();
            product.id = cursor.getString(cursor.getColumnIndex("id"));
            product.productUrl = cursor.getString(cursor.getColumnIndex("detailUrl"));
            product.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
            product.productId = cursor.getString(cursor.getColumnIndex("productId"));
            product.volume = cursor.getString(cursor.getColumnIndex("promotionVolume"));
            product.salePrice = cursor.getString(cursor.getColumnIndex("salePrice"));
            product.productTitle = cursor.getString(cursor.getColumnIndex("subject"));
            result.add(product);
        }
        // The cursor is closed before returning, since only the copied objects leave this method.
        cursor.close();
        try {
            dbHelper.finalize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes by each product's id inside one transaction, so either all rows go or none do. An
     * empty list commits nothing and still returns true, and ids with no matching row are not an
     * error.
     */
    public static boolean deleteHistory(List<Product> products) {
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            for (int i = 0; i < products.size(); i++) {
                dbHelper.deleteRows(db, "_super_deals_history", "id = ?", new String[]{products.get(i).id});
            }
            dbHelper.commitTransaction(db);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbHelper.endTransaction(db);
        }
    }

    /**
     * Returns the row id, or 0 when an exception, such as one from an empty image list, was
     * caught.
     */
    public static long addWishlist(ProductDetailResult.ProductDetailInfo product) {
        long newRowID = 0;
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Columns the detail object does not supply are written as empty strings rather than
            // left null.
            values.put("commission", "");
            values.put("commissionRate", "");
            values.put("detailUrl", product.productUrl);
            // Only the first image URL is stored; getWishlist puts it back into allImageUrls.
            values.put("imageUrl", product.getAllImageUrls().get(0));
            values.put("packageType", product.packageType);
            values.put("price", product.originalPrice);
            values.put("productId", product.productId);
            values.put("promotionVolume", "");
            values.put("salePrice", product.salePrice);
            values.put("subject", product.productTitle);
            values.put("lotNum", "");
            values.put("gmt_create", dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime()));
            newRowID = dbHelper.insertRow(dbHelper.getWritableDatabase(), "_super_deals_wishlist", values);
            dbHelper.commitTransaction(db);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction(db);
        }
        return newRowID;
    }

    public static ArrayList<ProductDetailResult.ProductDetailInfo> getWishlist(String pageSize, String pageNum) {
        ArrayList<ProductDetailResult.ProductDetailInfo> result = new ArrayList<ProductDetailResult.ProductDetailInfo>();
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        // Paged the same way as getHistory: offset is pageNum times pageSize, newest rows first.
        Cursor cursor = dbHelper.query("select * from _super_deals_wishlist order by id desc LIMIT ? offset ?", new String[]{pageSize, String.valueOf(Integer.parseInt(pageNum) * Integer.parseInt(pageSize))});
        while (cursor.moveToNext()) {
            ProductDetailResult.ProductDetailInfo detailInfo = new ProductDetailResult.ProductDetailInfo();
            detailInfo.id = cursor.getString(cursor.getColumnIndex("id"));
            detailInfo.productUrl = cursor.getString(cursor.getColumnIndex("detailUrl"));
            // The single stored image URL is assigned straight to allImageUrls.
            detailInfo.allImageUrls = cursor.getString(cursor.getColumnIndex("imageUrl"));
            detailInfo.packageType = cursor.getString(cursor.getColumnIndex("packageType"));
            detailInfo.originalPrice = cursor.getString(cursor.getColumnIndex("price"));
            detailInfo.productId = cursor.getString(cursor.getColumnIndex("productId"));
            detailInfo.salePrice = cursor.getString(cursor.getColumnIndex("salePrice"));
            detailInfo.productTitle = cursor.getString(cursor.getColumnIndex("subject"));
            result.add(detailInfo);
        }
        cursor.close();
        try {
            dbHelper.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each item's id is matched against the row's id column. One transaction; returns false
     * and rolls back on any exception.
     */
    public static boolean deleteWishlist(List<ProductDetailResult.ProductDetailInfo> products) {
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            for (int i = 0; i < products.size(); i++) {
                dbHelper.deleteRows(db, "_super_deals_wishlist", "id = ?", new String[]{products.get(i).id});
            }
            dbHelper.commitTransaction(db);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbHelper.endTransaction(db);
        }
    }

    /**
     * Stamps the row with the current time; returns the row id, or 0 if an exception was caught.
     */
    public static long addFavorite(FavoritesInfo info) {
        long newRowID = 0;
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("gmt_create", dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime()));
            values.put("imagePath", info.imagePath);
            values.put("targetUrl", info.targetUrl);
            values.put("title", info.title);
            newRowID = dbHelper.insertRow(dbHelper.getWritableDatabase(), "_super_deals_favorites", values);
            dbHelper.commitTransaction(db);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction(db);
        }
        return newRowID;
    }

    public static ArrayList<FavoritesInfo> getFavorites(String pageSize, String pageNum) {
        ArrayList<FavoritesInfo> result = new ArrayList<FavoritesInfo>();
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        // Same zero-based paging as getHistory.
        Cursor cursor = dbHelper.query("select * from _super_deals_favorites order by id desc LIMIT ? offset ?", new String[]{pageSize, String.valueOf(Integer.parseInt(pageNum) * Integer.parseInt(pageSize))});
        while (cursor.moveToNext()) {
            FavoritesInfo info = new FavoritesInfo();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            // Unlike the other reads, the stored creation time is also returned.
            info.gmtCreate = cursor.getString(cursor.getColumnIndex("gmt_create"));
            info.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.targetUrl = cursor.getString(cursor.getColumnIndex("targetUrl"));
            result.add(info);
        }
        cursor.close();
        try {
            dbHelper.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same all-or-nothing delete by id as deleteHistory, for the favorites table.
     */
    public static boolean deleteFavorites(List<FavoritesInfo> favorites) {
        SuperDealsDbHelper dbHelper = SuperDealsDbHelper.getInstance(SuperDealApp.getInstance());
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            for (int i = 0; i < favorites.size(); i++) {
                dbHelper.deleteRows(db, "_super_deals_favorites", "id = ?", new String[]{favorites.get(i).id});
            }
            dbHelper.commitTransaction(db);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbHelper.endTransaction(db);
        }
    }
}
