/*
 * Picks one video, plays it, and converts it to another container by passing an ffmpeg argument
 * list to RenderingModelClass. The path comes either from the vfname extra or from a system
 * chooser whose result is resolved to a file path. init then reads the dimensions, shows the
 * current extension on the format button and starts playback with the convert controls disabled
 * until the player is prepared. Rendering results come back through this activity's callbacks,
 * which show an error dialog or open ConvertedVideo with the source and output paths. A call-state
 * listener registered in onCreate pauses playback during calls and is removed in onDestroy.
 */
package com.dalbelio.videoconverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.alberen.engin.RenderingModelClass;

import java.util.regex.Pattern;

import net.oblenex.trimmer.util.BaseFileLoader;
import net.oblenex.trimmer.util.PMSharedPrefUtil;
import net.oblenex.trimmer.util.Utils;

public class VideoConverterActivity extends BaseActivity implements RenderingModelClass.onImageRenderingNotify {

	/**
	 * Player for the selected video, created in onCreate and read by the call listener, the format
	 * picker and the info dialog.
	 */
	VideoView mVideoView;
	/**
	 * Start offset in milliseconds that startVideoPlayer passes to seekTo.
	 */
	int videoDuration = 0;
	/**
	 * Source dimensions as width x height text, e.g. "1280x720", filled by getVideoHeightWidth and
	 * shown in the info dialog.
	 */
	String resulationV = "";
	/**
	 * File path of the source video, read by the info dialog and sent to ConvertedVideo as the pre
	 * extra.
	 */
	String selectedPath = "";
	/**
	 * Extension the format dialog's Reset button puts back; showFormats sets it and item picks
	 * overwrite it.
	 */
	String strName;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The manager is null when the device offers no telephony service, so removal is skipped
		// in that case, just as registration is.
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	/**
	 * Lets the user pick any video content; the choice returns to onActivityResult under request
	 * code 1000.
	 */
	private void openVideoGallery() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Video"),
				1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this request is handled; a cancelled chooser leaves the
		// screen with no video loaded.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			try {
				Uri videoUri = data.getData();
				selectedPath = getRealPathFromURI(videoUri);
			} catch (Exception e) {
				// If the URI cannot be turned into a path, for example when data is null, the
				// in-app gallery opens instead and this screen closes.
				startActivity(new Intent(getApplicationContext(),
						VideoGalleryList.class));
				finish();
				return;
			}
			init(selectedPath);
		}
	}

	/**
	 * Sets up the screen for one video path. Convert controls stay disabled until the prepared
	 * callback in startVideoPlayer enables them, and both button handlers capture path, so the
	 * output name is derived from this path.
	 */
	private void init(final String path) {
		if (selectedPath == null) {
			startActivity(new Intent(getApplicationContext(),
					VideoGalleryList.class));
			finish();
		} else {
			// Drops any info handler left from an earlier video; the prepared callback attaches a
			// new one once this video loads.
			findViewById(R.id.info).setOnClickListener(null);
			// Reads metadata synchronously; a file without width or height metadata makes
			// Integer.parseInt throw here.
			resulationV = getVideoHeightWidth(path);
			// The button starts with the source extension, e.g. mp4, so converting without picking
			// a format keeps the same container.
			setFormat(Utils.getFileExt(path));
			findViewById(R.id.convert_type).setEnabled(false);
			findViewById(R.id.convert).setEnabled(false);
			startVideoPlayer(path);

			findViewById(R.id.convert_type).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showFormats(Utils.getFileExt(path));
							// Playback pauses while the format dialog is open.
							mVideoView.pause();
						}
					});

			findViewById(R.id.convert).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (CustomMideaPlayer.getInstance() != null)
								CustomMideaPlayer.getInstance()
										.getMedia().getDuration();
							RenderingModelClass renderingModelClass = new RenderingModelClass(
									VideoConverterActivity.this,
									VideoConverterActivity.this, "");
							// The target extension is whatever text the format button currently
							// shows.
							String fileExt = ((Button) findViewById(R.id.convert_type))
									.getText().toString().trim();

							// Output path is the save folder plus the file name with its final
							// source extension removed and the target added. With file name
							// clip.mp4 and target avi, the pattern \Q.mp4\E$ strips only the
							// trailing ".mp4" and the result is the folder followed by clip.avi;
							// Pattern.quote keeps the dot literal.
							String fileName = renderingModelClass
									.getFolderToSave()
									+ Utils.getFileName(path)
											.replaceAll(
													Pattern.quote("."
															+ Utils.getFileExt(path)) + "$",
													"") + "." + fileExt;
							// The rendering model gets the destination before the command runs.
							renderingModelClass.setmDestinationFilePath(fileName);
							// -y overwrites an existing output; video is re-encoded as MPEG-4 at
							// 150k, audio at 48000 bit/s, 2 channels and 22050 Hz, and the
							// container follows the output file's extension.
							String[] cmdstr = { "ffmpeg", "-y", "-i", path,
									"-strict", "experimental", "-vcodec", "mpeg4", "-b", "150k",
									"-ab", "48000", "-ac", "2", "-ar", "22050",
									fileName };
							// The outcome comes back through OnStart, OnError and OnComplete,
							// since this activity implements the rendering notify interface and
							// was passed to the model.
							renderingModelClass.executeCommands(cmdstr);
							if (CustomMideaPlayer.getInstance() != null)
								CustomMideaPlayer.getInstance().pause();
						}
					});

			Spinner dropdown = (Spinner) findViewById(R.id.resulation);
			dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

	}

	/**
	 * Returns whether the source width is at least the number in a label: with resulationV
	 * "1280x720" and selected "720P", 1280 >= 720 gives true.
	 */
	private boolean setResulation(String selected, int pos) {
		int width = Integer.parseInt(resulationV.split("x")[0].trim());
		return width >= Integer.parseInt(selected.replaceAll("P", "").trim());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.convert, menu);
		return true;
	}

	/**
	 * Returns "widthxheight" from the file's metadata, e.g. "1920x1080"; a failing release is
	 * ignored because both values are already read.
	 */
	private String getVideoHeightWidth(String path) {
		MediaMetadataRetriever mdr = new MediaMetadataRetriever();
		mdr.setDataSource(path);
		int height = Integer.parseInt(mdr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		int width = Integer.parseInt(mdr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		try {
			mdr.release();
		} catch (Exception e) {
		}
		return width + "x" + height;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen; other items are matched by id, and any id not listed does
		// nothing but is still reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			if (item.getItemId() == R.id.action_convert) {
				// Runs the convert button's own click handler so the menu and the button start the
				// same conversion.
				findViewById(R.id.convert).performClick();
			} else if (item.getItemId() == R.id.action_video_list) {
				// With a loaded interstitial, the video list opens only after the ad closes and
				// createFullScreenAd is called first; otherwise the list opens at once.
				if (interstitial.isLoaded()) {
					interstitial.show();
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							createFullScreenAd();
							Intent intent = new Intent(
									VideoConverterActivity.this,
									VideoList.class);
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(this, VideoList.class);
					startActivity(intent);
				}
			} else if (item.getItemId() == R.id.action_videos) {
				Intent intent = new Intent(this, VideoGalleryList.class);
				startActivity(intent);
				finish();
			} else if (item.getItemId() == R.id.action_exit) {
				finish();
			} else if (item.getItemId() == R.id.action_rate) {
				// Opens this app's store page through the market: scheme, using the package name
				// as the id.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + getPackageName())));
			}
		}
		return true;
	}

	/**
	 * Resolves a content URI to a file path from the DATA column of the first row; when the
	 * resolver returns no cursor the URI's own path is used. The cursor is closed in every case,
	 * even when reading throws.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			// No content provider answered; fall back to the URI path
			result = contentURI.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
				result = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setIcon(R.drawable.i);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("Select Video");
		// The layout-id overload of init runs before any findViewById call below.
		init(R.layout.video_converter_layout);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		final MediaController mediacontroller = new MediaController(this);
		mVideoView.setMediaController(mediacontroller);
		// VideoGalleryList sets "vfname". Without it, the chooser opens to pick a video.
		final String path = getIntent().getStringExtra("vfname");
		// With a path, setup runs now; otherwise setup waits for the chooser's result in
		// onActivityResult.
		if (path != null) {
			selectedPath = path;
			init(selectedPath);
		} else
			openVideoGallery();
		// The license dialog appears on each start until OK clears the first setting.
		if (PMSharedPrefUtil.getBooleanSetting(getApplicationContext(), "first",
				true)) {
			LicenseDialog();
		}
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Builds a modal license dialog whose HTML text from resources has clickable links. Cancel,
	 * added only while first is still true, closes the screen; OK dismisses and stores first as
	 * false so later starts skip the dialog.
	 */
	public void LicenseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("User License");

		TextView txtExplaination = new TextView(this);
		txtExplaination.setTextSize(18);
		txtExplaination.setPadding(15, 5, 5, 5);
		txtExplaination.setTextColor(Color.WHITE);
		txtExplaination.setMovementMethod(LinkMovementMethod.getInstance());
		txtExplaination.setText(Html.fromHtml(getString(R.string.license)));

		builder.setCancelable(false);
		builder.setView(txtExplaination);
		if (PMSharedPrefUtil.getBooleanSetting(getApplicationContext(),
				"first", true))
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (PMSharedPrefUtil.getBooleanSetting(
						getApplicationContext(), "first", true))
					PMSharedPrefUtil.setSetting(getApplicationContext(),
							"first", false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setFormat(String format) {
		((Button) findViewById(R.id.convert_type)).setText(format);
	}

	/**
	 * Starts playback, then attaches the listeners. The prepared callback enables the convert
	 * controls and shows the info button; any player error shows the error dialog, and returning
	 * true marks the error as handled so the player does not also report completion.
	 */
	private void startVideoPlayer(final String path) {
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		mVideoView.start();
		mVideoView.seekTo(videoDuration);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						findViewById(R.id.convert_type).setEnabled(true);
						findViewById(R.id.convert).setEnabled(true);
						findViewById(R.id.info).setVisibility(View.VISIBLE);
						findViewById(R.id.info).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										InfoDialog();
									}
								});
					}
				});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Error();
				return true;
			}
		});
	}

	/**
	 * Lists the formats from the convert_list array except any entry containing the current
	 * extension as a substring, so with mp4 an entry "mp4" is left out. Picking an item sets the
	 * button text and strName; Reset sets the button back to the extension passed in here.
	 */
	private void showFormats(String escapeFormat) {
		this.strName = escapeFormat;
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.icon_small);
		builderSingle.setTitle("Select :-");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		String[] formats = getResources().getStringArray(R.array.convert_list);
		for (String format : formats) {
			if (!format.contains(escapeFormat))
				arrayAdapter.add(format);
		}
		builderSingle.setPositiveButton("Reset",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setFormat(strName);
						dialog.dismiss();
					}
				});
		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						strName = arrayAdapter.getItem(which);
						setFormat(strName);
					}
				});
		builderSingle.show();
	}

	/**
	 * Rendering start needs no change on screen.
	 */
	@Override
	public void OnStart() {
	}

	/**
	 * Every rendering failure shows the same format-not-supported dialog, whose Ok closes this
	 * screen.
	 */
	@Override
	public void OnError(String error) {
		Error();
	}

	@Override
	public void OnComplete(final String fileName) {
		showConvertedVideo(fileName);
	}

	/**
	 * Opens ConvertedVideo with pre as the source path and current as the output path, after the
	 * interstitial closes when one is loaded, otherwise at once.
	 */
	private void showConvertedVideo(final String path) {
		if (interstitial.isLoaded()) {
			interstitial.show();
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					createFullScreenAd();
					Intent intent = new Intent(getApplicationContext(),
							ConvertedVideo.class);
					intent.putExtra("pre", selectedPath);
					intent.putExtra("current", path);
					startActivity(intent);
				}
			});
		} else {
			Intent intent = new Intent(getApplicationContext(),
					ConvertedVideo.class);
			intent.putExtra("pre", selectedPath);
			intent.putExtra("current", path);
			startActivity(intent);
		}
	}

	/**
	 * Ok closes both the dialog and this activity; dismissing the dialog with back only closes the
	 * dialog.
	 */
	private void Error() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Error");
		dialog.setMessage("Error : Sorry, File format is not supported for this file or device");
		dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Shows name, path, resolution, size and duration of the selected video, each followed by a
	 * dotted separator line. An empty or null path returns at once, and any exception while
	 * gathering the values means no dialog is shown. Duration comes from the player, which the
	 * info button only reaches after the prepared callback.
	 */
	private void InfoDialog() {
		if (selectedPath == null || selectedPath.length() == 0)
			return;
		try {
			String fileName = "Name : " + Utils.getFileName(selectedPath);
			String pathV = "Path : " + selectedPath;
			String dimentionV = "Resulation : " + resulationV;
			String sizeV = "Size : "
					+ Utils.getFileSizeInFormat(Utils.getFileSize(selectedPath));
			String durationV = "Duration : "
					+ BaseFileLoader.MilliSeconds.toFormattedTime(mVideoView.getDuration());
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Info");
			dialog.setMessage(fileName + "\n..................\n"
					+ pathV + "\n..................\n" + dimentionV
					+ "\n..................\n" + sizeV + "\n..................\n"
					+ durationV + "\n..................\n");
			dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = dialog.create();
			alert.show();
		} catch (Exception e) {
		}
	}

	// Pauses playback while the phone rings or a call is active
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		// A ringing phone and an active call both pause playback; nothing resumes it when the call
		// ends.
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	/**
	 * Set in onCreate; null when the device has no telephony service, which onDestroy checks.
	 */
	TelephonyManager telephonyManager;
}
