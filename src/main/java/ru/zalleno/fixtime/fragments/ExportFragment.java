/*
 * Exports the notes of one timeline, or of all of them, to a CSV file in a FixTime folder on
 * external storage, and can then hand that file to an email app. onCreate loads the projects and
 * inserts an "all" entry with _id -1 at index 0; projects and projectNames stay index-aligned so a
 * picker position selects from both. ExportTask reads the checkboxes, delimiter and time pattern
 * on the main thread in onPreExecute. It then queries and formats rows in the background, writes
 * them with writeCsv, and reports the result, optionally calling sendEmail. The time pattern and
 * delimiter are saved through the database manager while they are edited.
 */
package ru.zalleno.fixtime.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import com.afollestad.materialdialogs.MaterialDialog;
import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.dialogs.MessageDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.CsvWriter;
import ru.zalleno.fixtime.helper.PermissionUtils;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.ui.ResultCallback;
import ru.zalleno.fixtime.util.DateUtils;

public class ExportFragment extends BaseFragment
{
    /**
     * Shown by ExportTask.onPreExecute and dismissed in its onPostExecute.
     */
    private MessageDialog waitDialog;

    private TextView patternResultView;
    private Button projectButton;
    private EditText timePatternEditText;
    private EditText delimiterEditText;

    /**
     * Index 0 is the all-timelines entry added in onCreate; the rest come from the database in the
     * order it returns them.
     */
    private ArrayList<ContentValues> projects;
    private ArrayList<String> projectNames = new ArrayList<>();

    /**
     * The entry the export uses; its project_name also becomes the output file name.
     */
    private ContentValues selectedProject;
    /**
     * Set by the button just before exportTimelines, and read by ExportTask after the write to
     * decide whether the email step runs.
     */
    private boolean exportAndSend = false;

    /**
     * position must be valid for both lists; it comes from the picker built from projectNames.
     */
    private void selectProject(int position)
    {
        selectedProject = projects.get(position);
        projectButton.setText(projectNames.get(position));
    }

    /**
     * Without permission, the click only requests it and no task starts. A size of 1 means the
     * list holds only the all-timelines entry, so there is nothing to export.
     */
    private void exportTimelines(View rootView)
    {
        if (!PermissionUtils.hasStoragePermission(getActivity()))
        {
            PermissionUtils.requestStoragePermission(getActivity(), 0);
            return;
        }

        if (!isSdCardMounted())
            Toast.makeText(getActivity(), "Can`t write to SD card", Toast.LENGTH_SHORT).show();
        else if (projects.size() == 1)
            Toast.makeText(getActivity(), "No timelines to export", Toast.LENGTH_SHORT).show();
        else
            new ExportTask(rootView).execute();
    }

    private void setTitle(String title)
    {
        if (getActivity() instanceof ResultCallback)
        {
            ((ResultCallback) getActivity()).onResult(title);
        }
    }

    private View.OnClickListener buttonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.changeTimelineButton:
                    showProjectPicker();
                    break;

                case R.id.timeHelpButton:
                    Bundle args = new Bundle();
                    args.putSerializable("fragment", HelpFragment.class);
                    startActivity(new Intent(getActivity(), CustomFragmentLoaderActivity.class).putExtras(args));
                    break;

                case R.id.exportButton:
                    exportAndSend = false;
                    exportTimelines(v.getRootView());
                    break;

