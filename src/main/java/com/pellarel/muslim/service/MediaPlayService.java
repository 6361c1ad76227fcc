/*
 * Plays recitation clips one aya at a time in an Android service, fetching each clip to external
 * storage when it is not already there. playAya turns a sura and aya into a URL and a local file,
 * then plays the file, waits on a matching download, or starts a DownloadClipTask whose
 * downloadSucceeded callback passes the path to playFile. The MediaPlayer callbacks drive the
 * rest: onPrepared starts playback, takes the wake lock and posts the foreground notification, and
 * onCompletion applies the repeat and play-rule preferences before moving on. mPlayingSura,
 * mPlayingAya and mPlayerState are shared by all these paths and by the notification buttons,
 * which come back through onStartCommand as an "action" extra.
 */
package com.pellarel.muslim.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.activity.QuranContentActivity;
import com.pellarel.muslim.db.dao.IQuranDAO;
import com.pellarel.muslim.db.dao.impl.QuranDAOImpl;
import com.pellarel.muslim.http.DownloadClipTask;
import com.pellarel.muslim.http.DownloadClipTaskPram;
import com.pellarel.muslim.http.IDownloadStateListener;
import com.pellarel.muslim.util.MD5Util;
import com.pellarel.muslim.util.NetworkUtil;
import com.pellarel.muslim.util.SharedPrefUtil;

import java.io.File;
import java.util.List;

public class MediaPlayService extends Service implements MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IDownloadStateListener {
	
    private static final String TAG = "MediaPlayService";
	
	private IQuranDAO mQuranDAO = null;
	/**
	 * Entry i holds the aya count of sura i + 1, as nextVerse and onCompletion read it with
	 * get(mPlayingSura - 1).
	 */
	private List<Integer> mAyasList = null;
	/**
	 * One-based sura and aya of the current clip, or -1 when nothing is playing; downloadSucceeded
	 * and downloadFailed compare against them to decide whether a finished download still matters.
	 */
	private int mPlayingSura = -1;
	private int mPlayingAya = -1;
	/**
	 * Extra plays of the current aya so far; playAya resets it to 0 and onCompletion counts it up
	 * against pref_repeat.
	 */
	private int mRepeated = 0;
	private String mDirPath = null;
	private MediaPlayer mPlayer = null;
	private PlayerState mPlayerState = PlayerState.STATE_IDLE;
	private PowerManager.WakeLock mWakeLock = null;
	private final IBinder mBinder = new MediaPlayBinder(this);
	
	/**
	 * The only listener; it is set by a bound client and cleared in onUnbind, so every callback
	 * site checks it for null.
	 */
	private IMediaPlayStateListener mMediaPlayStateListener = null;
	/**
	 * At most one clip download is tracked; playAya cancels it before starting another, and the
	 * download callbacks null it.
	 */
	private DownloadClipTask mDownloadClipTask = null;
	
	public static final int MEDIA_NOTIFICATION_ID = 290;

