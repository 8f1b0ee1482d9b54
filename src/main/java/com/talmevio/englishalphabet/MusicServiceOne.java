/*
 * Plays one audio file, the entry of Global.MusicPlayNameOne at MusicCurrPlayPosition, and reports
 * its state by broadcast. onCreate prepares the player, onStartCommand reads play_mode and starts
 * playback, and completion, error or destruction release the player through CloseSpeak, which also
 * stops the service. Global.MusicPlayMode is 1 while playing and 0 after release.
 */
package com.talmevio.englishalphabet;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class MusicServiceOne extends Service {
    MediaPlayer mp;

    Global global;

    private static String TAG = "MusicServiceOne";

    /**
     * Taken from the start intent and echoed in every broadcast so receivers can match states to
     * their request.
     */
    int play_mode = 0;

    /**
     * Track length in milliseconds from getDuration; it stays 0 if preparing fails.
     */
    int CurrMp3Time = 0;

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate()");

        OpenSpeak();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy()");


        CloseSpeak(1);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand()");

        // Read before StartSpeak so that the first broadcast already carries it.
        play_mode = intent.getIntExtra("play_mode",0);

        StartSpeak();

        // Not restarted after the system kills the process: a restart would bring no intent.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }


    public void OpenSpeak(){
        global=(Global)getApplication();

        String CurrPlayPath = global.MusicPlayNameOne[global.MusicCurrPlayPosition];
        String command ="chmod 777 " + CurrPlayPath;
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // prepare is synchronous, so the file is ready before onStartCommand calls start; failures
        // are only printed, which leaves mp unprepared.
        mp = new MediaPlayer();

        try {
            mp.reset();
            mp.setDataSource(CurrPlayPath);
            mp.prepare();
            CurrMp3Time = mp.getDuration();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
             
                CloseSpeak(0);
            }
        });


        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                

                CloseSpeak(1);


                return false;
            }
        });

    }

    private void StartSpeak(){
        mp.start();

        global.MusicPlayMode=1;
        mySendBroadcast(0);

    }

    /**
     * The null check makes repeat calls do nothing. After completion or an error has released the
     * player and called stopSelf, the later onDestroy sends no second broadcast. TerminalMusic 1
     * broadcasts state 2; any other value broadcasts state 1.
     */
    private void CloseSpeak(int TerminalMusic){

        if (mp != null){
            mp.release();
            mp = null;


            global.MusicPlayMode=0;
            if (TerminalMusic==1)
                mySendBroadcast(2);
            else
                mySendBroadcast(1);
            stopSelf();
        }


    }


    /**
     * State codes: 0 started, 1 finished normally, 2 ended by an error or by destroy.
     */
    private void mySendBroadcast(int MusicState) {
        Intent t = new Intent("com.talmevio.englishalphabet.musicserviceone");
        t.putExtra("music", MusicState);
        t.putExtra("play_mode", play_mode);
        sendBroadcast(t);
    }

}
