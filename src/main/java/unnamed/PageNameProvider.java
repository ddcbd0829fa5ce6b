/*
 * Declares the single method a screen implements to report its tracking name.
 */
package unnamed;

/**
 * A screen with a name for tracking; an empty name is not tracked.
 */
public interface PageNameProvider {
    String getPageName();
}
