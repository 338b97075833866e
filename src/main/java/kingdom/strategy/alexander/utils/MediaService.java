/*
 * Plays a looping background track while a shared static timestamp asks for it. Once started, the
 * service polls every 100 ms on a Timer thread and reads musicTime, which other code sets. A value
 * of 0 requests playback, and a positive value stops playback once 500 ms have passed. The poll
 * sends START or STOP messages to a handler, which creates or releases the one static MediaPlayer
 * and records the result in state. onDestroy cancels the timer and releases any player left.
 */
package kingdom.strategy.alexander.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.WeakReferenceHandler;

public class MediaService extends Service {
    private MediaSoundHandler handler;
    private Timer timer;
    private BaseTimerTask timerTask;
    private static MediaPlayer mp=null;
    /**
     * 1 after a player was created and started, 0 after it is released; static, so it is shared
     * with the static handler.
     */
    private static int state;
    private static final int START=0, STOP=1;
    /**
     * -1 means idle, 0 means start, and a positive value is a System.currentTimeMillis() reading;
     * volatile because the Timer thread reads what other threads write.
     */
    public static volatile long musicTime=-1;

    class BaseTimerTask extends TimerTask {
        @Override
        public void run() {
            timerClick();
        }
    }

    public MediaService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        handler=new MediaSoundHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer();
        return START_NOT_STICKY;
    }

    public void timerClick(){
        // While musicTime stays 0, a START message goes out on every 100 ms tick; the handler's
        // state check turns the repeats into no-ops.
        if(musicTime==0){
            handler.sendEmptyMessage(START);
        } else if (System.currentTimeMillis()>500+musicTime && musicTime>0){//fin de la escucha
            handler.sendEmptyMessage(STOP);
            musicTime=-1;
        }
    }

    public void startTimer(){
        if(timerTask==null){
            timerTask=new BaseTimerTask();
        }
        if(timer==null){
            timer=new Timer();
        }
        try {
            // Scheduling an already scheduled task throws IllegalStateException, which is
            // swallowed, so repeated onStartCommand calls keep a single schedule.
            timer.scheduleAtFixedRate(timerTask, 0, 100);
        } catch (Exception e){}
    }

    public void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are cleared for
        // startTimer to rebuild.
        timer=null;
        timerTask=null;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        if(mp!=null){
            mp.stop();
            mp.release();
            mp=null;
            state=0;
        }
        super.onDestroy();
    }

    private static class MediaSoundHandler extends WeakReferenceHandler<MediaService> {
        public MediaSoundHandler(MediaService service) {
            super(service);
        }

        @Override
        protected void handleMessage(MediaService service, Message msg) {
            switch(msg.what) {
                case START:
                    // If MediaPlayer.create returns null, the exception is swallowed and state
                    // stays 0, so the next START tries again.
                    if(state!=1) {
                        try {
                            mp = MediaPlayer.create(service, R.raw.mainsong);
                            mp.setVolume(0.5f, 0.5f);
                            mp.setLooping(true);
                            mp.start();
                            state=1;
                        } catch (Exception e){}
                    }
                    break;
                case STOP:
                    try {
                        if(service!=null && mp!=null) {
                            mp.stop();
                            mp.release();
                            mp=null;
                            state=0;
                        }
                    } catch (Exception e){}
                    break;
            }
        }
    }
}
