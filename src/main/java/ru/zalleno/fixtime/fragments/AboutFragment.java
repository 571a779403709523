/*
 * Shows the about screen: it sets the host's title, inflates the layout, fills in the app version
 * and sends the clicks of its three buttons through one shared listener to feedback by email,
 * rating the app or buying the Pro version. The Home menu item is handed to the activity's back
 * handling, and the instance is retained across configuration changes.
 */
package ru.zalleno.fixtime.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.ProUpgrader;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.ResultCallback;

public class AboutFragment extends BaseFragment {

    /**
     * One listener serves all three buttons and picks the action by view id; rating and buying are
     * handed to ProUpgrader with the current activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedbackButton:
                    sendFeedback();
                    break;
                case R.id.rateOnGooglePlayButton:
                    ProUpgrader.rateApp(getActivity());
                    break;
                case R.id.buyProButton:
                    ProUpgrader.buyProVersion(getActivity());
                    break;
            }
        }
    };

    /**
     * The title is passed up only when the host activity implements ResultCallback; any other host
     * keeps its own title.
     */
    private void setTitle(String title) {
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    /**
     * Builds an ACTION_SENDTO mail intent whose subject joins the app name and the installed
     * version name, then opens a chooser.
     */
    private void sendFeedback() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)    + " app feedback ("
                + Utils.getAppVersionName(getActivity()) + ")");
        // If no app can take the chooser intent, the ActivityNotFoundException is caught and a
        // short toast is shown, so the screen does not crash.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the same fragment instance is reused when the
        // activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call only logs the screen name, because the base class returns no view.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.about));
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        view.findViewById(R.id.feedbackButton).setOnClickListener(clickListener);
        view.findViewById(R.id.rateOnGooglePlayButton).setOnClickListener(clickListener);
        view.findViewById(R.id.buyProButton).setOnClickListener(clickListener);
        TextView versionTextView = (TextView)view.findViewById(R.id.programm_version_tv);
        versionTextView.setText(getString(R.string.version) + " " + Utils.getAppVersionName(getActivity()));
        // Needed so that onOptionsItemSelected receives the Home item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is routed through the activity's back handling rather than finishing here;
                // the super call handles any other item.
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
