/*
 * Every field, id and gmtCreate included, is held as a string.
 */
package com.syritec.superdeals.object;

/**
 * A saved favorite (a web page or a scanned text), one row of the favorites table.
 */
public class FavoritesInfo {
    public String id;
    public String title;
    public String targetUrl;
    public String imagePath;
    public String gmtCreate;

    public FavoritesInfo() {
    }
}
