/*
 * Unpacks the bundled databases into the app's files directory on a background thread while the
 * splash is up, then opens HomeActivity. onCreate starts the unzip thread. Each onResume posts
 * MSG_START_HOME, which the main-thread handler re-posts every 500 ms until the thread sets
 * fileUnzipped or unzipFailed. These volatile flags are the only state the two threads share.
 * onPause drops the pending message, so navigation happens only while the screen is in front.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    /**
     * Delay in ms before the first check. Later checks repeat every SPLASH_RETRY_LENGTH ms.
     */
    private final int SPLASH_DISPLAY_LENGTH = 10;
    private final int SPLASH_RETRY_LENGTH = 500;
    private static final int MSG_START_HOME = 1;

    private volatile boolean fileUnzipped = false;
    private volatile boolean unzipFailed = false;
    /**
     * The handler is created with the activity, so its messages run on the main thread, where
     * starting activities and showing toasts happen.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_START_HOME: {
                // wait until the databases are unpacked before opening home
                if (fileUnzipped) {
                    Intent mIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(mIntent);
                    finish();
                } else if (unzipFailed) {
                    // the databases can't be unpacked: say so and close, the next launch tries again
                    Toast.makeText(getApplicationContext(), R.string.data_load_fail, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Neither flag is set yet, so the same message is posted again and checked
                    // later.
                    mHandler.sendEmptyMessageDelayed(MSG_START_HOME, SPLASH_RETRY_LENGTH);
                }
            }
                break;
            }
        }

    };

    private Thread mUnzipThread = new Thread() {

        @Override
        public void run() {
            String directory = getApplicationContext().getFilesDir().getAbsolutePath();
            File geographyDb = new File(directory, "geography.db");
            File quranDb = new File(directory, "quran_v2.db");
            // Only the existence of both files is checked. If either one is missing, the whole
            // archive is extracted again.
            if (geographyDb.exists() && quranDb.exists()) {
                fileUnzipped = true;
                Log.i(TAG, "db already there!");
            } else {
                InputStream mInput = null;
                try {
                    // db.zip is read from the APK assets and extracted into the files directory.
                    mInput = getAssets().open("db.zip");
                    File dir = new File(directory);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    ZipUtil.unzipFile(mInput, dir.getAbsolutePath());
                    fileUnzipped = true;
                } catch (IOException e) {
                    // On failure, partial files are removed so the next launch does not take them
                    // as complete; the splash then shows the failure and closes.
                    geographyDb.delete();
                    quranDb.delete();
                    fileUnzipped = false;
                    unzipFailed = true;
                } finally {
                    // The asset stream is closed whether extraction succeeded or threw.
                    if (mInput != null) {
                        try {
                            mInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.i(TAG, "upzip db completed!");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread starts once per activity instance. A Thread object cannot be started twice.
        mUnzipThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also restarts polling when the user returns, since onPause removed the pending
        // message.
        mHandler.sendEmptyMessageDelayed(MSG_START_HOME, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_START_HOME);
    }

	/**
	 * The empty body means back does nothing, so the splash cannot be left before the databases
	 * are ready or the failure toast appears.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
