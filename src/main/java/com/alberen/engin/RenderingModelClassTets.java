/*
 * Runs an FFmpeg command array through the LoadJNI loader on a background thread while a progress
 * dialog follows the loader's log, and reports the result only by toast. The constructor takes the
 * save folder from shared preferences and uses it as the work folder too, so the license and
 * vk.log sit beside the saved files. executeCommands shows the dialog and starts a loader thread
 * and a polling thread. The loader's finish message and the Cancel button's stop message both go
 * to one handler, which dismisses the dialog and, on stop, calls fExit on the current loader.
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
public class RenderingModelClassTets {

	private Activity mActivity = null;
	private ProgressDialog progressBar;
	private String workFolder = null;
	private String folderToSave = null;

	private LoadJNI vk;
	private String vkLogPath = null;
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	/**
	 * Set on the loader thread and read in the UI runnable; cleared at the start of every run.
	 */
	private boolean commandValidationFailedFlag = false;

	public RenderingModelClassTets(Activity context) {
		this.mActivity = context;

		folderToSave = PMSharedPrefUtil.getSetting(context,
				"folder", PMSharedPrefUtil.DEFAULT_PATH)
				+ File.separator;
		// The work folder and the save folder are the same path, so the loader runs in and logs to
		// the folder where files are saved.
		workFolder = folderToSave;

		vkLogPath = workFolder + "vk.log";

		GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(mActivity, workFolder);
		GeneralUtils.createFolder(folderToSave);
		GeneralUtils.isLicenseValid(mActivity.getApplicationContext(),
				workFolder);

	}

	public String getFolderToSave() {
		return folderToSave;
	}

	public void executeCommands(final String[] commands) {
		runTranscoding(commands);
	}

	/**
	 * Blocks on the loader thread until vk.run returns. A CommandValidationException selects the
	 * validation message, any other Throwable selects the failed status, and a run that throws
	 * nothing takes the return code parsed from vk.log.
	 */
	private void runTranscodingUsingLoader(String[] complexCommand) {
		String rc = null;
		PowerManager pm = (PowerManager) mActivity
				.getSystemService(Context.POWER_SERVICE);
		// Held only for the run; the finally block releases it even when vk.run throws.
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
				// A failure shows its status, anything else "Transcoding Completed". Only the
				// "Failed" status adds a second toast pointing at the log.
				Toast.makeText(mActivity, commandValidationFailedFlag
						|| status.equals("Transcoding Status: Failed") ? status
						: "Transcoding Completed", Toast.LENGTH_LONG).show();
				if (status.equals("Transcoding Status: Failed")) {
					Toast.makeText(
							mActivity,
							"Check: " + vkLogPath
									+ " for more information.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Each call replaces progressBar with a fresh dialog; the handler dismisses whichever one is
	 * current.
	 */
	private void runTranscoding(final String[] command) {
		progressBar = new ProgressDialog(mActivity);

		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setTitle("Rendering Data...");
		progressBar.setMessage("Press the cancel button to end the operation");
		progressBar.setMax(100);

		progressBar.setProgress(0);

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
					// Runs after any outcome of the loader, since every Throwable from vk.run is
					// caught inside it; the handler then closes the dialog.
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
				}
			}
		};
		loaderThread.start();

		// Polls the log file and updates the progress bar until 100% is reached
		Thread progressThread = new Thread() {
			// Created on the thread that calls executeCommands, when the anonymous Thread is
			// built, before run starts.
			ProgressCalculator pc = new ProgressCalculator(vkLogPath);

			public void run() {
				try {
					while (loaderThread.isAlive()) {
						// Polls every 300 ms. A reading of 0 keeps waiting, 100 resets the
						// calculator and ends the thread, as does the end of the loader thread.
						sleep(300);
						int progress = pc.calcProgress();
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

	// Dismisses the progress dialog; on cancel also stops the loader
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressBar != null) {
				progressBar.dismiss();
				// fExit is called on the loader of the latest run, after the dialog is dismissed.
				if (msg.what == STOP_TRANSCODING_MSG) {
					vk.fExit(mActivity.getApplicationContext());
				}
			}
		}
	};

}
