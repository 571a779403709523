// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker).
// Keeps every hit it is sent, with the current screen name, in hits; sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /**
     * Public only in this stub; the library's tracker exposes no list of hits.
     */
    public final List<Map<String, String>> hits = new ArrayList<>();
    private final String trackingId;
    private String screenName;
    private boolean flag;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    // Screen name added to the hits sent after it.
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // Set by the app right after creating the tracker; its use does not tell which of the
    // library's settings this is, so it keeps its short name. Kept only.
    public void a(boolean flag) {
        this.flag = flag;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("trackingId", trackingId);
        if (screenName != null) {
            kept.put("screenName", screenName);
        }
        hits.add(kept);
    }
}
