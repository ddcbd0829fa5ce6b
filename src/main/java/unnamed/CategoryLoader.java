/*
 * Reads the bundled category.json asset through AppUtils.readAssetText and parses it with
 * JsonMapper into a CategoryInfoResult, returning that result's list.
 */
package unnamed;

import android.content.Context;

import com.syritec.common.json.JsonMapper;
import com.syritec.superdeals.object.CategoryInfo;
import com.syritec.superdeals.object.CategoryInfoResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * This class loads category json from an assets file, and parses it into a Java Category list
 */
public class CategoryLoader {

    private final static String CATEGORY_CACHE_FILE = "category.json";

    public static List<CategoryInfo> loadCategories(Context context){
        // readAssetText returns "" if the asset can't be read, and that text is still handed to
        // the parser.
        String jsonText = AppUtils.readAssetText(context, CATEGORY_CACHE_FILE);
        List<CategoryInfo> categories = new ArrayList<>();
        try {
            CategoryInfoResult result = JsonMapper.json2pojo(jsonText, CategoryInfoResult.class);
            // If json2pojo throws IOException this line is skipped, and the caller gets the empty
            // list made above.
            categories = result.result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return categories;
    }
}