	// create phoneStateListener to observe phone events
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
	    @Override
	    public void onCallStateChanged(int state,String incomingNumber){
	        switch(state){
	        case TelephonyManager.CALL_STATE_IDLE:
	        	Log.i(TAG, "CALL_STATE_IDLE");
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK: {
	        	Log.i(TAG, "CALL_STATE_OFFHOOK");
	        }
	            break;
	        case TelephonyManager.CALL_STATE_RINGING: {
	        	Log.i(TAG, "CALL_STATE_RINGING");
	        }
	            break;
	        default:
	            break;
	        }
	    }
	};

	@Override
	public void onCreate() {
	    Log.i(TAG, "onCreate");
		super.onCreate();
		initService();
	}
	
	
	private void initService() {
		// Clips live in a fixed folder on external storage, and playAya refuses to run unless that
		// storage is mounted.
		mDirPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/muslim/music";

		mQuranDAO = new QuranDAOImpl(getApplicationContext());
		mAyasList = mQuranDAO.getAyasList();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getSimpleName());
		// Acquired when a clip starts. Not reference counted, so a single release() in onUnbind or
		// release drops the lock however many times it was acquired.
		mWakeLock.setReferenceCounted(false);
		
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)); 
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.i(TAG, "onStartCommand");
		if(intent!=null) {
		    String action = intent.getStringExtra("action");
		    Log.i(TAG, "action = " + action);
			if("pause".equals(action)) {
			    pause();
			} else if ("resume".equals(action)) {
			    resume();
			} else if("next".equals(action)) {
			    // Passing true means the skip only happens while a clip is actually playing.
			    nextVerse(true);
			} else if("stop".equals(action)) {
			    stop(true);
			}
		}
		return START_STICKY;
	}
	
	@Override
    public IBinder onBind(Intent intent) {
	    Log.i(TAG, "onBind");
        return mBinder;
    }
	
	@Override
    public boolean onUnbind(Intent intent) {
	    Log.i(TAG, "onUnbind");
        // With no client left, later state changes are simply not reported.
        mMediaPlayStateListener = null;
        mWakeLock.release();
	    return super.onUnbind(intent);
    }

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		release();
	}
	
	public void release() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)); 
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);  
        
        if (mPlayer!=null) {
            mPlayer.release();
            mPlayer = null;
        }
        // A clip still downloading would otherwise be played by this destroyed service.
        if (mDownloadClipTask != null) {
            mDownloadClipTask.cancel(true);
            mDownloadClipTask = null;
        }
        mWakeLock.release();
	}

	/**
	 * The three-digit zero padding gives sura 2, aya 5 the file name 002005.mp3 on the server.
	 */
	private String getDownloadUrl(int sura, int aya) {
		return String.format(
		        "http://download.quran-app.example/download/quran/Alafasy_v2/%03d%03d.mp3",
		        sura, aya);
	}
	
	/**
	 * The local name comes from MD5Util.encodeMD5String of the URL, so playAya, isFileDownloaded
	 * and onCompletion all look for a clip under the same name built from the same URL.
	 */
	private File convertUrlToFile(String url) {
		if (url == null) {
			return null;
		}
		String mp3Name = MD5Util.encodeMD5String(url);
		String path = mDirPath + File.separator + mp3Name;
		return new File(path);
	}
	
	private String converUrlToPath(String url) {
		File file = convertUrlToFile(url);
		return file == null ? null : file.getAbsolutePath();
	}

	private boolean isFileDownloaded(String dir, String url) {
		String mp3Name = MD5Util.encodeMD5String(url);
		String path = dir + File.separator + mp3Name;
		File file = new File(path);
		return file.exists();
	}

	public void playAya(int sura, int aya) {
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        Toast.makeText(getApplicationContext(), R.string.toast_sd_none, Toast.LENGTH_SHORT).show();
	    } else {
            Log.i(TAG, "playAya " + sura + " " + aya);
            String url = getDownloadUrl(sura, aya);
            // This must be read before any state changes, because a download already running for
            // this exact URL is left alone rather than cancelled and started again.
            boolean isDownloading = mDownloadClipTask == null ? false : url.equals(mDownloadClipTask.getUrl());
            String path = converUrlToPath(url);
            // Only a clip in STATE_STARTED is stopped here; the notification stays, since a new
            // clip will replace it.
            stop(false);
            mPlayingSura = sura;
            mPlayingAya = aya;
            mRepeated = 0;
            mPlayerState = PlayerState.STATE_IDLE;
            if (isDownloading) {
                Log.i(TAG, "isFileDownloading");
                // When the same clip is already downloading, downloadSucceeded will play it, as
                // mPlayingSura and mPlayingAya now match its URL.
                if (mMediaPlayStateListener != null) {
                    mMediaPlayStateListener.onDownload(sura);
                }
            } else if (isFileDownloaded(mDirPath, url)) {
                Log.i(TAG, "isFileDownloaded true");
                playFile(path);
            } else {
                Log.i(TAG, "download " + url);
                // Any other download is cancelled; its file would belong to an aya the user has
                // left.
                if (mDownloadClipTask != null) {
                    mDownloadClipTask.cancel(true);
                }
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    DownloadClipTaskPram param = new DownloadClipTaskPram();
                    param.url = url;
                    param.path = path;
                    param.sura = sura;
                    param.aya = aya;
                    param.downloadStateListener = this;
                    mDownloadClipTask = new DownloadClipTask(param);
                    mDownloadClipTask.execute(param);
                    if (mMediaPlayStateListener != null) {
                        mMediaPlayStateListener.onDownload(sura);
                    }
                }
            }
	    }
	}

	/**
	 * One MediaPlayer is created lazily and reused; reset returns it to the idle state that
	 * setDataSource requires, and onPrepared starts it once prepareAsync finishes.
	 */
	private void playFile(String path) {
		Log.i(TAG, "playFile " + path);
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnCompletionListener(this);
			}
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
			mPlayerState = PlayerState.STATE_PREPARING;
		} catch (Exception e) {
			mPlayerState = PlayerState.STATE_IDLE;
			Log.e(TAG, "playFile error " + e.getLocalizedMessage());
			e.printStackTrace();
			if (mMediaPlayStateListener != null) {
				mMediaPlayStateListener.onPlayError(mPlayingSura);
			}
			return;
		}
		
		// onPlay is sent now while preparing and again from onPrepared when sound actually starts.
		if (mMediaPlayStateListener != null) {
			mMediaPlayStateListener.onPlay(mPlayingSura, mPlayingAya);
		}
	}

	public void pause() {
		// Only a started clip can pause; in any other state the call does nothing.
		if (mPlayer != null && mPlayerState == PlayerState.STATE_STARTED) {
			mPlayerState = PlayerState.STATE_PAUSED;
			mPlayer.pause();
			if (mMediaPlayStateListener != null) {
				mMediaPlayStateListener.onPause(mPlayingSura);
			}
			showNotification(false);
		}
	}

	public void resume() {
		// Only a paused clip resumes, so a second resume or one after stop is ignored.
		if (mPlayer != null && mPlayerState == PlayerState.STATE_PAUSED) {
			mPlayerState = PlayerState.STATE_STARTED;
			mPlayer.start();
			if (mMediaPlayStateListener != null) {
				mMediaPlayStateListener.onResume(mPlayingSura);
			}
			showNotification(true);
		}
	}

	/**
	 * The notification is removed even when nothing is playing; the player is only stopped and the
	 * position cleared if it was in STATE_STARTED.
	 */
	public void stop(boolean removeNotification) {
	    if (removeNotification) {
	        stopForeground(true);
	        NotificationManager nm = 
	                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.cancel(MEDIA_NOTIFICATION_ID);
	    }
		Log.i(TAG, "stop");
		if (mPlayer != null && mPlayerState == PlayerState.STATE_STARTED) {
			mPlayerState = PlayerState.STATE_IDLE;
			mPlayer.stop();
			mPlayer.reset();
			if (mMediaPlayStateListener != null) {
				mMediaPlayStateListener.onStop(mPlayingSura);
			}
			mPlayingAya = -1;
			mPlayingSura = -1;
		}
	}

	/**
	 * Moves to the next aya, crossing into the next sura at a sura's end. Calls from onCompletion
	 * pass false because the player was just reset to STATE_IDLE there and the state check would
	 * otherwise block them.
	 */
	public void nextVerse(boolean callFromNotification) {
		if ((mPlayerState == PlayerState.STATE_STARTED || !callFromNotification)
				&& mPlayingSura >= 0 && mPlayingSura <= mAyasList.size()) {
			int ayasCount = mAyasList.get(mPlayingSura - 1);
			// Only the last aya of the last sura ends playback; with mAyasList of size 114, sura
			// 114 at its final aya stops here.
			if (mPlayingAya >= ayasCount && mPlayingSura >= mAyasList.size()) {
				mPlayer.reset();
				if (mMediaPlayStateListener != null) {
					mMediaPlayStateListener.onStop(mPlayingSura);
				}
				mPlayingAya = -1;
				mPlayingSura = -1;
			} else {
				// For example, if mAyasList holds 7 for sura 1, aya 7 moves on to sura 2, aya 1.
				if (mPlayingAya >= ayasCount) {
					mPlayingAya = 1;
					mPlayingSura++;
				} else {
					mPlayingAya++;
				}
				playAya(mPlayingSura, mPlayingAya);
			}
		}
	}

	/**
	 * Steps back one aya within the current sura only; at aya 1 it replays aya 1 rather than
	 * moving to the previous sura.
	 */
	public void preVerse() {
		if (mPlayerState == PlayerState.STATE_STARTED && mPlayingSura >= 0 && mPlayingSura <= mAyasList.size()) {
			if (mPlayingAya <= 1) {
				mPlayingAya = 1;
			} else {
				mPlayingAya--;
			}
			playAya(mPlayingSura, mPlayingAya);
		}
	}

	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mMediaPlayStateListener != null) {
			mMediaPlayStateListener.onPlayError(mPlayingSura);
		}
		mPlayingAya = -1;
		mPlayingSura = -1;
		mPlayerState = PlayerState.STATE_IDLE;
		Log.e(TAG, "MediaPlayService->onError() what: " + what + ", extra: " + extra);
		// Returning false makes MediaPlayer call onCompletion next; since the position is already
		// -1 there, onCompletion only resets the player and does not advance.
		return false;
    }

	@Override
    public void onPrepared(MediaPlayer mp) {
	    Log.i(TAG, "onPrepared");
	    mp.start();
	    mPlayerState = PlayerState.STATE_STARTED;
	    mWakeLock.acquire();
		if (mMediaPlayStateListener != null) {
			mMediaPlayStateListener.onPlay(mPlayingSura, mPlayingAya);
		}
		
		showNotification(true);
    }
	
	private void showNotification(boolean play) {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_media_player_layout_normal);
        // Element 1 of the array from getSuraTitle is the text shown as the title.
        views.setTextViewText(R.id.sura_title_tv, mQuranDAO.getSuraTitle(mPlayingSura)[1]);
        views.setTextViewText(R.id.verse_number_tv, String.format(getResources().getString(R.string.verse2, mPlayingAya)));
        Intent pIntent = null;
        if (play) {
            pIntent = new Intent(getApplicationContext(), MediaPlayService.class);
            views.setImageViewResource(R.id.notif_pause_btn, R.drawable.ic_pause_button);
            pIntent.putExtra("action", "pause");
            // Each PendingIntent gets its own request code (289 to 293) because these intents
            // differ only in extras, which PendingIntent matching ignores; with a shared code,
            // FLAG_UPDATE_CURRENT would overwrite one button's action with another's.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), MEDIA_NOTIFICATION_ID - 1, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notif_pause_btn, pendingIntent);
        } else {
            views.setImageViewResource(R.id.notif_pause_btn, R.drawable.ic_play_chapter);
            pIntent = new Intent(getApplicationContext(), MediaPlayService.class);
            pIntent.putExtra("action", "resume");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), MEDIA_NOTIFICATION_ID, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notif_pause_btn, pendingIntent);
        }
        
        Intent nIntent = new Intent(getApplicationContext(), MediaPlayService.class);
        nIntent.putExtra("action", "next");
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), MEDIA_NOTIFICATION_ID + 1, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notif_next_btn, pendingIntent);
        
        Intent cIntent = new Intent(getApplicationContext(), MediaPlayService.class);
        cIntent.putExtra("action", "stop");
        pendingIntent = PendingIntent.getService(getApplicationContext(), MEDIA_NOTIFICATION_ID + 2, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notif_remove_btn, pendingIntent);
        
        Intent notificationIntent=new Intent(getApplicationContext(), QuranContentActivity.class);
        // The activity receives zero-based values, so sura 3, aya 10 opens at sura index 2 and
        // scroll position 9.
        notificationIntent.putExtra("sura", mPlayingSura - 1);
        notificationIntent.putExtra("scrollPosition", mPlayingAya - 1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent=PendingIntent.getActivity(getApplicationContext(), MEDIA_NOTIFICATION_ID + 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setContent(views);
        builder.setContentIntent(pendingIntent);  

        Notification notification = builder.getNotification();
        // Each call replaces the same notification id, so the button switches between pause and
        // resume without stacking notifications.
        startForeground(MEDIA_NOTIFICATION_ID, notification);
	}

	@Override
    public void onCompletion(MediaPlayer mp) {
	    Log.i(TAG, "onCompletion");
	    // The player is reset at once so playFile or playAya can load the next source.
	    mPlayer.reset();
	    mPlayerState = PlayerState.STATE_IDLE;
	    // A position of -1, as left by onError or stop, ends here without advancing.
	    if (mPlayingSura > 0 && mPlayingAya > 0) {
	    	// pref_repeat: how many more times each aya plays before going on; the clip is on disk.
	    	if (mRepeated < SharedPrefUtil.getInt(getApplicationContext(), "user_pref.pref", "pref_repeat", 0)) {
	    		mRepeated++;
	    		playFile(converUrlToPath(getDownloadUrl(mPlayingSura, mPlayingAya)));
	    		return;
	    	}
	    	int ayaCount = mAyasList.get(mPlayingSura - 1);
	    	if (mPlayingAya >= ayaCount) {
	    		// Only consulted at a sura's last aya: 0 stops and clears the notification, 1
	    		// restarts the same sura from aya 1, and any other value, including the default 2,
	    		// goes on to the next sura.
	    		int playRule = SharedPrefUtil.getInt(getApplicationContext(), 
	    				"user_pref.pref", 
						"pref_play_rule", 
						2);
	    		if (playRule == 0) { // play once
	    	        stopForeground(true);
	    	        NotificationManager nm = 
	    	                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	        nm.cancel(MEDIA_NOTIFICATION_ID);	    	        
	    			mPlayerState = PlayerState.STATE_IDLE;
	    			if (mPlayer != null) {
	    				mPlayer.stop();
	    				mPlayer.reset();
	    			}
	    			if (mMediaPlayStateListener != null) {
	    				mMediaPlayStateListener.onStop(mPlayingSura);
	    			}
	    			mPlayingAya = -1;
	    			mPlayingSura = -1;
	    		} else if (playRule == 1) { // play repeatedly
	    			playAya(mPlayingSura, 1);
	    		} else { //keep playing
	    			nextVerse(false);
	    		}
	    	} else {
	    		nextVerse(false);
	    	}
	    }
    }

	@Override
    public void downloadSucceeded(String url, String path) throws Exception {
	    Log.i(TAG, "downloadSucceeded");
	    // The task has finished either way, so it is dropped before deciding whether to play.
	    mDownloadClipTask = null;
        String targetUrl = getDownloadUrl(mPlayingSura, mPlayingAya);
        // A download for an aya the user has since moved away from is kept on disk but not played.
        if (targetUrl.equals(url)) {
        	playFile(path);
        }
    }

	@Override
    public void downloadFailed(String url, int error) {
	    Log.i(TAG, "downloadFailed");
        mDownloadClipTask = null;
        String targetUrl = getDownloadUrl(mPlayingSura, mPlayingAya);
        // Failures for a clip that is no longer current are ignored; only the current one clears
        // the position and tells the client.
        if (targetUrl.equals(url)) {
			int failedSura = mPlayingSura;
			mPlayingAya = -1;
			mPlayingSura = -1;
			mPlayerState = PlayerState.STATE_IDLE;
			Toast.makeText(getApplicationContext(), R.string.toast_download_failure, Toast.LENGTH_SHORT).show();
        	if (mMediaPlayStateListener != null) {
        		mMediaPlayStateListener.onDownloadFailed(failedSura);
        	}
        }
    }
	
	public void setMediaPlayStateListener(IMediaPlayStateListener mediaPlayStateListener) {
		this.mMediaPlayStateListener = mediaPlayStateListener;
	}

	public int getPlayingSura() {
		return mPlayingSura;
	}

	/**
	 * These setters change only the recorded position; the player is not touched, but
	 * downloadSucceeded and nextVerse will use the new values.
	 */
	public void setPlayingSura(int playingSura) {
		this.mPlayingSura = playingSura;
	}

	public int getPlayingAya() {
		return mPlayingAya;
	}

	public void setPlayingAya(int playingAya) {
		this.mPlayingAya = playingAya;
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	public PlayerState getPlayerState() {
		return mPlayerState;
	}
	
	public List<Integer> getAyasList() {
		return mAyasList;
	}
	
	/**
	 * Compares by sura only, so a download of any aya in that sura counts.
	 */
	public boolean isDownloading(int sura) {
		return mDownloadClipTask != null && mDownloadClipTask.getSura() == sura;
	}
	
	public enum PlayerState {
		STATE_IDLE, STATE_PREPARING, STATE_STARTED, STATE_PAUSED;
	};
}
