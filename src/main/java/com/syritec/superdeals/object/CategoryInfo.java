/*
 * Two-field holder that Jackson fills from each category entry.
 */
package com.syritec.superdeals.object;

/**
 * One product category, as listed in assets/category.json.
 */
public class CategoryInfo {
    public String categoryId;
    public String categoryName;

    public CategoryInfo() {
    }
}
