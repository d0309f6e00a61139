/*
 * Plays the audio of one course chapter in a background service through a single static
 * MediaPlayer. A chapter arrives on the EventBus tag "chapter", and its first media URL is
 * resolved through HttpManager.geturl. The player is then reset, prepared asynchronously and
 * started once it is prepared. Bound clients get a MyBinder to read the duration and position,
 * seek, play or pause, or step to the next or previous chapter. A step posts the current chapter's
 * course and chapter ids to the server, plays the returned chapter and re-posts it on "chapter".
 * Next and previous need a chapter event first, because getData reads the chapter's ids.
 */
package com.garridex.xiaoshi.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.eventbus.MyEvent;
import com.garridex.xiaoshi.model.Chapter;
import com.garridex.xiaoshi.model.Media;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.MySSLSocketFactory;
import com.yanzhenjie.httpmodule.http.CallServer;
import com.yanzhenjie.httpmodule.http.Result;
import com.yanzhenjie.httpmodule.http.StringRequest;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MusicService extends Service
{

    private static final String TAG = "MusicService";

    /**
     * Static and created once per process, so every bound client and both event handlers drive the
     * same player; onDestroy releases it and onCreate creates a fresh one when the service starts
     * again in the same process.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Set by onDestroy once the shared player has been stopped and released. onCreate checks it
     * and swaps in a new MediaPlayer, because the static field still points at the released one
     * when the service starts again in the same process.
     */
    private static boolean playerReleased;

    /**
     * The chapter now loaded, set by the "chapter" event or by a next/previous response. getData
     * reads its course and chapter ids, so it must be non-null before nextMusic or lastMusic is
     * called.
     */
    Chapter chapter;

    /**
     * Resolved URL of the chapter's first media entry. When a chapter has no media, it keeps the
     * previous chapter's value, and setDataSource receives that older URL.
     */
    String mp3url;

    /**
     * Direction for getData: 0 asks for the previous chapter and any other value for the next one.
     * lastMusic sets 0 and nextMusic sets 1.
     */
    int type;

    @Override
    public void onCreate()
    {
        super.onCreate();
        if (playerReleased)
        {
            mediaPlayer = new MediaPlayer();
            playerReleased = false;
        }
        // Registration lets the three @Subscriber methods below receive posts. onDestroy
        // unregisters, so posts made while the service is stopped do not reach it.
        EventBus.getDefault().register(this);
        Logger.e("服务已启动");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.e("进来了1");
        return super.onStartCommand(intent, flags, startId);

    }

    @Subscriber(mode = ThreadMode.POST, tag = "chapter")
    private void musiceData(MyEvent myEvent)
    {
        Logger.e("进来了2");
        chapter = myEvent.chapter;
        if (chapter != null)
        {
            // Only the first Media of the list is played, and later entries are ignored.
            List<Media> medias = chapter.getChapterMp3();
            if (medias != null && medias.size() > 0)
            {
                mp3url = HttpManager.geturl(medias.get(0).url);
            }
            try
            {
                // reset puts the player back in the idle state, which setDataSource needs,
                // whatever it was doing before. Playback starts only in the prepared callback,
                // because prepareAsync returns before the audio is ready.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mp3url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        mediaPlayer.start();
                    }
                });
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }


    }


    String url;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return new MyBinder();
    }

    /**
     * Loads the chapter before or after the current one and plays it. The request runs
     * asynchronously through CallServer, and fields change only inside onSucceed, so a request
     * that does not succeed leaves the chapter and playback as they were.
     */
    private void getData()
    {

        if (type == 0)
        {
            url = "https://app.example/chapter/previous";
        }
        else
        {
            url = "https://app.example/chapter/next";
        }


        StringRequest request = new StringRequest(url, RequestMethod.POST);
        // uid is sent only when UserInfo holds a non-empty one, while courseId and chapterId
        // always come from the current chapter.
        if (!TextUtils.isEmpty(UserInfo.getUserinfo().uid))
            request.add("uid", UserInfo.getUserinfo().uid);  //增加一个参数

        request.add("courseId", chapter.getCourseId());
        request.add("chapterId", chapter.getId());

        request.setDefineRequestBody(request.toString(), "application/json");
        SSLSocketFactory ssf = MySSLSocketFactory.getSocketFactory(MusicService.this);
        request.setSSLSocketFactory(ssf);
        // Skips the cache, so each press fetches the neighbour from the server again.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallServer.getInstance().request(0, request, new SimpleResponseListener<Result<String>>()
        {
            @Override
            public void onSucceed(int what, Response<Result<String>> response)
            {
                super.onSucceed(what, response);

                Result<String> stringResult = response.get();
                String result = stringResult.getResult();
                Logger.e("请求成功：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // There are three outcomes. Code 200 with a data object loads and plays the new
                // chapter, and code 200 without data does nothing. Any other code shows the
                // server's msg as a toast, and a body that does not parse to an object is ignored.
                if (jsonObject != null)
                {
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200)
                    {
                        if (null != jsonObject.getJSONObject("data"))
                        {
                            chapter = JSON.parseObject(jsonObject.getJSONObject("data").toString(), Chapter.class);
                            // This post also reaches this service's own "chapter" subscriber,
                            // which resets and prepares the player for the same chapter. The steps
                            // below then reset and prepare it again and set the listener that also
                            // posts musicUpdate.
                            EventBus.getDefault().post(new MyEvent(chapter), "chapter");
                            List<Media> medias = chapter.getChapterMp3();
                            if (medias != null && medias.size() > 0)
                            {
                                mp3url = HttpManager.geturl(medias.get(0).url);
                            }
                            try
                            {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(mp3url);
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                {
                                    @Override
                                    public void onPrepared(MediaPlayer mp)
                                    {
                                        mediaPlayer.start();
                                        // musicUpdate is posted only on this path, after a next or
                                        // previous chapter starts, and not when a chapter comes in
                                        // through the "chapter" event alone.
                                        EventBus.getDefault().post(new MyEvent(), "musicUpdate");
                                    }
                                });
                            }
                            catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                            catch (SecurityException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                    else
                    {
                        XiaoshiApplication.Otoast(msg);
                    }
                }
            }
        });
    }

    /**
     * Handed to each bound client. All of its calls act on the one static player, so several
     * clients control the same playback.
     */
    public class MyBinder extends Binder
    {

        public MusicService getInstance()
        {
            return MusicService.this;
        }

        public int getDuration()
        {
            return mediaPlayer.getDuration();
        }

        public int getCurrentPosition()
        {
            return mediaPlayer.getCurrentPosition();
        }

        public void seekTo(int msec)
        {
            mediaPlayer.seekTo(msec);
        }

        public void playMusic()
        {
            // The isPlaying checks make play and pause no-ops when the player is already in that
            // state, so a repeated press neither restarts nor re-pauses.
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
        }

        public void pauseMusic()
        {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }

        public void nextMusic()
        {
            if (mediaPlayer != null)
            {
                // type has to be set before getData, which reads it to pick the endpoint.
                type = 1;
                getData();
            }
        }

        public void lastMusic()
        {
            if (mediaPlayer != null)
            {
                type = 0;
                getData();

            }
        }
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicServiceStart")
    private void musiceServiceStart(MyEvent myEvent)
    {
        // Event-driven counterpart of MyBinder.playMusic, for code that sends events instead of
        // binding to the service.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();

        Logger.e("音乐播放");
    }

    @Subscriber(mode = ThreadMode.POST, tag = "musicServicePause")
    private void musiceServicePause(MyEvent myEvent)
    {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();

        Logger.e("音乐暂停");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (mediaPlayer != null)
        {
            // The flag is set before stop and release, so the next onCreate builds a new player
            // even if stop throws and release is skipped.
            playerReleased = true;
            try
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        Logger.e("服务已停止");
    }

    public static MediaPlayer getMediaPlayer()
    {
        // Between onDestroy and the next onCreate, this returns the released player.
        return mediaPlayer;
    }
}
