/*
 * Three levels: the answer holds floors, and each floor holds a viewType, a title and its cells.
 */
package com.syritec.superdeals.object;

import java.util.List;

/**
 * Answer of the home (and floor page) API: the floors shown one under another.
 */
public class HomeData {
    public List<Floor> floors;

    public HomeData() {
    }

    public static class Floor {
        /** Picks the row layout, e.g. "0_0" banner, "0_4" four cells, "p_w" product card. */
        public String viewType;
        public String title;
        /**
         * The cells of one floor, laid out according to viewType.
         */
        public List<FloorDetail> floorDetails;

        public Floor() {
        }
    }

    /**
     * One cell of a floor, with its texts, its image and the targetUrl it opens.
     */
    public static class FloorDetail {
        public String actionType;
        public String title;
        public String subTitle;
        public String imageUrl;
        public String targetUrl;

        public FloorDetail() {
        }
    }
}
