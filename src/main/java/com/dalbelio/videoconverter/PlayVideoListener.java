package com.dalbelio.videoconverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

class PlayVideoListener implements android.content.DialogInterface.OnClickListener {
    final String path;
    final VideoConverterActivity activity;

     PlayVideoListener(VideoConverterActivity activity,
    		 String videoPath) {
        this.activity = activity;
        path = videoPath;
    }

    public void onClick(DialogInterface dialog, int which) {
    	try {
    		Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
			intentToPlayVideo.setDataAndType(Uri.parse(path), "video/*");
			File file = new File(path);
			String extension = MimeTypeMap.getFileExtensionFromUrl(file
					.getAbsolutePath());
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime
					.getMimeTypeFromExtension(extension);
			if (type != null)
				intentToPlayVideo.setDataAndType(Uri.fromFile(file), type);
			activity.startActivity(intentToPlayVideo);
    	}catch (Exception e) {
			// Any failure, such as no app able to handle the intent, appears as a short toast, and
			// the dialog still closes below.
			Toast.makeText(activity,
					e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

        dialog.dismiss();
    }
}
