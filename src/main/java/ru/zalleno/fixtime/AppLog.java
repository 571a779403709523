/*
 * Wraps android.util.Log under the single tag FixTime. Each method logs only when DEBUG is true
 * and the text is non-null, so with DEBUG set to false every call does nothing.
 */
package ru.zalleno.fixtime;

import android.util.Log;

public class AppLog
{
    public static final Boolean DEBUG = false;

    public static void warn(String text)
    {
        if(DEBUG == true)
        {
            if(text != null)
            { Log.w("FixTime", text); }
        }
    }

    public static void info(String text)
    {
        if(DEBUG == true)
        {
            if(text != null)
            { Log.i("FixTime", text); }
        }
    }
	
    public static void error(String text)
    {
        if(DEBUG == true)
        {
            if(text != null)
            { Log.e("FixTime", text); }
        }
    }
	
}
