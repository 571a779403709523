/*
 * Retained fragment that holds an integer position, -1 until setPosition is called, across
 * configuration changes.
 */
package ru.zalleno.fixtime.fragments;

import android.app.Fragment;
import android.os.Bundle;

public class PositionFragment extends Fragment {

    /**
     * -1 means no position has been set.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
