/*
 * Shows help topics as a list in which each row has a title and a body that a tap shows or hides.
 * HelpAdapter keeps the titles, the bodies and one expanded flag per position. onListItemClick
 * flips a flag through toggleItem, and the adapter's refresh makes getView apply that flag to the
 * row's HelpItemView. onResume restyles the action bar when one exists.
 */
package com.raltanex.ajf;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class HelpViewerActivity extends ListActivity {

    public class HelpAdapter extends BaseAdapter {
        /**
         * Bodies line up with titles by index, and both read strings through the enclosing
         * activity, so the adapter can only be built once that activity exists, as it is in
         * onCreate.
         */
        public String[] bodies = {HelpViewerActivity.this.getString(R.string.change_log_info), HelpViewerActivity.this.getString(R.string.help_journal_info), HelpViewerActivity.this.getString(R.string.help_memo_info), HelpViewerActivity.this.getString(R.string.RM_BACKUP_INFO), HelpViewerActivity.this.getString(R.string.rm_export_import_info), HelpViewerActivity.this.getString(R.string.RM_MEDIA_INFO), HelpViewerActivity.this.getString(R.string.RM_STORAGE_INFO)};
        public Context context = null;
        /**
         * Only the first seven flags are read, because getCount returns the length of titles.
         */
        public boolean[] expanded = new boolean[]{false, false, false, false, false, false, false, false, false};
        public String[] titles = {HelpViewerActivity.this.getString(R.string.change_log), HelpViewerActivity.this.getString(R.string.help_journal), HelpViewerActivity.this.getString(R.string.help_memo), HelpViewerActivity.this.getString(R.string.RM_BACKUP), HelpViewerActivity.this.getString(R.string.rm_export_import), HelpViewerActivity.this.getString(R.string.RM_MEDIA), HelpViewerActivity.this.getString(R.string.RM_STORAGE)};

        public HelpAdapter(Context context) {
            this.context = context;
        }

        public void toggleItem(int which) {
            // notifyDataSetChanged makes the list call getView again, which is where the new flag
            // reaches the row.
            this.expanded[which] = !this.expanded[which];
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions boxed as Integer; rows get their text from the arrays
            // instead.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                return new HelpItemView(this.context, this.titles[position], this.bodies[position], this.expanded[position]);
            }
            // A recycled row may have shown another position, so the title, body and visibility
            // are all reset; the cast holds because this adapter only creates HelpItemView rows.
            HelpItemView itemView = (HelpItemView) convertView;
            itemView.setTitle(this.titles[position]);
            itemView.setBody(this.bodies[position]);
            itemView.setBodyVisible(this.expanded[position]);
            return convertView;
        }
    }

    public class HelpItemView extends LinearLayout {
        public TextView bodyView = null;
        public TextView titleView = null;

        public HelpItemView(Context context, String title, String body, boolean expanded) {
            super(context);
            // The title sits above the body, and each fills the row width and is as tall as its
            // text.
            setOrientation(VERTICAL);
            setBackgroundColor(Color.BLACK);
            this.titleView = new TextView(context);
            this.titleView.setText(title);
            // TextView.setTextSize(float) takes scaled pixels, so these sizes follow the user's
            // font scale.
            this.titleView.setTextSize(24.0f);
            this.titleView.setTextColor(Color.WHITE);
            addView(this.titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.bodyView = new TextView(context);
            this.bodyView.setText(body);
            this.bodyView.setTextSize(20.0f);
            this.bodyView.setBackgroundColor(Color.WHITE);
            this.bodyView.setTextColor(Color.BLACK);
            addView(this.bodyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // GONE rather than INVISIBLE, so a collapsed row takes no space for its body.
            this.bodyView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        public void setBody(String text) {
            this.bodyView.setText(text);
        }

        public void setBodyVisible(boolean value) {
            this.bodyView.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        public void setTitle(String text) {
            this.titleView.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new HelpAdapter(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * List positions match adapter indexes one to one, so a tap flips the tapped row's own flag.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((HelpAdapter) getListAdapter()).toggleItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, and in that case the list
        // is shown without this styling.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
            // The font tag makes Html.fromHtml produce a title spanned in black, drawn over the
            // main_top_bg background.
            actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.this_journal_help) + "</font>"));
        }
    }
}
