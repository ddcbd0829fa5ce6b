/*
 * Wrapper whose result list holds the categories in their order in the file.
 */
package com.syritec.superdeals.object;

import java.util.List;

/**
 * The content of assets/category.json.
 */
public class CategoryInfoResult {
    public List<CategoryInfo> result;

    public CategoryInfoResult() {
    }
}
