/*
 * Settings menu screen whose buttons open the other settings screens. Most buttons start
 * CustomFragmentLoaderActivity with the target fragment class in the "fragment" extra, which that
 * activity uses to pick what to show. The view-settings button starts TabActivity instead. General
 * settings and time format are wired in every build; the other four buttons get a listener only in
 * pro builds.
 */
package ru.zalleno.fixtime.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.activities.TabActivity;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.ResultCallback;

public class SettingsFragment extends BaseFragment
{
    /**
     * Only a host that implements ResultCallback receives the title; any other host ignores it.
     */
    private void setTitle(String title)
    {
        if (getActivity() instanceof ResultCallback)
        {
            ((ResultCallback) getActivity()).onResult(title);
        }
    }

    private View.OnClickListener navigationListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A fresh bundle per click. The view-settings case passes it on empty, while the
            // others put the fragment class in it.
            Bundle args = new Bundle();
            Intent intent;

            switch (v.getId())
            {

                case R.id.generalSettingsButton:
                    intent = new Intent(getActivity(), CustomFragmentLoaderActivity.class);
                    args.putSerializable("fragment", GeneralSettingsFragment.class);
                    startActivity(intent.putExtras(args));
                    break;

                case R.id.googleCalendarButton:
                    intent = new Intent(getActivity(), CustomFragmentLoaderActivity.class);
                    args.putSerializable("fragment", GoogleCalendarFragment.class);
                    startActivity(intent.putExtras(args));
                    break;

                case R.id.timeFormatButton:
                    intent = new Intent(getActivity(), CustomFragmentLoaderActivity.class);
                    args.putSerializable("fragment", TimeFormatFragment.class);
                    startActivity(intent.putExtras(args));
                    break;

                case R.id.viewSettingsButton:
                    startActivity(new Intent(getActivity(), TabActivity.class).putExtras(args));
                    break;

                case R.id.exportSettingsButton:
                    intent = new Intent(getActivity(), CustomFragmentLoaderActivity.class);
                    args.putSerializable("fragment", ExportFragment.class);
                    startActivity(intent.putExtras(args));
                    break;

                case R.id.goToBackupButton:
                    intent = new Intent(getActivity(), CustomFragmentLoaderActivity.class);
                    args.putSerializable("fragment", BackupFragment.class);
                    startActivity(intent.putExtras(args));
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment survives configuration changes, and its view is rebuilt in onCreateView
        // each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getString(R.string.settings));

        View root = inflater.inflate(R.layout.settings_fragment, container, false);

        // These two screens are reachable in every build.
        root.findViewById(R.id.generalSettingsButton).setOnClickListener(navigationListener);
        root.findViewById(R.id.timeFormatButton).setOnClickListener(navigationListener);

        // In other builds these four buttons get no listener from this code, so the navigation
        // switch never sees their ids.
        if (Utils.isProBuild())
        {
            root.findViewById(R.id.googleCalendarButton).setOnClickListener(navigationListener);
            root.findViewById(R.id.viewSettingsButton).setOnClickListener(navigationListener);
            root.findViewById(R.id.exportSettingsButton).setOnClickListener(navigationListener);
            root.findViewById(R.id.goToBackupButton).setOnClickListener(navigationListener);
        }

        setHasOptionsMenu(true);

        return root;
    }

    /**
     * The home (up) arrow behaves like back; any other item goes to the superclass.
     */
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
}
