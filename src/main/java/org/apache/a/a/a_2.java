package org.apache.a.a;

public class a_2
{

    // Joins all elements with the separator, or returns null for a null array.
    public static String a(final Object array[], final String separator)
    {
        return array != null ? a(array, separator, 0, array.length)
                : null;
    }

    // Joins the elements from startIndex (inclusive) to endIndex (exclusive);
    // null elements are written as empty text.
    public static String a(final Object array[], String separator,
        final int startIndex, final int endIndex)
    {
        if(array == null)
            return null;
        if(separator == null)
            separator = "";
        // A range that is empty or reversed gives empty text rather than failing.
        final int noOfItems = endIndex - startIndex;
        if(noOfItems <= 0)
            return "";
        // The capacity guess of 16 characters per item only avoids early regrowth; longer items
        // still fit.
        final StringBuilder buf = new StringBuilder(noOfItems * 16);
        for(int i = startIndex; i < endIndex; i++)
        {
            // The separator goes before every item but the first, so none leads or trails.
            if(i > startIndex)
                buf.append(separator);
            if(array[i] != null)
                buf.append(array[i]);
        }

        return buf.toString();
    }

    // True for null or zero-length text.
    public static boolean a(final CharSequence cs)
    {
        return cs == null || cs.length() == 0;
    }

}
