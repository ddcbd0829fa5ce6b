/*
 * Selects the single bar the scroll listener hides; the other bar is left in place.
 */
package com.syritec.ui.listener;

/**
 * Which bar an ObservableScrollViewOnScrollListener moves out of sight while the list scrolls
 * down: the header (up) or the footer (down).
 */
public enum ObservableScrollType {
    HEADER,
    FOOTER
}
