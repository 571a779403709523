// Stand-in for Commons Lang's capitalise (shortened name org.apache.a.a.a.a_2.a); hands on to
// org.apache.commons.lang3.StringUtils.capitalize.
package org.apache.a.a.a;

import org.apache.commons.lang3.StringUtils;

public class a_2 {

    public static String a(String str) {
        return StringUtils.capitalize(str);
    }
}
