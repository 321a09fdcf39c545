/*
 * Serves read-only search results through a content provider. query matches the incoming URI
 * against a static UriMatcher, reloads the journal-text search preference, and passes the first
 * selection argument to a SearchQuery created in onCreate. The suggestion and journal URIs run the
 * same search with the same four-column projection. getType reports a directory, item or
 * suggestion MIME type, while insert, update and delete always throw. The filter and sort values
 * handed to the search come from static fields shared by every instance, and the journal-text flag
 * is overwritten on each query.
 */
package com.raltanex.ajf.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.calendar.PrefStore;
import app.search.SearchQuery;

public class JTDataProvider extends ContentProvider {

    /**
     * The matcher and both public URIs read this value once, during class initialization.
     * Reassigning it later changes neither of them.
     */
    public static String authority = "com.raltanex.ajf.search.JTDataProvider";
    public static final Uri journalsUri = Uri.parse("content://" + authority + "/ajournals");
    public static final Uri suggestUri = Uri.parse("content://" + authority + "/search_suggest_query");
    private static final UriMatcher uriMatcher;
    /**
     * Match codes returned by uriMatcher; GET_JOURNAL is recognised by getType, but query has no
     * branch for it.
     */
    private static final int SEARCH_JOURNALS = 0;
    private static final int GET_JOURNAL = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static String filterSelection = null;
    private static String sortOrder = null;
    private static boolean searchJournalText = false;

    static {
        // Built once per class load and shared by every provider instance.
        uriMatcher = buildUriMatcher();
    }

    private SearchQuery searchQuery;


    private static UriMatcher buildUriMatcher() {
        // The root code is NO_MATCH (-1), so an unregistered URI falls through to the default
        // branches, which throw IllegalArgumentException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "ajournals", SEARCH_JOURNALS);
        // "#" matches one numeric segment, so ajournals/42 yields GET_JOURNAL, while ajournals/abc
        // matches nothing.
        matcher.addURI(authority, "ajournals/#", GET_JOURNAL);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The search framework may append the typed text as a last path segment, as in
        // search_suggest_query/foo. The bare path and this form both map to SEARCH_SUGGEST.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    /**
     * Reloads the search preferences and whether the journal text is
     * included in the search
     */
    private void refreshFlag() {
        // Preferences are reloaded before the flag is read, so a setting changed elsewhere takes
        // effect on the next query.
        PrefStore.loadSearchPref();
        searchJournalText = PrefStore.isSearchJournalText();
    }

    /**
     * Perform a general search for search_suggest_query cursor
     */
    private Cursor querySuggestions(String query, boolean searchJournalText,
            String filterSelection, String sortOrder) {
        // _ID and SUGGEST_COLUMN_INTENT_DATA_ID are the standard row-id and suggestion-intent
        // columns; the other two names are passed through as they stand.
        String[] projection = new String[] {
                BaseColumns._ID,
                "k8",
                "k2",
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };

        // Depends on searchQuery, which is assigned only in onCreate.
        return this.searchQuery.search(query, projection, searchJournalText, filterSelection, sortOrder);
    }

    /**
     * Perform a general search and return a cursor
     */
    private Cursor queryJournals(String query, boolean searchJournalText,
            String filterSelection, String sortOrder) {
        String[] projection = new String[] {
                BaseColumns._ID,
                "k8",
                "k2",
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };

        return this.searchQuery.search(query, projection, searchJournalText, filterSelection, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        /* Should not implement these delete operation */
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SEARCH_JOURNALS:
                return "vnd.android.cursor.dir/vnd.raltanex.aj";
            case GET_JOURNAL:
                return "vnd.android.cursor.item/vnd.raltanex.aj";
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        /* Should not implement these insert operation */
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // SearchQuery needs a Context, which a provider can only obtain once it is created, so
        // every query relies on this having run.
        searchQuery = new SearchQuery(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Runs before the URI is matched, so even rejected URIs reload the preferences.
        refreshFlag();
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // selectionArgs[0] carries the query text. A null array is rejected here, but an
                // empty array still fails when index 0 is read.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                // The caller's projection, selection and sortOrder are not used;
                // JTDataProvider.sortOrder names the static field, not the parameter with the same
                // name.
                return querySuggestions(selectionArgs[0], searchJournalText, filterSelection, JTDataProvider.sortOrder);
            case SEARCH_JOURNALS:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return queryJournals(selectionArgs[0], searchJournalText, filterSelection, JTDataProvider.sortOrder);

            // GET_JOURNAL URIs land here, so a single-item URI has a MIME type but cannot be
            // queried.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        /* Should not implement these update operation */
        throw new UnsupportedOperationException();
    }

}
