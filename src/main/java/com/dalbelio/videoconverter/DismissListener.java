/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed, and
 * does nothing else.
 */
package com.dalbelio.videoconverter;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {
    final VideoConverterActivity activity;

    DismissListener(VideoConverterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
