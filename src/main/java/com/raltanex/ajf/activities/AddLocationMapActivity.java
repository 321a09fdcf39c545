/*
 * Lets the user type an address and returns it to the caller as an Address extra under "AAddress"
 * with RESULT_OK, or finishes with no result on cancel. onCreate reads the starting text from the
 * "AAddressString" extra and builds the views, and onResume then loads any Address passed in under
 * "AAddress". On confirm, updateAddressFromText builds an Address from the text only when none is
 * held, so an Address passed in is returned unchanged even if the text was edited.
 */
package com.raltanex.ajf.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.calendar.JournalFiles;

import com.raltanex.ajf.R;

import java.util.Locale;

public class AddLocationMapActivity extends Activity {

    public Button useLocationButton;
    public Button cancelButton;
    public EditText addressEditText;

    public Address address = null;
    public String initialAddress = null;
    public void updateAddressFromText() {
        String addressText = addressEditText.getText().toString();
        if (JournalFiles.isEmpty(addressText))
            address = null;
        else if (address == null) {
            address  = new Address(Locale.getDefault());
            address.setAddressLine(0, addressText);
            address.setLongitude(0.0);
            address.setLatitude(0.0);
        }
    }

    public final void initViews() {
        addressEditText = (EditText) findViewById(R.id.addloc_journal_address);
        if (!TextUtils.isEmpty(initialAddress)) {
            addressEditText.setText(initialAddress);
        }
        useLocationButton = (Button) findViewById(R.id.addloc_use_this_location_button);
        useLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAddressFromText();
                Intent data = new Intent();
                data.putExtra("AAddress", getAddress(AddLocationMapActivity.this));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.addloc_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialAddress = (String) getIntent().getSerializableExtra("AAddressString");
        setContentView(R.layout.add_location);

            initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate and on every resume, so the intent's Address replaces whatever
        // updateAddressFromText built before. The field becomes null when the intent carries no
        // such extra.
        address = getIntent().getParcelableExtra("AAddress");
    }

    public static Address getAddress(AddLocationMapActivity mapActivity) {

        return mapActivity.address;
    }
}
