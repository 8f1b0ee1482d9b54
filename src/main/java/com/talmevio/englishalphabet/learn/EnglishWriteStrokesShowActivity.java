/*
 * Shows one letter's writing lesson. InitInfo reads the letter index from the Intent, opens a
 * packed store through BaseLibClass and copies that letter's picture, sound and three stroke clips
 * into temp files, then fills the title, labels and picture from them. Each of three SurfaceViews
 * builds and starts its own MediaPlayer once its surface exists. A per-clip VideoPlayMode field
 * (-1 no player, 0 playing, 1 paused) is what the shared click listener reads to resume, rebuild
 * or pause a clip. onStop stops the music service started by the speaker icon, releases all
 * players and destroys the ad view.
 */
package com.talmevio.englishalphabet.learn;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

public class EnglishWriteStrokesShowActivity extends AppCompatActivity {

    /**
     * Cast from the application context in onCreate; carries the music-service intent, play mode
     * and file-name array that PlayPyMp3 and onStop use.
     */
    Global global;

    /**
     * Chooses the data source in InitInfo: 0 opens the built-in store, any other value opens the
     * local copy through fsLib.
     */
    int iFileExistMode = 0;
    /**
     * Reader that InitInfo navigates; replaced by a new instance bound to fsLib only when the
     * local file opens.
     */
    BaseLibClass myBaseLib = new BaseLibClass();
    FileSystemClass fsLib = new FileSystemClass();
    String UrlBookName;
    String LocalBookName;

    /**
     * Letter index from the Intent, 0 for 'A'; each letter owns four consecutive store entries
     * starting at CurrPosition*4.
     */
    int CurrPosition;
    String MainWord;
    String PicName;
    String Mp3Name;
    String Pic1Name;
    String Mp41Name;
    String Pic2Name;
    String Mp42Name;
    String Pic3Name;
    String Mp43Name;

    ImageView kjEsc;
    TextView kjName;

    SurfaceView surfaceVideo1;
    ImageView kjVideoPlay1;
    SurfaceHolder surfaceVideoHolder1;
    MediaPlayer mp1;
    /**
     * -1 means no player, 0 playing, 1 paused; written by Video_close1, Video_play1 and
     * Video_pause1 and read by the click listener.
     */
    int VideoPlayMode1 = -1;

    SurfaceView surfaceVideo2;
    ImageView kjVideoPlay2;
    SurfaceHolder surfaceVideoHolder2;
    MediaPlayer mp2;
    /**
     * Same three states as VideoPlayMode1, for the second clip.
     */
    int VideoPlayMode2 = -1;

    SurfaceView surfaceVideo3;
    ImageView kjVideoPlay3;
    SurfaceHolder surfaceVideoHolder3;
    MediaPlayer mp3;
    /**
     * Same three states as VideoPlayMode1, for the third clip.
     */
    int VideoPlayMode3 = -1;

    //====================广告定义======================
    ViewGroup myBanner;
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;
    //==================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_write_strokes_show);

        // The cast works only when the manifest names Global as the application class; otherwise
        // onCreate ends with a ClassCastException.
        global = (Global) getApplicationContext();

