/*
 * Exports journal entries in a chosen date range to plain text, marked-up text and PDF files in
 * the export directory. The export button checks the range, shows a progress dialog and runs
 * exportFiles on a worker thread, which queries entries through the application object and writes
 * each checked format. The worker sends a result code to the static handler, which setupViews
 * created on the main thread, so the toast and the dialog dismissal happen there. The activity,
 * application, handler and progress dialog are static, so setupViews and startExportThread must
 * have run before a result arrives.
 */
package app.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.StorageUtils;
import app.calendar.TextHelper;
import app.image.loader.SdkVersion;
import app.model.Journal;

import com.raltanex.ajf.R;
import com.raltanex.ajf.TJApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class JournalExportFragment extends Fragment {


    /**
     * Zero-padded year-month-day strings with hyphens; both hold today's date until a picker
     * changes them.
     */
    public String fromDate = null;
    public String toDate = null;

    public static TJApplication application;
    public TextView directoryView;
    public CheckBox textCheckBox;
    public CheckBox mjCheckBox;
    public CheckBox pdfCheckBox;
    public CheckBox memosCheckBox;
    public AlertDialog dialog;
    public static ProgressDialog progressDialog;

    /**
     * Set in onActivityCreated; the handler builds its toasts with it because handler callbacks
     * receive no context.
     */
    public static Activity hostActivity;

    public static Handler handler;

    /**
     * Holds the fragment weakly, so a pending result does not keep a destroyed fragment alive; if
     * the fragment has been collected, the message is dropped with no toast.
     */
    public static class JournalExportHandler extends Handler{
        public final WeakReference<JournalExportFragment> fragmentRef;
        public JournalExportHandler(JournalExportFragment fragment) {
            fragmentRef = new WeakReference<JournalExportFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            JournalExportFragment fragment = fragmentRef.get();
            if(fragment != null) {
                JournalExportFragment.hideProgress(fragment);
                String msgText;
                Toast toast;
                // arg1 is the code from exportFiles: 1 success, 2 failure (also any exception in
                // the worker), 3 no entries, 4 date range; any other value falls back to the
                // failure text.
                switch(msg.arg1) {
                    case 1:
                        msgText = hostActivity.getString(R.string.journals_exported);
                        toast = Toast.makeText(hostActivity, msgText, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        msgText = hostActivity.getString(R.string.journals_export_failed);
                        toast = Toast.makeText(hostActivity, msgText, Toast.LENGTH_LONG);
                        break;
                    case 3:
                        msgText = hostActivity.getString(R.string.no_journals_to_export);
                        toast = Toast.makeText(hostActivity, msgText, Toast.LENGTH_LONG);
                        break;
                    case 4:
                        msgText = hostActivity.getString(R.string.dates_out_of_range);
                        toast = Toast.makeText(hostActivity, msgText, Toast.LENGTH_LONG);
                        break;
                    default:
                        msgText = hostActivity.getString(R.string.journals_export_failed);
                        toast = Toast.makeText(hostActivity, msgText, Toast.LENGTH_LONG);
                        break;
                }
                toast.show();
            }
        }
    }
    public static Handler getHandler() {
        return handler;
    }

    public static AlertDialog getAlertDialog(final JournalExportFragment fragment) {
        return fragment.dialog;
    }

    /**
     * Left-pads one-digit values: 7 gives 07, while 12 stays 12.
     */
    public static String padTwoDigits(int digit) {
        return (digit >= 10) ? String.valueOf(digit) : ("0" + String.valueOf(digit));
    }

    public static int doExport(final JournalExportFragment fragment) {
        return fragment.exportFiles();
    }

    public static void startExportFromButton(final JournalExportFragment fragment) {
        fragment.startExportThread();
    }

    public static void hideProgress(final JournalExportFragment fragment) {
        fragment.dismissProgress();
    }

    public static void setFromDateFromPicker(final JournalExportFragment fragment, int year,
                                             int month, int dayOfMonth) {
        fragment.setFromDate(year, month, dayOfMonth);
    }

    public static void setToDateFromPicker(final JournalExportFragment fragment, int year,
                                           int month, int dayOfMonth) {
        fragment.setToDate(year, month, dayOfMonth);
    }

    /**
     * Both strings share the zero-padded year-month-day layout, so for four-digit years string
     * order equals calendar order and compareTo catches an end date before the start. The span is
     * then measured by DateUtil.daysBetween, with "0000" appended to the start and "2359" to the
     * end, and anything over 365 is rejected. Each failure shows its dialog and returns false,
     * which stops the export button.
     */
    public final boolean checkDateRange() {
        int _title;
        int _message;
        if(toDate.compareTo(fromDate) < 0) {
            _title = R.string.from_date_in_past;
            _message = R.string.from_date_in_past_message;
            showDateError(_title, _message);
            return false;
        }
        long days = DateUtil.daysBetween(fromDate + "0000", toDate + "2359");
        if(days > 365) {
            _title = R.string.too_many_days;
            _message = R.string.max_days_reached;
            showDateError(_title, _message);
            return false;
        }
        return true;
    }

    public static boolean isDateRangeValid(final JournalExportFragment fragment) {
        return fragment.checkDateRange();
    }

    public void dismissExporter() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public final void dismissProgress() {
        if(handler != null) {
            progressDialog.dismiss();
        }
    }

    /*
     * Result codes: 1 exported, 2 failed, 3 nothing to export.
     */
    public final int exportFiles() {
        // The path is the text setupViews put in the label; if the directory cannot be created the
        // method returns 2 before any query runs.
        String output_path = directoryView.getText().toString();
        if(output_path == null) {
            return 2;
        }

        if(JournalFiles.ensureDirectory(output_path) == false) {
            return 2;
        }
        int results = 1;
        // Entries are copied into a new map, which the writers look up by the keys "0", "1" and
        // upward; an empty query returns 3 before any file is written, so no empty files appear.
        Map<Comparable, Journal> entryrows = new HashMap<>();
        entryrows.putAll(application.queryEntryRows(fromDate, toDate, memosCheckBox.isChecked()));
        if(entryrows.size() <= 0) {
            return 3;
        }

        // Hyphens are stripped from both dates, so the base name is mj_ followed by the start
        // digits, a hyphen and the end digits, and every format written shares it.
        String fileName = "mj_" + fromDate.replaceAll("-", "")
                + "-" + toDate.replaceAll("-", "");
        String fullfileName = output_path + File.separator + fileName;

        if(textCheckBox.isChecked()) {
            results = writeText(fullfileName + ".txt", entryrows, false);
        }
        if(mjCheckBox.isChecked()) {
            int formatted = writeText(fullfileName + "_formatted.txt", entryrows, true);
            // A failed plain text write stays the result.
            if(results == 1) {
                results = formatted;
            }
        }

        // The PDF is written only when the earlier writes succeeded; where SdkVersion.supportsPdf
        // is false it is skipped and the result stays 1.
        if(results == 1) {
            if(pdfCheckBox.isChecked()) {
                if(SdkVersion.supportsPdf()) {
                    String mjPdfFile = fullfileName + ".pdf";
                    results = writePdf(mjPdfFile, entryrows);
                }
            }
        }
        return results;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
        application = (TJApplication) getActivity().getApplication();
        // Both dates start at today, so the pickers open on the same day and the initial range is
        // one day.
        toDate = fromDate = DateUtil.getTodayDate();
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The progress dialog goes with this activity's window.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_export, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The month arrives zero-based from DatePicker and Calendar, hence the +1: month 0 and day 5
     * give "-01-05" after the year.
     */
    public final void setFromDate(final int year, final int month, final int dayOfMonth) {
        fromDate = String.valueOf(year) + "-" +
                padTwoDigits(month + 1) + "-" +
                padTwoDigits(dayOfMonth);
    }

    public final void setToDate(final int year, final int month, final int dayOfMonth) {
        toDate = String.valueOf(year) + "-" +
                padTwoDigits(month + 1) + "-" +
                padTwoDigits(dayOfMonth);
    }

    /**
     * The neutral button cancels the dialog stored in the dialog field, which each new error
     * replaces.
     */
    public final void showDateError(int _title, int _message) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                getAlertDialog(JournalExportFragment.this).cancel();
            }
        };
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(_title)
                .setMessage(_message)
                .setNeutralButton(R.string.close, clickListener)
                .create();
        dialog.show();
    }

    public final void setupViews() {
        getActivity().setTitle(getString(R.string.export_journal));
        Calendar ccal;
        // fromDate is parsed back into a Calendar, falling back to the current time if that fails;
        // both dates are then rewritten from the same fields so they share the padded format.
        ccal = DateUtil.parseDateToCalendar(fromDate);
        if(ccal == null) {
            ccal = Calendar.getInstance();
        }
        int year = ccal.get(Calendar.YEAR);
        int month = ccal.get(Calendar.MONTH);
        int day = ccal.get(Calendar.DAY_OF_MONTH);

        setFromDate(year, month, day);

        year = ccal.get(Calendar.YEAR);
        month = ccal.get(Calendar.MONTH);
        day = ccal.get(Calendar.DAY_OF_MONTH);

        setToDate(year, month, day);

        DatePicker fromPicker, toPicker;
        DatePicker.OnDateChangedListener onFromDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                JournalExportFragment.setFromDateFromPicker(JournalExportFragment.this, year, monthOfYear, dayOfMonth);
            }
        };
        fromPicker = (DatePicker) getView().findViewById(R.id.je_fromDatePicker);
        // Both pickers start on the same day, and their listeners update fromDate and toDate on
        // every change.
        fromPicker.init(year, month, day, onFromDateChangedListener);
        DatePicker.OnDateChangedListener onToDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                JournalExportFragment.setToDateFromPicker(JournalExportFragment.this, year, monthOfYear, dayOfMonth);
            }
        };
        toPicker = (DatePicker) getView().findViewById(R.id.je_toDatePicker);
        toPicker.init(year, month, day, onToDateChangedListener);

        if(SdkVersion.needsLightBackground()) {
            fromPicker.setBackgroundColor(Color.WHITE);
            toPicker.setBackgroundColor(Color.WHITE);
        }
        // The check listeners are empty; the boxes are only read when the export runs.
        textCheckBox = (CheckBox) getView().findViewById(R.id.je_text_cb);
        textCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        mjCheckBox = (CheckBox) getView().findViewById(R.id.je_text_mj_cb);
        mjCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        pdfCheckBox = (CheckBox) getView().findViewById(R.id.je_pdf_cb);
        pdfCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        memosCheckBox = (CheckBox) getView().findViewById(R.id.je_include_memos_cb);
        memosCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        directoryView = (TextView) getView().findViewById(R.id.je_sddir);
        directoryView.setText(JournalFiles.getExportImportPath());
        Button exportButton = (Button) getView().findViewById(R.id.jeSend);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the range is valid and at least one of the text,
                // marked-up or PDF boxes is checked; the memos box alone does not start an export.
                boolean dtOk = JournalExportFragment.isDateRangeValid(JournalExportFragment.this);
                if(dtOk == false) {
                    return;
                }
                if(JournalExportFragment.getTextBox(JournalExportFragment.this).isChecked() ||
                        JournalExportFragment.getMjBox(JournalExportFragment.this).isChecked() ||
                        JournalExportFragment.getPdfBox(JournalExportFragment.this).isChecked()) {
                    JournalExportFragment.startExportFromButton(JournalExportFragment.this);
                }
            }
        });
        Button cancelButton = (Button) getView().findViewById(R.id.jeCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Created here on the main thread, so its messages are handled there; it replaces any
        // handler a previous instance stored.
        handler = new JournalExportHandler(JournalExportFragment.this);
    }

    /**
     * The indeterminate dialog stays up until the handler calls dismissProgress. Any exception
     * from the export becomes code 2, so the handler still receives a result when the export
     * throws.
     */
    public final void startExportThread() {
        progressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.journals_exporting), true);
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    message.arg1 = JournalExportFragment.doExport(JournalExportFragment.this);
                } catch (Exception e) {
                    message.arg1 = 2;
                }
                JournalExportFragment.getHandler().sendMessage(message);
            }
        }.start();
    }

    public static CheckBox getPdfBox(final JournalExportFragment fragment) {
        return fragment.pdfCheckBox;
    }

    public static CheckBox getMjBox(final JournalExportFragment fragment) {
        return fragment.mjCheckBox;
    }

    public static CheckBox getTextBox(final JournalExportFragment fragment) {
        return fragment.textCheckBox;
    }

    /**
     * Builds the same plain layout as unformatted text, splits it into lines and prints 56 lines
     * on each 800 by 1200 page. num_pages rounds up: 120 lines give 2 full pages plus 1 partial, 3
     * in all, while 112 lines give exactly 2.
     */
    public final int writePdf(final String mjPdfFile, Map<Comparable, Journal> entryrows) {
        StringBuilder sbld = new StringBuilder();
        int elements = entryrows.size();
        // Keys are looked up as "0" to size-1, and a missing key is skipped rather than treated as
        // an error.
        for(int t = 0; t < elements; t++) {
            Journal baj = entryrows.get(String.valueOf(t));
            if (baj == null) {
                continue;
            }
            sbld.append("\n");
            // Entries passing TextHelper.isOtherStatus get title, time with elapsed seconds, and
            // body; all others print as a memo title and time.
            if (TextHelper.isOtherStatus(baj.getType())) {
                sbld.append("Title: " + baj.getTitle() + "\n");
                sbld.append(baj.getDateId() + " " + baj.getTime() + ":" +
                        DateUtil.formatSecondsElapsed(baj.getDateId(), baj.getTime(), baj.getSeconds()) + "\n");
                sbld.append(baj.getBody() + "\n");
            } else {
                sbld.append("Memo: " + baj.getTitle() + "\n");
                sbld.append(baj.getDateId() + " " + baj.getTime() + "\n");
            }
        }
        String[] lines = sbld.toString().split("\\n");
        int linesPerPage = 56;
        int num_pages = (lines.length / linesPerPage) + (lines.length % linesPerPage > 0 ? 1 : 0);
        PrintAttributes printAttributes = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", "PRINT_SERVICE", 800, 1200)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        PdfDocument document = new PrintedPdfDocument(getActivity(), printAttributes);
        int lastLine = 0;
        for (int pageNum = 1; pageNum <= num_pages; pageNum++) {
            // The TextView is never attached to a window, so layout() gives it bounds before
            // draw() renders it onto the page canvas; lastLine carries over, so each page
            // continues where the previous one stopped.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(800, 1200, pageNum).create());
            TextView txt = new TextView(getActivity());
            txt.layout(20, 20, 800, 1200);
            txt.setPadding(20, 20, 20, 20);
            txt.setTextColor(Color.BLACK);
            txt.setTextSize(5.0f);

            StringBuffer pageBuffer = new StringBuffer();
            int c_per_page = 0;
            while (c_per_page < linesPerPage) {
                if (lastLine >= lines.length) {
                    break;
                }
                pageBuffer.append(lines[lastLine++] + "\n");
                c_per_page++;
            }
            txt.setText(pageBuffer.toString());
            txt.draw(page.getCanvas());
            document.finishPage(page);
        }
        int results = 1;
        // try-with-resources closes the stream and finally closes the document, whether or not
        // writing succeeds; any write exception becomes code 2.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mjPdfFile))) {
            document.writeTo(out);
        } catch (Exception e) {
            results = 2;
        } finally {
            document.close();
        }
        return results;
    }

    /**
     * Builds the whole file in memory and writes it in one call, so only a false return from
     * StorageUtils.writeTextFile yields 2. With formatted true, each entry is wrapped in
     * JSTART/JEND marker lines with labelled fields; otherwise it uses the same plain layout as
     * the PDF.
     */
    public final int writeText(final String mjFile, Map<Comparable, Journal> entryrows, boolean formatted) {
        int results = 1;
        StringBuilder sbld = new StringBuilder();
        int elements = entryrows.size();
        for(int t = 0; t < elements; t++) {
            Journal baj = entryrows.get(String.valueOf(t));
            if (baj == null) {
                continue;
            }
            sbld.append("\n");
            if (formatted == true) {
                sbld.append("##### JSTART #####\n");
                if (TextHelper.isOtherStatus(baj.getType())) {
                    sbld.append(baj.getDateId() + " " + baj.getTime() + ":" +
                            DateUtil.formatSecondsElapsed(baj.getDateId(), baj.getTime(), baj.getSeconds()) + "\n");
                    sbld.append("TITLE: " + baj.getTitle() + "\n");
                    // Null text fields and zero coordinates print as an empty value after the
                    // label, so every full entry has the same set of lines.
                    sbld.append("TYPE:" + (baj.getType() != null ? baj.getType() : "") + "\n");
                    sbld.append("CATEGORY:" + (baj.getCategory() != null ? baj.getCategory() : "") + "\n");
                    sbld.append("LOCATION:" + (baj.getLocation() != null ? baj.getLocation() : "") + "\n");
                    sbld.append("LATITUDE:" + (baj.getLatitude() != 0 ? baj.getLatitude() : "") + "\n");
                    sbld.append("LONGITUDE:" + (baj.getLongitude() != 0 ? baj.getLongitude() : "") + "\n");
                    sbld.append(baj.getBody() + "\n");
                } else {
                    // Memos have no elapsed seconds, so a literal :00 takes the place of the
                    // elapsed field.
                    sbld.append(baj.getDateId() + " " + baj.getTime() + ":00\n");
                    sbld.append("MEMO: " + baj.getTitle() + "\n");
                }
                sbld.append("##### JEND #####\n\n");
            } else {
                if (TextHelper.isOtherStatus(baj.getType())) {
                    sbld.append("Title: " + baj.getTitle() + "\n");
                    sbld.append(baj.getDateId() + " " + baj.getTime() + ":" +
                            DateUtil.formatSecondsElapsed(baj.getDateId(), baj.getTime(), baj.getSeconds()) + "\n");
                    sbld.append(baj.getBody() + "\n");
                } else {
                    sbld.append("Memo: " + baj.getTitle() + "\n");
                    sbld.append(baj.getDateId() + " " + baj.getTime() + "\n");
                }
            }
        }
        if( StorageUtils.writeTextFile(mjFile, sbld.toString()) == false ) {
            results = 2;
        }
        return results;
    }
}
