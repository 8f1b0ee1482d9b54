/*
 * Shows one entry of a phonetic lesson. The launching intent supplies a list of entries and a
 * position. The screen opens a packed library file through BaseLibClass, walks into that entry's
 * folder and shows the symbol text. It then wires a speak button and two video surfaces. Each
 * video is extracted from the library to a fixed file and played by its own MediaPlayer on its own
 * surface, and a mode field per video drives its play icon. Speaking extracts audio to a fixed
 * path and starts a music service through shared Global fields. onDestroy undoes the receiver, the
 * service and both players.
 */
package com.talmevio.englishalphabet.learn;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MusicServiceOne;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EnglishPhoneticLiteShowActivity extends AppCompatActivity {
	/**
	 * Application object cast from the context; it holds the shared music state (MusicPlayMode,
	 * MusicIntentOne, MusicPlayNameOne) and the ad helper used here.
	 */
	Global global;

	//File access object
	FileSystemClass fsLib = new FileSystemClass();

	//Base library access object
	BaseLibClass myBaseLib;

	//List data passed in by the caller
	ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();

	int iMaxMp3Num = 0;
	/**
	 * Index into myListData, also used as the record position for GetData and
	 * ReadContentToFileByPosition; it is 0 when the intent has no "position" extra.
	 */
	int iCurrMp3Position = 0;

	//Receiver for the music service broadcasts
	MyReceiver receiver = null;

	ImageView kjEsc;

	//First video
	ImageView kjVideoPlay;
	SurfaceView surfaceVideo;
	SurfaceHolder surfaceVideoHolder;
	MediaPlayer mp;
	/**
	 * Video_play sets 0, Video_pause sets 1 and Video_close sets -1. A play tap resumes from 1,
	 * rebuilds from -1 and is ignored at 0.
	 */
	int VideoPlayMode = -1;                                              // -1 ready, 0 playing, 1 paused

	//Second video
	ImageView kjVideoPlay1;
	SurfaceView surfaceVideo1;
	SurfaceHolder surfaceVideoHolder1;
	MediaPlayer mp1;
	/**
	 * Same states as VideoPlayMode, kept separately so the second clip runs independently of the
	 * first.
	 */
	int VideoPlayMode1 = -1;                                              // -1 ready, 0 playing, 1 paused

	/**
	 * Ad view and loader handed to the global ad helper together with the banner container; the
	 * view is destroyed in onDestroy when non-null.
	 */
	NativeExpressADView nativeExpressAdView;
	NativeExpressAD nativeExpressAd;
	ViewGroup myBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_phonetic_lite_show);

		global = (Global) getApplicationContext();

		//Read the passed parameters
		iCurrMp3Position = getIntent().getIntExtra("position", 0);
		// The list must hold an entry at iCurrMp3Position, because InitInfo indexes it directly.
		myListData = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("list");

		//Register the receiver
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talmevio.englishalphabet.musicserviceone");
		// With RECEIVER_NOT_EXPORTED only broadcasts from this app reach the receiver; onDestroy
		// unregisters it, and that call needs this registration to have happened.
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

		InitInfo();

		//Ads
		myBanner = findViewById(R.id.ads_english_phonetic_lite_show);
		global.Tencent_ShowNativeAD(myBanner, nativeExpressAd, nativeExpressAdView, 2);
	}

	private void InitInfo() {
		// Set when either the file open or the library open fails, so a single toast covers both
		// cases.
		boolean bHasError = false;

		//Open the base library file
		String strLocalBookName = "/data/data/com.talmevio.englishalphabet/Phonetic/Phonetic_base_lite.bin";
		// fs_open reports success as 0, and any other result is treated as failure.
		if (fsLib.fs_open(strLocalBookName, 0) == 0) {
			myBaseLib = new BaseLibClass();
			// Open returns -1 on failure; then no views are set up and the error toast is shown.
			if (myBaseLib.Open(fsLib, 0) != -1) {
				//Navigate to the folder of the current entry
				myBaseLib.GoRoot();
				// Each GoNextPath descends one level from the previous one, keyed by the hashCode
				// of the folder name stored under "mulu0" to "mulu2". The order must match the
				// library's tree.
				myBaseLib.GoNextPath(myListData.get(iCurrMp3Position).get("mulu0").hashCode());
				myBaseLib.GoNextPath(myListData.get(iCurrMp3Position).get("mulu1").hashCode());
				myBaseLib.GoNextPath(myListData.get(iCurrMp3Position).get("mulu2").hashCode());
				myListData.get(iCurrMp3Position).get("mulu3").hashCode();

				// Field numbers in this file are 0 for the displayed name, 2 for audio, 3 for the
				// first video and 4 for the second. A name such as "i:" is shown as "/i:/".
				int dindex1 = myBaseLib.GetData(iCurrMp3Position);
				String sname = "/" + myBaseLib.ReadContentEx(dindex1, 0) + "/";

				//Show the phonetic symbol
				TextView tvCurrName = findViewById(R.id.tv_phonetic_lite_show_name);
				tvCurrName.setText(sname);

				//Speak button
				ImageView ivSpeak = findViewById(R.id.iv_phonetic_lite_show_speak);
				ivSpeak.setOnClickListener(myClickListener);

				//Custom action bar
				ActionBar actionBar = getSupportActionBar();
				// The action bar is null when the theme has none; then the back button is never
				// wired.
				if (actionBar != null) {
					actionBar.setCustomView(R.layout.actionbar_title_english_phonetic_lite_show);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

					//Back
					kjEsc = findViewById(R.id.actionbar_title_phonetic_lite_show_esc);
					kjEsc.setOnClickListener(myClickListener);

					TextView tvTemp = findViewById(R.id.actionbar_title_phonetic_lite_show_name);
				}

				//First video
				kjVideoPlay = findViewById(R.id.iv_phonetic_lite_kx_play);
				kjVideoPlay.setOnClickListener(myClickListener);
				surfaceVideo = findViewById(R.id.surface_phonetic_lite_kx);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)surfaceVideo.getLayoutParams();
				surfaceVideo.setKeepScreenOn(true);
				surfaceVideo.setLayoutParams(param);

				//Load the video once the surface exists
				surfaceVideoHolder = surfaceVideo.getHolder();
				// When the surface exists, the clip is prepared and paused at once, leaving mode 1
				// with the icon visible, so the first tap only resumes. If preparation left no
				// player, the pause does nothing, mode stays -1, and the tap rebuilds the player.
				surfaceVideoHolder.addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						Video_init(0);
						Video_pause();
					}
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
					}
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
					}
				});
				// The surface buffer is fixed at 320x240 whatever the view size.
				surfaceVideoHolder.setFixedSize(320, 240);
				surfaceVideoHolder.setKeepScreenOn(true);
				surfaceVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				surfaceVideo.setOnClickListener(myClickListener);

				//Second video
				kjVideoPlay1 = findViewById(R.id.iv_phonetic_lite_kx_play1);
				kjVideoPlay1.setOnClickListener(myClickListener);
				surfaceVideo1 = findViewById(R.id.surface_phonetic_lite_kx1);
				RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams)surfaceVideo1.getLayoutParams();
				surfaceVideo1.setKeepScreenOn(true);
				surfaceVideo1.setLayoutParams(param1);

				//Load the video once the surface exists
				surfaceVideoHolder1 = surfaceVideo1.getHolder();
				surfaceVideoHolder1.addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						Video_init1(0);
						Video_pause1();
					}
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
					}
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
					}
				});
				surfaceVideoHolder1.setFixedSize(320, 240);
				surfaceVideoHolder1.setKeepScreenOn(true);
				surfaceVideoHolder1.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				surfaceVideo1.setOnClickListener(myClickListener);
			}
			else bHasError = true;
		}
		else bHasError = true;

		if(bHasError) {
			Toast.makeText(EnglishPhoneticLiteShowActivity.this, getString(R.string.str_open_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Click handler for the buttons and video surfaces
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@SuppressLint("NonConstantResourceId")
		@Override
		public void onClick(View v) {
			// Dispatches on view id. A tap on a surface only pauses a playing clip, and the play
			// icons handle both resuming and rebuilding.
			int ID = v.getId();
			if (ID == R.id.actionbar_title_phonetic_lite_show_esc) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			} else if(ID == R.id.iv_phonetic_lite_show_speak) {
				PlayPyMp3(iCurrMp3Position);
			} else if(ID == R.id.surface_phonetic_lite_kx) {
				if (VideoPlayMode==0) Video_pause();
			}
			else if(ID == R.id.iv_phonetic_lite_kx_play) { //play
				if(VideoPlayMode==1) Video_play();
				else if(VideoPlayMode==-1) {
					// Mode -1 is reached at start-up failure, after completion or after an error,
					// because Video_close resets it; the clip is extracted and prepared again.
					Video_init(0);
					Video_play();
				}
			}
			else if(ID == R.id.surface_phonetic_lite_kx1) {
				if (VideoPlayMode1==0) Video_pause1();
			}
			else if(ID == R.id.iv_phonetic_lite_kx_play1) { //play
				if(VideoPlayMode1==1) Video_play1();
				else if(VideoPlayMode1==-1) {
					Video_init1(0);
					Video_play1();
				}
			}
		}
	};

	//Prepare the first video
	private void Video_init(int play_position) {
		String strVideoPath = "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic0.mp4";

        // Releasing the old player first means the file at the fixed path is not in use when it is
        // overwritten below.
        Video_close();

		try {
			//Extract the video file from the library
			myBaseLib.ReadContentToFileByPosition(iCurrMp3Position, 3, strVideoPath);
			// Gives the extracted file open permissions before MediaPlayer opens it by path.
			Runtime.getRuntime().exec("chmod 777 " + strVideoPath);

			mp = new MediaPlayer();
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDisplay(surfaceVideoHolder);
			mp.setDataSource(strVideoPath);
			// prepare() blocks until the player is ready, so callers can call start() or pause()
			// right after this method returns.
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// No player exists when the extraction failed; the next play tap tries again.
		if (mp == null) return;
		// Completion and error both release through Video_close, which resets the mode to -1 and
		// shows the icon again. onError returns false, so completion also fires, and the null
		// guard turns that second close into a no-op.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
    			Video_close();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
    			Video_close();
				return false;
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

	/**
	 * The null guard makes repeated calls harmless, for example in onDestroy after the clip has
	 * already completed.
	 */
	private void Video_close() {
		if (mp != null){
			mp.release();
			mp = null;
			VideoPlayMode = -1;
			// bringToFront keeps the icon drawn above the SurfaceView inside the RelativeLayout.
			kjVideoPlay.setVisibility(View.VISIBLE);
			kjVideoPlay.bringToFront();
		}
	}

	private void Video_play() {
		if (mp != null) {
			mp.start();
			VideoPlayMode = 0;
			// The icon is hidden while playing; tapping the surface brings it back through
			// Video_pause.
			kjVideoPlay.setVisibility(View.GONE);
		}
	}

	private void Video_pause() {
		if (mp != null) {
			mp.pause();
			VideoPlayMode = 1;
			kjVideoPlay.setVisibility(View.VISIBLE);
			kjVideoPlay.bringToFront();
		}
	}

	//Prepare the second video
	private void Video_init1(int play_position) {
		// Uses its own file, field 4 and the second surface holder, so both clips can be loaded at
		// the same time without overwriting each other.
		String strVideoPath = "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic1.mp4";

		Video_close1();

		try {
			//Extract the video file from the library
			myBaseLib.ReadContentToFileByPosition(iCurrMp3Position, 4, strVideoPath);
			Runtime.getRuntime().exec("chmod 777 " + strVideoPath);

			mp1 = new MediaPlayer();
			mp1.reset();
			mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp1.setDisplay(surfaceVideoHolder1);
			mp1.setDataSource(strVideoPath);
			mp1.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mp1 == null) return;
		mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Video_close1();
			}
		});
		mp1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Video_close1();
				return false;
			}
		});
		mp1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp1.start();
			}
		});
	}

	private void Video_close1() {
		if (mp1 != null){
			mp1.release();
			mp1 = null;
			VideoPlayMode1 = -1;
			kjVideoPlay1.setVisibility(View.VISIBLE);
			kjVideoPlay1.bringToFront();
		}
	}

	private void Video_play1() {
		if (mp1 != null) {
			mp1.start();
			VideoPlayMode1 = 0;
			kjVideoPlay1.setVisibility(View.GONE);
		}
	}

	private void Video_pause1() {
		if (mp1 != null) {
			mp1.pause();
			VideoPlayMode1 = 1;
			kjVideoPlay1.setVisibility(View.VISIBLE);
			kjVideoPlay1.bringToFront();
		}
	}

	//**********************************
	//* Play the pronunciation audio
	//**********************************
	private void PlayPyMp3(int cur_position) {
		// A service left running by an earlier play is stopped before its shared input is
		// overwritten.
		if(global.MusicPlayMode==1) {
			stopService(global.MusicIntentOne);
		}

		// The service is started with only a play-mode extra, so the file to play reaches it
		// through these Global fields, slot 0 of the name array.
		global.MusicCurrPlayPosition = 0;
		global.MusicPlayNameOne[global.MusicCurrPlayPosition] = "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic0.mp3";

		//Extract the audio file from the library
		myBaseLib.ReadContentToFileByPosition(cur_position, 2, "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic0.mp3");

		//Start the music service
		if(global.MusicPlayNameOne!=null) {
			// A new Intent is stored in Global so that a later call here or onDestroy can stop
			// this same service.
			global.MusicIntentOne = new Intent();
			global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_English_Phonetic_Lite_Show);
			global.MusicIntentOne.setClass(EnglishPhoneticLiteShowActivity.this, MusicServiceOne.class);
			startService(global.MusicIntentOne);
		}
	}

	//Receiver for the music service broadcasts
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getInt("music");
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);

		//Stop playback
		if(global.MusicPlayMode==1) {
			// Stops the audio only when the global mode shows the service playing, mirroring the
			// check in PlayPyMp3.
			stopService(global.MusicIntentOne);
		}

		// Both players are released, and the null guards cover players that were never created or
		// were already closed.
		Video_close();
		Video_close1();

		if (nativeExpressAdView != null) {
			nativeExpressAdView.destroy();
		}

		// The base class is called last, after all players, the service and the ad view are
		// released.
		super.onDestroy();
	}
}
