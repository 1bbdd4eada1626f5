package com.dalbelio.videoconverter;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog. The stored activity is never used here.
 */
class DismissListener implements android.content.DialogInterface.OnClickListener {
    final VideoConverterActivity activity;

    DismissListener(VideoConverterActivity videoconverteractivity) {
        activity = videoconverteractivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
