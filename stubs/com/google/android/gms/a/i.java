// Stand-in for Google Analytics' tracker (shortened name com.google.android.gms.a.i).
// Keeps every hit it is sent, with the current screen name, in hits; sends nothing anywhere.
package com.google.android.gms.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {

    public final List<Map<String, String>> hits = new ArrayList<>();
    private final String trackingId;
    private String screenName;
    private boolean flag;

    i(String trackingId) {
        this.trackingId = trackingId;
    }

    // Screen name added to the hits sent after it.
    public void a(String screenName) {
        this.screenName = screenName;
    }

    // Set by the app right after creating the tracker; kept only.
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
