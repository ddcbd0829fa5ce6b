/*
 * Copies the app's category list into two static lookups: a name-to-id map and a name array in
 * list order. loadCategories must run before either is read.
 */
package unnamed;

import com.syritec.superdeals.SuperDealApp;

import java.util.HashMap;

public class CategoryCache {
    public static String[] categoryNames;
    public static HashMap<String, String> categoryIds = new HashMap<String, String>();
    static public void loadCategories() {

        categoryIds.put("All Category", "");
        for (int i = 0; i < SuperDealApp.getInstance().getCategories().size(); i++) {
            // A repeated name keeps the id of its last occurrence; All Category is put in the map
            // but not in the array.
            categoryIds.put(SuperDealApp.getInstance().getCategories().get(i).categoryName, SuperDealApp.getInstance().getCategories().get(i).categoryId);
        }
        categoryNames = new String[SuperDealApp.getInstance().getCategories().size()];
        for (int i = 0; i < SuperDealApp.getInstance().getCategories().size(); i++) {
            categoryNames[i] = SuperDealApp.getInstance().getCategories().get(i).categoryName;
        }

    }
}
