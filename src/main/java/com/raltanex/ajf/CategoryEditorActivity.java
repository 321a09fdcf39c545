/*
 * Lets the user create a category from a typed name and delete existing ones from a list. onCreate
 * fills the list from the application's categories and wires the save and close buttons. Saving
 * goes through validateName, which stores the text in catName, and then saveCategory hands a new
 * Category to the application. A long press on any row other than Personal offers Delete, which
 * onMenuItemSelected handles by removing the category from both the adapter and the application.
 */
package com.raltanex.ajf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.adapters.CategoryAdapter;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.model.Category;

public class CategoryEditorActivity extends ListActivity {
    public Button closeBtn;
    public CategoryAdapter adp;
    public TJApplication myApp;
    public Button saveBtn;
    public EditText titleTxt;
    /**
     * Set by validateName from the text field on every save attempt, even when the name is
     * rejected, and read by saveCategory right after.
     */
    public String catName = null;
    /**
     * Holds the latest warning so the anonymous close listener can reach it through getDialog;
     * each showWarning call replaces it.
     */
    public AlertDialog dialog;

    public static AlertDialog getDialog(CategoryEditorActivity catEdit) {
        return catEdit.dialog;
    }

    /**
     * Returns false and shows a warning when JournalFiles.isEmpty reports the typed name as empty;
     * only a true result lets saveCategory build a Category.
     */
    public final boolean validateName() {
        this.catName = this.titleTxt.getText().toString();
        if (!JournalFiles.isEmpty(catName)) {
            return true;
        }
        showWarning(R.string.warning_no_cat_name, R.string.warning_no_cat_name_message);
        return false;
    }

    public void saveCategory() {
        if (validateName()) {
            Category acat = new Category(this.catName);
            // When adding fails, the editor stays open so the name can be changed. On success it
            // returns RESULT_OK with the new Category under "ACat", which the selector reads
            // for request code 6.
            if (this.myApp.addCategory(acat)) {
                Toast.makeText(this, getString(R.string.category_created), Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("ACat", acat);
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            Toast.makeText(this, getString(R.string.category_create_failed), Toast.LENGTH_LONG).show();
        }
    }

    public final void initViews() {
        setTitle(getString(R.string.create_new_category));
        this.titleTxt = (EditText) findViewById(R.id.cat_title);
        this.saveBtn = (Button) findViewById(R.id.cat_save);
        this.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryEditorActivity.this.saveCategory();
            }
        });
        this.closeBtn = (Button) findViewById(R.id.cat_close);
        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryEditorActivity.this.finish();
            }
        });
    }

    public final void showWarning(int title, int msg) {
        // The neutral button cancels whatever dialog the field holds, which is this one because
        // show follows the assignment.
        this.dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(msg).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                CategoryEditorActivity.getDialog(CategoryEditorActivity.this).cancel();
            }
        }).create();
        this.dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myApp = (TJApplication) getApplication();
        this.adp = new CategoryAdapter(this, this.myApp.getAllCategories());
        setListAdapter(this.adp);
        setContentView(R.layout.editor_category);
        initViews();
        // Enables the long-press menu on list rows, which onCreateContextMenu builds for each row.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo;
        try {
            // Menu info of any other type leaves the menu without entries rather than failing.
            adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        // The Personal category is never offered for deletion; item id 3 is the id that
        // onMenuItemSelected looks for.
        if (!((Category) getListAdapter().getItem(adapterInfo.position)).getName().equals("Personal")) {
            menu.add(0, 3, 0, R.string.delete);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == 3) {
            Category aCat = this.adp.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            if (aCat != null) {
                // The row leaves the adapter first, and its result is passed to the application's
                // deleteCategory.
                this.myApp.deleteCategory(this.adp.removeCategory(aCat));
                // deleting the default label falls back to "Personal"
                if (aCat.getName().equals(PrefStore.getCatDefault())) {
                    PrefStore.setCatDefault("Personal");
                }
            }
        }
        // Every item is reported as handled, so none reach the superclass.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