        InitInfo();//变量初始化
        // The banner container can only be found after setContentView has inflated the layout.
        myBanner=findViewById(R.id.ads_english_write_strokes_show);
        //广告开关
        global.Tencent_ShowNativeAD(myBanner,nativeExpressAd,nativeExpressAdView,2);
    }

    //自定义函数
    private void InitInfo() {
        // Directory in the app's private data area; every opening of this screen overwrites the
        // same temp files, so only one letter's media is on disk at a time.
        String filenamedir = "/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes";
        if (!global.fileIsExists(filenamedir)) global.fileMkDir(filenamedir);//尝试直接创建目录

        if (iFileExistMode == 0) {//使用内置数据
            myBaseLib.Open(global.myBaseLibClass.linkinfo_english_write_strokes.fp, global.myBaseLibClass.linkinfo_english_write_strokes.Addr);//打开文件
        } else {//使用本地文件
            UrlBookName = "http://www.appmaker.example/uploads/englishlearn/EnglishWriteStrokes/EnglishWriteStrokes.bin";
            LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/EnglishWriteStrokes.bin";
            // If fs_open does not return 0, myBaseLib stays the instance created with the field.
            if (fsLib.fs_open(LocalBookName, 0) == 0) {
                myBaseLib = new BaseLibClass();//新建
                myBaseLib.Open(fsLib, 0);//打开文件
            }
        }

        //接收数据
        Intent intent = this.getIntent();
        CurrPosition = intent.getIntExtra("Position", 0);
        // Navigation restarts at the root each time, then enters the first child path, whose
        // entries are addressed by index.
        myBaseLib.GoRoot();
        myBaseLib.GoNextPath(0);//功能数据
        // Entry CurrPosition*4 is the letter's main record: for Position 2 this is entry 8, and
        // entries 9, 10 and 11 hold the three stroke clips.
        int iWordInfo = myBaseLib.GetData(CurrPosition*4);//读取当前词汇
        MainWord=myBaseLib.ReadContentEx(iWordInfo,0);

        PicName = filenamedir + "/temp.jpg";
        // Each call copies the content picked by the second argument from the given entry into the
        // named file; the picture, sound and videos are later opened by path, so these files must
        // be written before the views and players use them.
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4, 0x02, PicName);//保存到本地
        Mp3Name = filenamedir + "/temp.mp3";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4, 0x05, Mp3Name);//保存到本地

        Pic1Name = filenamedir + "/temp1.jpg";
        // The three clips repeat the pattern with entry offsets 1, 2 and 3 and their own temp
        // names.
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+1, 0x02, Pic1Name);//保存到本地
        Mp41Name = filenamedir + "/temp1.mp4";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+1, 0x04, Mp41Name);//保存到本地

        Pic2Name = filenamedir + "/temp2.jpg";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+2, 0x02, Pic2Name);//保存到本地
        Mp42Name = filenamedir + "/temp2.mp4";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+2, 0x04, Mp42Name);//保存到本地

        Pic3Name = filenamedir + "/temp3.jpg";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+3, 0x02, Pic3Name);//保存到本地
        Mp43Name = filenamedir + "/temp3.mp4";
        myBaseLib.ReadContentToFileByPosition(CurrPosition*4+3, 0x04, Mp43Name);//保存到本地

        // The title views live in the custom action bar layout; without an action bar kjEsc and
        // kjName stay null and are never touched.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_write_strokes_show);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);//显示自定义形式

            kjEsc= findViewById(R.id.actionbar_title_english_write_strokes_show_esc);
            kjEsc.setOnClickListener(myClickListener);//设置监听器
            kjName = findViewById(R.id.actionbar_title_english_write_strokes_show_name);
            kjName.setText(getString(R.string.str_english_write_strokes) + " - " + MainWord);//设置标题
        }

        ImageView kjPicture=findViewById(R.id.iv_english_write_strokes_show_picture);
        // decodeFile gives null for a missing or unreadable file, which leaves the image view
        // empty.
        kjPicture.setImageBitmap(BitmapFactory.decodeFile(PicName));

        // 大小写字母
        String s_big_word=String.format(" %c",CurrPosition+65);
        String s_small_word=String.format(" %c",CurrPosition+97);

        TextView  kjTitle = findViewById(R.id.tv_english_write_strokes_show_name_1);
        kjTitle.setText(getString(R.string.str_english_alphabet_big)+s_big_word);
        kjTitle = findViewById(R.id.tv_english_write_strokes_show_name_2);
        kjTitle.setText(getString(R.string.str_english_alphabet_small)+s_small_word);
        kjTitle = findViewById(R.id.tv_english_write_strokes_show_name_3);
        kjTitle.setText(getString(R.string.str_english_alphabet_hand)+s_small_word);

        kjPicture=findViewById(R.id.iv_english_write_strokes_show_speak);
        kjPicture.setOnClickListener(myClickListener);

        //视频操作
        kjVideoPlay1 = findViewById(R.id.iv_english_write_strokes_show_picture_1);
        kjVideoPlay1.setOnClickListener(myClickListener);//设置监听器
        surfaceVideo1 = findViewById(R.id.surface_english_write_strokes_show_player_1);
        // The parameters are read and set back as they are; the cast needs the SurfaceView's
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceVideo1.getLayoutParams();
        surfaceVideo1.setKeepScreenOn(true);
        surfaceVideo1.setLayoutParams(layoutParams);
        surfaceVideoHolder1 = surfaceVideo1.getHolder();
        // setDisplay needs a live surface, so the player is built and started from surfaceCreated;
        // that also rebuilds it whenever the surface is recreated, such as after onStop released
        // it.
        surfaceVideoHolder1.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {}

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {//surfaceView创建后才能设置mediaplayer并播放
                Video_init1(0);
                Video_play1();
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
        });

        // Fixes the surface buffer at 320 by 320 pixels whatever size the view has on screen.
        surfaceVideoHolder1.setFixedSize(320, 320);
        surfaceVideoHolder1.setKeepScreenOn(true);
        // A tap on the visible video goes to the shared listener, which pauses it only while
        // playing.
        surfaceVideo1.setOnClickListener(myClickListener);

        // The second and third clips repeat the first one's setup with their own views, holders
        // and fields.
        kjVideoPlay2 = findViewById(R.id.iv_english_write_strokes_show_picture_2);
        kjVideoPlay2.setOnClickListener(myClickListener);//设置监听器
        surfaceVideo2 = findViewById(R.id.surface_english_write_strokes_show_player_2);
        layoutParams = (RelativeLayout.LayoutParams) surfaceVideo2.getLayoutParams();
        surfaceVideo2.setKeepScreenOn(true);
        surfaceVideo2.setLayoutParams(layoutParams);
        surfaceVideoHolder2 = surfaceVideo2.getHolder();
        surfaceVideoHolder2.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {}

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {// surfaceView创建后才能设置mediaplayer并播放
                Video_init2(0);
                Video_play2();
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
        });

        surfaceVideoHolder2.setFixedSize(320, 320);
        surfaceVideoHolder2.setKeepScreenOn(true);
        surfaceVideo2.setOnClickListener(myClickListener);

        kjVideoPlay3 = findViewById(R.id.iv_english_write_strokes_show_picture_3);
        kjVideoPlay3.setOnClickListener(myClickListener);//设置监听器
        surfaceVideo3 = findViewById(R.id.surface_english_write_strokes_show_player_3);
        layoutParams = (RelativeLayout.LayoutParams) surfaceVideo3.getLayoutParams();
        surfaceVideo3.setKeepScreenOn(true);
        surfaceVideo3.setLayoutParams(layoutParams);
        surfaceVideoHolder3 = surfaceVideo3.getHolder();
        surfaceVideoHolder3.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {}

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {// surfaceView创建后才能设置mediaplayer并播放
                Video_init3(0);
                Video_play3();
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
        });

        surfaceVideoHolder3.setFixedSize(320, 320);
        surfaceVideoHolder3.setKeepScreenOn(true);
        surfaceVideo3.setOnClickListener(myClickListener);
    }

    //自定义功能函数
    private void PlayPyMp3 (){
        //播放控制
        if (global.MusicPlayMode == 1) {
            // Stopping any running service first makes the new intent start playback afresh
            // instead of joining the old one.
            stopService(global.MusicIntentOne);
        }

        //播放mp3
        global.MusicCurrPlayPosition=0;
        global.MusicPlayNameOne[global.MusicCurrPlayPosition]=Mp3Name;
        if(global.MusicPlayNameOne!=null) {
            // The new intent is kept on Global so onStop and the next call stop this same service.
            global.MusicIntentOne = new Intent();
            global.MusicIntentOne.putExtra("play_mode",Constants.MP3_PLAY_MODE_English_Write_Strokes_show);//设置播放模式
            global.MusicIntentOne.setClass(this, MusicServiceOne.class);
            //启动服务
            startService(global.MusicIntentOne);
        }

    }

    /**
     * Builds a prepared player for the first clip; any previous player is released first, so
     * calling this while a clip plays starts it over.
     */
    private void Video_init1(int iPosition) {
        Video_close1();

        try {
            // exec launches chmod as a separate process to open the file's permissions and returns
            // without waiting for it to finish.
            Runtime.getRuntime().exec("chmod 777 " + Mp41Name);
            mp1 = new MediaPlayer();
            mp1.reset();
            mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置播放流类型
            mp1.setDisplay(surfaceVideoHolder1);//需要在prepare()之前设置才有效
            mp1.setDataSource(Mp41Name);
            // prepare() runs synchronously, so after it succeeds Video_play1 can start the player
            // at once; each caught exception is only printed and the method carries on with
            // whatever player exists.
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
        // No player exists when the chmod launch failed; the next tap on the overlay tries again.
        if (mp1 == null) return;

        // On completion the player is released and the overlay shown, so the next tap on it builds
        // a new player from the beginning.
        mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // 播放完毕的监听事件
            public void onCompletion(MediaPlayer arg0) {
                Video_close1();//关闭
            }
        });

        mp1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // 播放失败的监听事件
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Video_close1();//关闭
                // Returning false makes MediaPlayer also call the completion listener;
                // Video_close1 checks for null, so that second close does nothing.
                return false;
            }
        });

        mp1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 准备完成的监听事件
            public void onPrepared(MediaPlayer mp) {
                mp1.start();
            }
        });
    }

    /**
     * Does nothing when no player exists, so onStop, the listeners and Video_init1 can each call
     * it without checking first.
     */
    private void Video_close1() {
        if (mp1 != null) {
            mp1.release();
            mp1 = null;

            VideoPlayMode1 = -1;

            // bringToFront lifts the overlay above the SurfaceView so the overlay, not the
            // surface, gets the next tap.
            kjVideoPlay1.setVisibility(View.VISIBLE);
            kjVideoPlay1.bringToFront();
        }
    }

    private void Video_play1() {
        if (mp1 != null) {
            mp1.start();

            VideoPlayMode1 = 0;
            // Hiding the overlay lets taps reach the SurfaceView, whose click pauses the clip.
            kjVideoPlay1.setVisibility(View.GONE);
        }
    }

    private void Video_pause1() {
        if (mp1 != null) {
            mp1.pause();

            VideoPlayMode1 = 1;
            // The overlay returns on pause so the next tap on it resumes from the same point
            // through mode 1.
            kjVideoPlay1.setVisibility(View.VISIBLE);
            kjVideoPlay1.bringToFront();
        }
    }

    /**
     * Same steps as Video_init1, for the second clip, its holder and mp2.
     */
    private void Video_init2(int iPosition) {
        Video_close2();

        try {
            Runtime.getRuntime().exec("chmod 777 " + Mp42Name);
            mp2 = new MediaPlayer();
            mp2.reset();
            mp2.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放流类型
            mp2.setDisplay(surfaceVideoHolder2);// 需要在prepare()之前设置才有效
            mp2.setDataSource(Mp42Name);
            mp2.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mp2 == null) return;

        mp2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // 播放完毕的监听事件
            public void onCompletion(MediaPlayer arg0) {
                Video_close2();//关闭
            }
        });

        mp2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // 播放失败的监听事件
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Video_close2();//关闭
                return false;
            }
        });

        mp2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 准备完成的监听事件
            public void onPrepared(MediaPlayer mp) {
                mp2.start();
            }
        });
    }

    private void Video_close2() {
        if (mp2 != null) {
            mp2.release();
            mp2 = null;

            VideoPlayMode2 = -1;
            kjVideoPlay2.setVisibility(View.VISIBLE);
            kjVideoPlay2.bringToFront();
        }
    }

    private void Video_play2() {
        if (mp2 != null) {
            mp2.start();
            VideoPlayMode2 = 0;
            kjVideoPlay2.setVisibility(View.GONE);
        }
    }

    private void Video_pause2() {
        if (mp2 != null) {
            mp2.pause();
            VideoPlayMode2 = 1;
            kjVideoPlay2.setVisibility(View.VISIBLE);
            kjVideoPlay2.bringToFront();
        }
    }

    /**
     * Same steps as Video_init1, for the third clip, its holder and mp3.
     */
    private void Video_init3(int iPosition) {
        Video_close3();

        try {
            Runtime.getRuntime().exec("chmod 777 " + Mp43Name);
            mp3 = new MediaPlayer();
            mp3.reset();
            mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放流类型
            mp3.setDisplay(surfaceVideoHolder3);// 需要在prepare()之前设置才有效
            mp3.setDataSource(Mp43Name);
            mp3.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mp3 == null) return;

        mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // 播放完毕的监听事件
            public void onCompletion(MediaPlayer arg0) {
                Video_close3();//关闭
            }
        });
        mp3.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // 播放失败的监听事件
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Video_close3();//关闭
                return false;
            }
        });
        mp3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 准备完成的监听事件
            public void onPrepared(MediaPlayer mp) {
                mp3.start();
            }
        });
    }

    private void Video_close3() {
        if (mp3 != null) {
            mp3.release();
            mp3 = null;

            VideoPlayMode3 = -1;
            kjVideoPlay3.setVisibility(View.VISIBLE);
            kjVideoPlay3.bringToFront();
        }
    }

    private void Video_play3() {
        if (mp3 != null) {
            mp3.start();
            VideoPlayMode3 = 0;
            kjVideoPlay3.setVisibility(View.GONE);
        }
    }

    private void Video_pause3() {
        if (mp3 != null) {
            mp3.pause();
            VideoPlayMode3 = 1;
            kjVideoPlay3.setVisibility(View.VISIBLE);
            kjVideoPlay3.bringToFront();
        }
    }

    //点击事件设置
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view and dispatches on id: an overlay acts on
            // mode 1 (resume) or -1 (build and start), a surface acts only on mode 0 (pause).
            int viewId = v.getId();// 取得对应的ID
            if (viewId == R.id.actionbar_title_english_write_strokes_show_esc) {
                finish();//关闭
                // overridePendingTransition must come right after finish() to replace the default
                // closing animation.
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);//动画
            } else if (viewId == R.id.iv_english_write_strokes_show_picture_1) {
                if (VideoPlayMode1 == 1) {
                    Video_play1();
                } else if (VideoPlayMode1 == -1) {
                    Video_init1(0);
                    Video_play1();
                }
            } else if (viewId == R.id.surface_english_write_strokes_show_player_1) {
                if (VideoPlayMode1 == 0) {
                    Video_pause1();
                }
            } else if (viewId == R.id.iv_english_write_strokes_show_picture_2) {
                if (VideoPlayMode2 == 1) {
                    Video_play2();
                } else if (VideoPlayMode2 == -1) {
                    Video_init2(0);
                    Video_play2();
                }
            } else if (viewId == R.id.surface_english_write_strokes_show_player_2) {
                if (VideoPlayMode2 == 0) {
                    Video_pause2();
                }
            } else if (viewId == R.id.iv_english_write_strokes_show_picture_3) {
                if (VideoPlayMode3 == 1) {
                    Video_play3();
                } else if (VideoPlayMode3 == -1) {
                    Video_init3(0);
                    Video_play3();
                }
            } else if (viewId == R.id.surface_english_write_strokes_show_player_3) {
                if (VideoPlayMode3 == 0) {
                    Video_pause3();
                }
            } else if (viewId == R.id.iv_english_write_strokes_show_speak) {
                //播放名字
                PlayPyMp3();
            }
        }
    };

    /**
     * Runs each time the screen leaves view, not only on close: the sound service stops, every
     * player is released with its overlay shown again, and surfaceCreated restarts the clips when
     * the screen returns.
     */
    @Override
    protected void onStop() {
        //关闭mp3
        if (global.MusicPlayMode == 1) {
            stopService(global.MusicIntentOne);
        }

        //关闭视频
        Video_close1();
        Video_close2();
        Video_close3();

        //广告关闭
        if (null != nativeExpressAdView) {
            // The ad view is destroyed only when one has been assigned to the field.
            nativeExpressAdView.destroy();
        }

        super.onStop();
    }
}
