// Stand-in for material-dialogs' DialogAction (not served by any registry): which dialog button
// was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
