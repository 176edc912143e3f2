/*
 * Implementers receive each text change, each submitted query, and the opening and closing of
 * search.
 */
package unnamed;

/**
 * What the toolbar's search view reports (DBFragmentActivity.setupSearchView).
 */
public interface SearchListener {
    void onQueryChanged(String newText);

    void onQuerySubmitted(String query);

    void onSearchOpened();

    void onSearchClosed();
}
