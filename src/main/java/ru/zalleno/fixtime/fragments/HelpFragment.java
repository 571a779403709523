/*
 * Shows a static help layout, sends its title to the host activity when the activity implements
 * ResultCallback, and enables the options menu. The instance is retained across configuration
 * changes.
 */
package ru.zalleno.fixtime.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.ui.ResultCallback;

public class HelpFragment extends BaseFragment {
    
    private void setTitle(String title) {
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.help));
        View v = inflater.inflate(R.layout.time_help_fragment, container, false);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home/up button acts like the back key; any other item goes to the superclass and
            // its result is returned.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
