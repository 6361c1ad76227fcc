/*
 * Shows one card image full screen, chosen by the "position" intent extra, and lets the user save
 * it as a JPEG on external storage. onCreate reads the position, looks up the views, loads the
 * drawable and keeps its Bitmap in the bitmap field, then routes both clicks to onClick. A tap on
 * the container closes the screen. The download button runs saveImage, which writes the shared
 * bitmap on a worker thread and posts the result back through sHandler. There a successful save is
 * passed to updateMedia for the media scanner. The mSaved flag and the mThread reference stop a
 * card from being written again after success or twice at once.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellarel.muslim.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CardPreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Card drawables indexed by mPosition; the eight entries give a valid position range of 0 to
     * 7.
     */
    int[] imgUrls = {
            R.drawable.img_card1,
            R.drawable.img_card2,
            R.drawable.img_card3,
            R.drawable.img_card4,
            R.drawable.img_card5,
            R.drawable.img_card6,
            R.drawable.img_card7,
            R.drawable.img_card8,
        };
    public int mPosition;

    private View mContainer = null;
    private ImageView mImageView = null;
    private ImageButton mDownloadButton = null;
    private Bitmap bitmap;
    private boolean mSaved = false;
    private Thread mThread = null;

    /**
     * Static, so one handler is shared by every instance; the worker thread in saveImage posts its
     * toast and media update through it instead of touching the views itself.
     */
    private static Handler sHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_card_preview);
        // Order matters: initData must set mPosition and findViews must fill mImageView before
        // setImageView reads both.
        initData();
        findViews();
        setImageView();
        registerListeners();
    }

    private void initData() {
        // Without the extra the position falls back to 7, the last entry of imgUrls.
        mPosition = getIntent().getIntExtra("position", 7);
    }

    private void findViews() {
        mContainer = findViewById(R.id.container);
        mImageView = (ImageView) findViewById(R.id.img_preview);
        mDownloadButton = (ImageButton) findViewById(R.id.btn_download);
    }

    @SuppressWarnings("deprecation")
    private void setImageView() {
        mImageView.setImageDrawable(getResources().getDrawable(imgUrls[mPosition]));/*set image for imageview*/

        // The drawable is cast to BitmapDrawable so its Bitmap can be kept for saveImage; this
        // relies on each card resource being a bitmap image.
        BitmapDrawable bmpDraw = (BitmapDrawable)mImageView.getDrawable();
        bitmap = bmpDraw.getBitmap();
    }

    private void registerListeners() {
        mContainer.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.container) {
            finish();
        } else if (id == R.id.btn_download) {
            saveImage();
        }
    }

    private void saveImage() {
        String state = Environment.getExternalStorageState();

        // Saving needs mounted external storage; in any other state only a toast is shown.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(getApplicationContext(), R.string.toast_sd_none, Toast.LENGTH_SHORT).show();

        } else {

            // After one successful save mSaved stays true for this activity, so later taps only
            // show a toast; a failed save leaves it false and allows a retry.
            if (mSaved) {
                Toast.makeText(getApplicationContext(), "文件已保存", Toast.LENGTH_SHORT).show();
            } else {
                // A worker that is still alive means a save is in progress, so no second thread is
                // started.
                if (mThread != null && mThread.isAlive()) {
                    Toast.makeText(getApplicationContext(), "正在保存文件", Toast.LENGTH_SHORT).show();
                } else {
                    mThread = new Thread() {

                        public void run() {
                            String rootFolder = Environment.getExternalStorageDirectory().toString();
                            File mkdir = new File(rootFolder + "/muslim/download");
                            mkdir.mkdirs();
                            // The file name carries the position, e.g. position 3 is written as
                            // image3.jpg under muslim/download, so saving the same card again
                            // writes to the same file.
                            final File image = new File(rootFolder + "/muslim/download/image" + mPosition + ".jpg");

                            boolean success = false;
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(image);
                                // Quality 100 is the highest JPEG setting.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                // success becomes true only when compress, flush and close all
                                // finish without an exception.
                                success = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block also closes the stream on the exception paths.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            final boolean result = success;
                            // mSaved is set on the worker thread before the result is posted to
                            // the handler.
                            mSaved = result;
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result) {
                                        Toast.makeText(getApplicationContext(), R.string.save_image_succeeded, Toast.LENGTH_SHORT).show();
                                        // The media update runs only when the file was written.
                                        updateMedia(image.getAbsolutePath());
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.save_image_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    };

                    mThread.start();
                }
            }

        }
    }

    private void updateMedia(String path) {
        File file = new File(path);
        // API 19 and above scan the single file (they refuse a media-mounted broadcast from an app);
        // older versions broadcast a media-mounted intent for the file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

}
