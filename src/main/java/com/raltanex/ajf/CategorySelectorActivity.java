/*
 * Shows a single-choice dialog of labels for picking the default category. Choosing a category
 * name stores it through PrefStore and finishes. Choosing the first entry opens
 * CategoryEditorActivity with request code 6, and a category created there becomes the default
 * when the result comes back.
 */
package com.raltanex.ajf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.gallery.ActivityBase;
import app.calendar.PrefStore;
import app.model.Category;

import java.util.ArrayList;

public class CategorySelectorActivity extends ActivityBase {
    public ArrayList<Category> categories = null;
    public String[] labels = null;

    public final void loadLabels() {
        this.categories = getApp().getCategories();
        // Index 0 holds the Manage labels entry, so category i sits at i + 1; with two categories
        // the array has three slots.
        this.labels = new String[(this.categories.size() + 1)];
        this.labels[0] = "Manage labels";
        for (int i = 0; i < this.categories.size(); i++) {
            this.labels[i + 1] = this.categories.get(i).getName();
        }
    }

    public void onLabelSelected(int which) {
        if (which != 0) {
            PrefStore.setCatDefault(this.labels[which]);
            finish();
        } else {
            startActivityForResult(new Intent(this, CategoryEditorActivity.class), 6);
        }
        // Drops the cached dialog so that a later showDialog(5) rebuilds it through onCreateDialog
        // with fresh labels.
        removeDialog(5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED comes back when the editor is closed without saving.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        // For request 6, any result other than cancel reads the Category that the editor put under
        // ACat; when there is none, the default stays unchanged.
        if (requestCode == 6) {
            Category created = (Category) data.getSerializableExtra("ACat");
            if (created != null) {
                PrefStore.setCatDefault(created.getName());
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.categories = getApp().getCategories();
        loadLabels();
        showDialog(5);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id != 5) {
            return null;
        }
        // Labels are reloaded each time the dialog is built, which picks up categories added
        // since.
        loadLabels();
        return new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup_reminder).setTitle(R.string.alert_dialog_label_actions).setSingleChoiceItems(this.labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CategorySelectorActivity.this.onLabelSelected(which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the dialog without a choice closes the activity as well.
                CategorySelectorActivity.this.finish();
            }
        }).create();
    }
}
