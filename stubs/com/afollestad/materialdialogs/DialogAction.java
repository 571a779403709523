// Stand-in for the Material Dialogs library's DialogAction: names the dialog's three buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