                case R.id.exportAndSendButton:
                    exportAndSend = true;
                    exportTimelines(v.getRootView());
                    break;
            }
        }
    };

    /**
     * Writes to the external storage root plus /FixTime/<project_name>.csv, the same path
     * getExportPath builds, so the two must change together. For example, selecting the all entry
     * writes a file named after the R.string.all text.
     */
    private boolean writeCsv(String content)
    {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FixTime");
        // The result of mkdirs is ignored; if the folder cannot be created, opening the file fails,
        // is logged and gives false.
        path.mkdirs();

        File file = new File(path, selectedProject.getAsString("project_name") + ".csv");
        // An existing file of the same name is deleted first, so each export replaces the previous
        // one.
        if (file.exists())
            file.delete();

        FileOutputStream fileOutputStream;
        try
        {
            fileOutputStream = new FileOutputStream(file);
            PrintWriter printWriter = new PrintWriter(fileOutputStream);
            printWriter.print(content);
            printWriter.flush();
            printWriter.close();
            fileOutputStream.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            // Open and write failures are only printed; the caller sees false and shows the SD
            // card toast.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private void sendEmail()
    {
        // A send carries the attachment; the mailto selector keeps the choice to email clients.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        intent.putExtra(Intent.EXTRA_SUBJECT, "FixTime export: " + selectedProject.getAsString("project_name"));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getExportPath()));

        try
        {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        }
        catch (ActivityNotFoundException ex)
        {
            Toast.makeText(getActivity(), "No email clients installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checked before every export; only the MEDIA_MOUNTED state counts as writable.
     */
    private boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    private void showWaitDialog()
    {
        String title = getString(R.string.please_wait);
        waitDialog = MessageDialog.newInstance(title);
        waitDialog.show(getFragmentManager(), MessageDialog.class.getSimpleName());
    }

    private void hideWaitDialog()
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }
    }

    /**
     * Must match the file writeCsv opens; it is used for the success toast and the email
     * attachment.
     */
    private String getExportPath()
    {
        StringBuilder filePath = new StringBuilder();
        filePath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        filePath.append("/FixTime/");
        filePath.append(selectedProject.getAsString("project_name"));
        filePath.append(".csv");

        return filePath.toString();
    }


    /**
     * Does nothing before onCreate has filled projectNames. The chosen index goes to selectProject
     * unchanged, which relies on projectNames mirroring projects.
     */
    public void showProjectPicker()
    {
        if (projectNames.size() == 0)
            return;

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
        dialog.items(projectNames);
        dialog.itemsCallback(new MaterialDialog.ListCallback()
        {
            @Override
            public void onSelection(MaterialDialog mdDialog, View view, int which, CharSequence text)
            {
                selectProject(which);
            }
        });

        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TaskQueue.getInstance().push(this);

        projects = getApp().getDatabaseManager().getProjects();

        // entry that stands for all timelines
        ContentValues allTimelines = new ContentValues();
        // The _id -1 marks the all-timelines entry; ExportTask checks for it to walk the whole
        // list instead of one timeline.
        allTimelines.put("_id", -1);
        allTimelines.put("project_name", getString(R.string.all));
        projects.add(0, allTimelines);

        // Filled once, in the same order as projects, so an index means the same entry in both
        // lists.
        for (int i = 0; i < projects.size(); i++)
            projectNames.add(projects.get(i).getAsString("project_name"));

        // The all entry was just added, so the list is never empty here and the default selection
        // is that entry.
        if (projects.size() != 0)
            selectedProject = projects.get(0);

        // Retaining keeps projects, projectNames and the selection across rotation, so the loading
        // above is not repeated and the names are not appended twice.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getString(R.string.export));

        View root = inflater.inflate(R.layout.settings_export_fragment, container, false);

        patternResultView = (TextView) root.findViewById(R.id.patternResultTextView);
        projectButton = (Button) root.findViewById(R.id.changeTimelineButton);
        Button exportButton = (Button) root.findViewById(R.id.exportButton);
        Button exportAndSendButton = (Button) root.findViewById(R.id.exportAndSendButton);
        ImageView timeHelpButton = (ImageView) root.findViewById(R.id.timeHelpButton);

        projectButton.setOnClickListener(buttonListener);
        exportButton.setOnClickListener(buttonListener);
        exportAndSendButton.setOnClickListener(buttonListener);
        timeHelpButton.setOnClickListener(buttonListener);

        // Saved values replace these defaults when present.
        String timePattern = getApp().getDatabaseManager().getInfo("export_time_pattern", "d MMM yyyy, (c) - HH:mm");
        timePatternEditText = (EditText) root.findViewById(R.id.timePatternEditText);
        delimiterEditText = (EditText) root.findViewById(R.id.delimiterEditText);
        // The watcher is added before setText, so loading the saved values also fills the preview
        // and stores them back.
        timePatternEditText.addTextChangedListener(textWatcher);
        delimiterEditText.addTextChangedListener(textWatcher);
        timePatternEditText.setText(timePattern);
        delimiterEditText.setText(getApp().getDatabaseManager().getInfo("export_delimiter", ";"));

        // Shows the retained selection again after the view is rebuilt.
        projectButton.setText(selectedProject.getAsString("project_name"));

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Runs one export. Every view is read in onPreExecute on the main thread, so doInBackground
     * works only with the captured fields and the database.
     */
    private class ExportTask extends AsyncTask<Void, Void, Void>
    {
        private View rootView;
        private String timePattern;
        private CsvWriter writer;
        /**
         * The result of writeCsv, read in onPostExecute to pick the toast text and decide whether
         * to send.
         */
        private boolean written;

        public ExportTask(View view)
        {
            rootView = view;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ArrayList<ContentValues> timelines;

            // When the all entry is selected, every element of projects is walked, the all entry
            // itself included, and each is queried by its _id.
            if (selectedProject.getAsInteger("_id") == -1)
            {
                timelines = projects;
            }
            else
            {
                timelines = new ArrayList<>(1);
                timelines.add(selectedProject);
            }

            for (int i = 0; i < timelines.size(); i++)
            {
                ContentValues timeline = timelines.get(i);

                String timelineName = timeline.getAsString("project_name");
                ArrayList<ContentValues> notesContentValues = getApp().getDatabaseManager().getAllTimesForProject(timeline.getAsString("_id"));

                for (int j = 0; j < notesContentValues.size(); j++)
                {
                    ContentValues noteContentValues = notesContentValues.get(j);
                    // Uses the pattern captured in onPreExecute, so editing the field during a run
                    // has no effect on that run.
                    long timeMillis = noteContentValues.getAsLong("time");
                    String date = DateUtils.formatDate(timeMillis, timePattern);
                    String comment = noteContentValues.getAsString("comment");

                    // Columns are timeline, date and comment, in that order; the writer applies
                    // the enable and quote flags set in onPreExecute.
                    writer.writeRow(timelineName, date, comment);
                }
            }

            String content = writer.toString();
            written = writeCsv(content);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            Toast.makeText(getActivity(), written ? "Exported to: " + getExportPath() : "Can`t write to SD card", Toast.LENGTH_LONG).show();

            hideWaitDialog();

            // Email starts only after a successful write, and only when the send button started
            // the export.
            if (exportAndSend && written)
                sendEmail();

        }

        @Override
        protected void onPreExecute()
        {
            showWaitDialog();

            // A new writer per run, so the header and rows of an earlier export are not carried
            // over.
            writer = new CsvWriter();

            boolean enableTimeline = ((CheckBox) rootView.findViewById(R.id.enableTimelineCheckBox)).isChecked();
            boolean enableDate = ((CheckBox) rootView.findViewById(R.id.enableTimeCheckBox)).isChecked();
            boolean enableComment = ((CheckBox) rootView.findViewById(R.id.enableCommentCheckBox)).isChecked();

            writer.setFirstEnabled(enableTimeline);
            writer.setSecondEnabled(enableDate);
            writer.setThirdEnabled(enableComment);

            boolean wrapTimeline = ((CheckBox) rootView.findViewById(R.id.wrapTimelineCheckBox)).isChecked();
            boolean wrapDate = ((CheckBox) rootView.findViewById(R.id.wrapTimeCheckBox)).isChecked();
            boolean wrapComment = ((CheckBox) rootView.findViewById(R.id.wrapCommentCheckBox)).isChecked();

            writer.setFirstQuoted(wrapTimeline);
            writer.setSecondQuoted(wrapDate);
            writer.setThirdQuoted(wrapComment);

            // The delimiter text is passed on exactly as typed.
            writer.setSeparator(delimiterEditText.getText().toString());

            writer.setFirstHeader(getString(R.string.timeline));
            writer.setSecondHeader(getString(R.string.time));
            writer.setThirdHeader(getString(R.string.comment));
            // The header is written here, on the main thread, before any row is added in the
            // background, using the localized column names.
            writer.writeHeader();

            timePattern = timePatternEditText.getText().toString();
        }
    }

    /**
     * Tells the two fields apart by comparing the Editable instance with each field's getText().
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (s == delimiterEditText.getText())
            {
                // The delimiter is stored on every edit, with no checks.
                getApp().getDatabaseManager().putInfo("export_delimiter", s.toString());
            }
            else if (s == timePatternEditText.getText())
            {
                // A pattern is saved only if it can format the current time. Otherwise the
                // exception message replaces the preview and the previously stored pattern stays.
                try
                {
                    String date = DateUtils.formatDate(DateUtils.currentTimeMillis(), s.toString());
                    patternResultView.setText(date);
                    getApp().getDatabaseManager().putInfo("export_time_pattern", s.toString());
                }
                catch (IllegalArgumentException e)
                {
                    patternResultView.setText(e.getMessage());
                }
            }
        }
    };
}
