// Stand-in for Google Analytics' hit builders (shortened name com.google.android.gms.a.f):
// d builds a screen-view hit for the tracker's send.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    public static class d {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
