/*
 * Runs an FFmpeg command array through the LoadJNI loader on a background thread while a
 * horizontal progress dialog follows the loader's log, then reports the result by toast and, on
 * success, through the listener. The constructor sets the work folder, the save folder and the
 * vk.log path, and it prepares the license. executeCommands shows the dialog and starts two
 * threads. The loader thread runs the command and then posts a finish message, and the progress
 * thread polls a ProgressCalculator on the same log. The handler, the threads and the UI runnable
 * share progressBar, vk and commandValidationFailedFlag.
 */
package com.alberen.engin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.File;

import net.oblenex.trimmer.util.PMSharedPrefUtil;

@SuppressWarnings("deprecation")
public class RenderingModelClass {
	/**
	 * Of these callbacks, this class calls only OnComplete, on the UI thread, with
	 * mDestinationFilePath.
	 */
	public static interface onImageRenderingNotify {
		public void OnStart();

		public void OnError(String error);

		public void OnComplete(String outPath);
	}

	private onImageRenderingNotify mImageRenderingNotify = null;
	private Activity mActivity = null;
	private ProgressDialog progressBar;
	private String workFolder = null;
	private String folderToSave = null;
	private String mDestinationFilePath = "";
	private LoadJNI vk;
	private String vkLogPath = null;
	/**
	 * Handler message codes: -1 comes from the Cancel button, and 0 comes from the loader thread
	 * once its run returns.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	/**
	 * Written on the loader thread and read later in the UI runnable; reset at the start of each
	 * run so an earlier validation failure does not carry over.
	 */
	private boolean commandValidationFailedFlag = false;

	// Dismisses the progress dialog; on cancel also stops the loader
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressBar != null) {
				progressBar.dismiss();
				if (msg.what == STOP_TRANSCODING_MSG) {
					vk.fExit(mActivity.getApplicationContext());
				}
			}
		}
	};

	public RenderingModelClass(Activity context,
			onImageRenderingNotify notify, String destinationFilePath) {
		this.mImageRenderingNotify = notify;
		this.mActivity = context;
		this.mDestinationFilePath = destinationFilePath;
		folderToSave = PMSharedPrefUtil.getSetting(context,
				"folder", PMSharedPrefUtil.DEFAULT_PATH)
				+ File.separator;
		// Internal files directory; the loader runs here and writes vk.log here, and the log is
		// copied to the save folder only after a run that throws nothing.
		workFolder = mActivity.getApplicationContext().getFilesDir() + "/";

		vkLogPath = workFolder + "vk.log";

		GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(mActivity, workFolder);
		GeneralUtils.createFolder(folderToSave);
		GeneralUtils.isLicenseValid(mActivity.getApplicationContext(),
				workFolder);

	}

	public void setmDestinationFilePath(String mDestinationFilePath) {
		this.mDestinationFilePath = mDestinationFilePath;
	}

	public String getFolderToSave() {
		return folderToSave;
	}

	/**
	 * Returns at once; the work runs on background threads and the outcome arrives on the UI
	 * thread.
	 */
	public void executeCommands(final String[] commands) {
		runTranscoding(commands);
	}

	/**
	 * Runs on the loader thread and blocks until vk.run returns. The status is the validation
	 * message after a CommandValidationException, the failed status after any other Throwable, and
	 * otherwise the return code read from vk.log.
	 */
	private void runTranscodingUsingLoader(String[] complexCommand) {
		String rc = null;
		PowerManager pm = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running during the run; the finally block releases it
		// whatever vk.run throws.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
		wl.acquire();
		vk = new LoadJNI();
		commandValidationFailedFlag = false;

		try {
			vk.run(complexCommand, workFolder, mActivity
					.getApplicationContext());
			GeneralUtils.copyFileToFolder(vkLogPath, folderToSave);
		} catch (CommandValidationException e) {
			commandValidationFailedFlag = true;
		} catch (Throwable e) {
			rc = "Transcoding Status: Failed";
		} finally {
			if (wl.isHeld())
				wl.release();
		}

		if (commandValidationFailedFlag) {
			rc = "Command Vaidation Failed";
		} else if (rc == null) {
			rc = GeneralUtils.getReturnCodeFromLog(vkLogPath);
		}
		final String status = rc;
		// do not set the UI in the thread of the loader, since it is not the
		// UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, status, Toast.LENGTH_LONG).show();
				// The failed status and the validation message skip the listener. Any other
				// status reports completion with the destination path.
				if (status.equals("Transcoding Status: Failed")) {
					Toast.makeText(
							mActivity,
							"Check: " + vkLogPath
									+ " for more information.",
							Toast.LENGTH_LONG).show();
				} else if (!commandValidationFailedFlag) {
				    notifyOnComplete();
				}
			}
		});
	}

	private void notifyOnComplete() {
		if(mImageRenderingNotify!=null)
		{
			mImageRenderingNotify.OnComplete(mDestinationFilePath);
		}
		
	}

	/**
	 * Builds a new dialog on each call and stores it in progressBar, so the handler dismisses the
	 * latest one.
	 */
	private void runTranscoding(final String[] command) {
		progressBar = new ProgressDialog(mActivity);

		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setTitle("FFmpeg4Android Direct JNI");
		progressBar.setMessage("Press the cancel button to end the operation");
		progressBar.setMax(100);

		progressBar.setProgress(0);

		// The back key does not close the dialog; the Cancel button posts STOP_TRANSCODING_MSG
		// instead.
		progressBar.setCancelable(false);

		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
					}
				});

		progressBar.show();

		Thread loaderThread = new Thread() {
			public void run() {
				try {
					runTranscodingUsingLoader(command);
					// Reached after success and failure alike, because runTranscodingUsingLoader
					// catches every Throwable from vk.run; the handler then dismisses the dialog.
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
				}
			}
		};
		loaderThread.start();

		// Polls the log file and updates the progress bar until 100% is reached
		Thread progressThread = new Thread() {
			// The calculator is created when the thread object is built, and reads vkLogPath.
			ProgressCalculator pc = new ProgressCalculator(vkLogPath);

			public void run() {
				try {
					while (loaderThread.isAlive()) {
						sleep(300);
						int progress = pc.calcProgress();
						// Polls every 300 ms. A reading of 0 keeps waiting, 100 resets the
						// calculator and ends the thread. The loop also ends once the loader
						// thread has ended, as after a cancel or a failure.
						if (progress != 0 && progress < 100) {
							progressBar.setProgress(progress);
							continue;
						}
						if (progress == 100) {
							pc.initCalcParamsForNextInter();
							return;
						}
					}
				} catch (Exception e) {
				}

			}
		};
		progressThread.start();

	}

}
