/*
 * Shows a list of journal search results. The launch intent, every edit of the query field, and
 * speech-recognition results all lead to performSearch. performSearch loads a cursor from
 * JTDataProvider, turns its rows into SearchResult objects for SearchResultsAdapter, and sets the
 * title to a result count. The single cursor field is shared state: performSearch closes the old
 * cursor before replacing it, openResult re-reads the clicked row from it by list position, and
 * onDestroy closes it. Search intents query the journals URI, while typing and speech query the
 * suggestion URI.
 */
package com.raltanex.ajf.search;

import androidx.loader.content.CursorLoader;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import app.gallery.ActivityBase;
import app.model.SearchResult;
import app.ui.adapters.SearchResultsAdapter;

import com.raltanex.ajf.R;
import com.raltanex.ajf.ViewJournalsActivity;
import com.raltanex.ajf.activities.MemoActivity;

import java.util.ArrayList;

public class JTSearchActivity extends ActivityBase {

    /**
     * Holds the rows behind the current list. Adapter positions index straight into it, so it must
     * stay in step with results.
     */
    private Cursor cursor = null;
    private EditText queryInput;
    private ImageButton speakButton;
    private ListView resultList;
    private ArrayList<SearchResult> results;
    private SearchResultsAdapter adapter;


    /**
     * Walks the cursor from its first row and builds one SearchResult per row, in cursor order, so
     * list position n is cursor row n. A null cursor or an empty cursor gives an empty list.
     */
    private ArrayList<SearchResult> buildResultList() {

        ArrayList<SearchResult> res = new ArrayList<SearchResult>();

        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    SearchResult result = new SearchResult();

                    // Columns are read by position, so these indices depend on the column order of
                    // the cursor the provider returns.
                    result.type = cursor.getInt(2);
                    result.time = cursor.getLong(5);
                    result.status = cursor.getInt(6);
                    result.title = cursor.getString(9); // Title

                    res.add(result);

                } while (cursor.moveToNext());
            }
        }

        return res;
    }

    private void handleIntent(Intent intent) {

        // Only search and view actions are handled; any other action leaves the screen empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra(SearchManager.QUERY);
            performSearch(query, JTDataProvider.journalsUri);

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            // The data URI is forwarded to ViewJournalsActivity, and finish keeps this screen off
            // the back stack.
            Intent viewIntent = new Intent(this, ViewJournalsActivity.class);
            viewIntent.setData(intent.getData());
            startActivity(viewIntent);
            finish();
        }
    }

    private void openResult(int position, long id) {
        if (cursor != null) {
            // Moves to the tapped row, relying on buildResultList having kept cursor order.
            if (cursor.moveToPosition(position)) {
                Intent intent = null;
                int type = cursor.getInt(2);
                // Type 0 opens MemoActivity, and types 1, 2, 4, 5 and 10 open nothing. Any other
                // value, for example 3, opens ViewJournalsActivity.
                switch (type) {
                    case 0: {
                        intent = new Intent(this, MemoActivity.class);
                        break;
                    }
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        intent = null;
                        break;
                    }
                    case 10: {
                        intent = null;
                        break;
                    }
                    default: {
                        intent = new Intent(this, ViewJournalsActivity.class);
                        break;
                    }
                }

                if (intent != null) {
                    // The string in column 3 becomes the "ADateId" extra of whichever activity is
                    // opened.
                    intent.putExtra("ADateId", cursor.getString(3));
                    startActivity(intent);
                }
            }
        }
    }

    private void setupViews() {

        // setup the action bar
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            // Clears the title so that only the count text set by performSearch appears.
            setTitle("");
        }

        this.queryInput = (EditText) this.findViewById(R.id.sr_query);

        // add text watcher for live search
        this.queryInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke runs a full search against the suggestion URI. Clearing the field
                // hits the empty-query return in performSearch, so the previous results stay on
                // screen.
                JTSearchActivity.this.performSearch(s.toString(), JTDataProvider.suggestUri);
            }
        });


        this.speakButton = (ImageButton) findViewById(R.id.sr_search_speak);
        this.speakButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* Start the Speech scanner Activity */
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, JTSearchActivity.this.getString(R.string.speaker_prompt));
                // Request code 30 must match the check in onActivityResult.
                JTSearchActivity.this.startActivityForResult(intent, 30);
            }
        });

    }

    private void performSearch(String query, Uri uri) {


        // A null or empty query leaves the previous cursor, list and title untouched.
        if (TextUtils.isEmpty(query))
            return;

        // The old cursor is released before its replacement is loaded; the adapter built from it
        // is replaced below.
        if (this.cursor != null)
            this.cursor.close();
        // loadInBackground is called directly, so the query runs on the calling thread. The query
        // is the sole selection argument, which the provider reads as selectionArgs[0].
        this.cursor = new CursorLoader(getApplicationContext(), uri, null, null, new String[] {query}, null)
            .loadInBackground();
        this.results = this.buildResultList();

        // create the adapter
        this.adapter = new SearchResultsAdapter(this, this.results);
        this.resultList.setAdapter(this.adapter);
        // A new adapter and a new click listener are installed on every search.
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JTSearchActivity.this.openResult(position, id);
            }
        });

        int resultCount = 0;
        // For example, a cursor with 3 rows gives the plural string for 3; a null cursor gives the
        // string for 0.
        if (cursor != null && cursor.getCount() > 0) {
            resultCount = cursor.getCount();
        }

        String resultstr = this.getResources()
            .getQuantityString(R.plurals.search_results, resultCount, resultCount);
        // Appends the quoted query, for example ' "trip": ', to the count text.
        resultstr += " \"" + query + "\": ";
        this.setTitle(resultstr);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result from any request returns here.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 30 && resultCode == RESULT_OK) {
            // from speech recognition; fill the query bar with spoken results

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Only the top recognition match is searched.
            if (matches != null && matches.size() > 0) {
                String result = "";
                result += matches.get(0);
                JTSearchActivity.this.performSearch(result, JTDataProvider.suggestUri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tj_search_results_list);
        this.resultList = (ListView) findViewById(R.id.sr_list);
        this.setupViews();
        // The launch intent is handled last, because performSearch needs resultList and the
        // listeners to be set up.
        this.handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.cursor != null)
            this.cursor.close();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent instead of the launch
        // intent.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

}
