package ru.zalleno.fixtime.helper;

import android.content.Context;

public class DialogUtils {

  /**
   * The dialog shows the layout resource as its view. The title is optional, and the dialog gets a
   * single OK button.
   */
  public static com.afollestad.materialdialogs.MaterialDialog createDialogFromResource(Context context, String title, int layoutResId) {
    com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
      .customView(layoutResId, true)
      .positiveText(android.R.string.ok);
    if(title != null) {
      builder.title(title);
    }
    return builder.show();
  }

  /**
   * Same as the resource form, but takes literal message text.
   */
  public static com.afollestad.materialdialogs.MaterialDialog createDialog(Context context, String title, String message) {
    com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
      .content(message)
      .positiveText(android.R.string.ok);
    if(title != null) {
      builder.title(title);
    }
    return builder.show();
  }

}
