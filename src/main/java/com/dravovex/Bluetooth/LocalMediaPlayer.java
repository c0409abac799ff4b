/*
 * Drives an Android MediaPlayer for a UPnP renderer. Control calls from PlayerManager enter
 * through the upper-case methods. Track loads run one at a time on a single-thread executor: each
 * one turns an ID into a URL, from the local music database or a ShoutCast loader depending on
 * UPNPPlayerServer.SERVER_TYPE, then resets, prepares and starts the player. The inner PlayerState
 * holds transport state, enabled actions, repeat and shuffle mode, volume and the current track,
 * and reports changes as broadcast Intents through the shared sendBRO. A daemon Timer, started by
 * wakeup and cancelled by sleep or CLOSE, pushes progress and track info each second while
 * playback is marked active.
 */
package com.dravovex.Bluetooth;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dravovex.KEF_Remote.DataBase.MusicListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.PlayerManager;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.support.model.TransportState;

/**
 * Create it with a Context and call setShoutCastLoader before any Internet Radio load. Call CLOSE
 * when done; after that the player is released and the executor takes no new work.
 */
public class LocalMediaPlayer implements PlayerManager.PlayerManagerInf {

    private final String TAG = LocalMediaPlayer.class.getSimpleName();
    private Context myCon;
    public MediaPlayer player;
    public String data;
    private boolean isPrepareFin = false;
    private PlayerState playerState;
    private ShoutCastLoader shoutCastLoader;
    /**
     * A new daemon Timer replaces this one on each StartUpdateProgressTimer, because a cancelled
     * Timer cannot take new tasks. It is null after CloseUpdateProgressTimer.
     */
    private Timer updateProgressTimer = new Timer(true);
    private final long updateProgressRate = 1000;// record progress time : ms
    /**
     * Gate for the progress task. play() sets it once start has run; a new track request and
     * onCompletion clear it.
     */
    private boolean enableTimer = false;
    /**
     * Stream index saved by loadVolume. setSystemStreamVolume writes it back only when
     * needResetSystemVolume is set.
     */
    private int systemStreamVolume = 0;
    private boolean needResetSystemVolume = false;
    /**
     * Has one worker thread, so track loads queue and run in the order they were submitted, off
     * the caller's thread.
     */
    private ExecutorService localMediaPlayerPool = Executors.newSingleThreadExecutor();
    /**
     * Decides what onCompletion asks for: the next track when true, the same track again when
     * false. play() sets it from SERVER_TYPE.
     */
    private boolean autoNextTrack = false;
    /**
     * Lets CLOSE run its teardown at most once.
     */
    private boolean isExiting = false;
    private NowPlayingListInfo nowPlayingListInfo;
    /**
     * Starts true, so the first wakeup starts the progress timer.
     */
    private boolean isSleep = true;

    private AudioManager mAudioManager;

    private TimerTask updateProgressTask;

    /**
     * Puts the player on the music stream at full player gain, so the system stream volume sets
     * loudness. All callbacks are hooked before any data source is set.
     */
    public LocalMediaPlayer(Context con) {
        this.myCon = con;
        player = new MediaPlayer();
        mAudioManager = (AudioManager) myCon.getSystemService(Context.AUDIO_SERVICE);
        playerState = new PlayerState(player);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setVolume(1.0f, 1.0f);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener next, so an error
                // ends in the same next-or-replay broadcast as a finished track.
                mLog.e(TAG, "player OnErrorListener what " + getErrorCode(what) + " extra " + getErrorExtraCode(extra));
                return false;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer arg0, int what, int extra) {
                mLog.d(TAG, "player OnInfoListener what " + getInfoCode(what) + " extra " + extra);
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLog.i(TAG, "player onPrepared fin !!");
                isPrepareFin = true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
                mLog.i(TAG, "player onBufferingUpdate " + arg1 + "%");
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mLog.i(TAG, "player seek fin !!");
                // seek() left the state TRANSITIONING with every action disabled; restarting here
                // restores PLAYING and the action flags.
                start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                mLog.i(TAG, "player onCompletion fin !!");
                // Stops progress reports for the finished track; play() turns them back on when
                // the next source starts.
                enableTimer = false;
                if (autoNextTrack)
                    sendBRO("BRO_PLAY_MUSIC_NEXT", null);
                else
                    sendBRO("BRO_PLAY_MUSIC_PLAY", null);
            }
        });
        nowPlayingListInfo = new NowPlayingListInfo();
    }

    /**
     * Cancels any running timer first, so only one progress task exists. The first tick comes one
     * period after scheduling, then one every period.
     */
    private void StartUpdateProgressTimer() {
        CloseUpdateProgressTimer();
        updateProgressTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks keep firing while paused or between tracks; only this flag decides whether
                // anything is sent.
                if (enableTimer) {
                    playerState.setPlayProcess();
                    playerState.sendTrackInfo();
                }
            }
        };
        updateProgressTimer = new Timer(true);
        updateProgressTimer.schedule(updateProgressTask, updateProgressRate, updateProgressRate);
    }

    private void CloseUpdateProgressTimer() {
        if (updateProgressTimer != null) {
            updateProgressTimer.cancel();
            updateProgressTimer = null;
        }
    }

    /**
     * Reads the music stream index as a percentage of the stream maximum, using integer division
     * and capped at 20. For example, index 6 of 15 gives 6*100/15 = 40, which is capped to 20. It
     * also saves the raw index and asks for a later restore unless the stream is already at its
     * maximum.
     */
    private int loadVolume() {
        AudioManager am = mAudioManager;
        int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int truevol = vol * 100 / maxVolume;
        systemStreamVolume = vol;
        if (truevol > 20)
            truevol = 20;
        player.setVolume(1.0f, 1.0f);
        int _nowSystemVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (_nowSystemVolume == maxVolume)
            needResetSystemVolume = false;
        else
            needResetSystemVolume = true;
        mLog.i(TAG, "getVolume " + vol + "max: " + maxVolume + " trueVol :" + truevol + "% current palyer vol :"
                + (100) + " nowSystemVolume : " + _nowSystemVolume + " needResetSystemVolume " + needResetSystemVolume);
        playerState.setVolume(truevol);
        return truevol;
    }

    private void setSystemStreamVolume() {
        if (needResetSystemVolume) {
            AudioManager am = (AudioManager) myCon.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, systemStreamVolume, 0);
        }
    }

    /**
     * Ignores a null thread. The Thread object serves only as a Runnable: the executor's worker
     * calls its run method, and no extra thread is started.
     */
    private void addPool(Thread thread) {
        if (thread != null) {
            mLog.wtf(TAG, "addPool " + thread.getName() + " Priority " + thread.getPriority());
            localMediaPlayerPool.execute(thread);
        }
    }

    /**
     * Builds the load task for ID. If the player is paused on that same track it resumes, keeping
     * the position. In any other case, including a null ID, it loads through setMusicById.
     */
    private Thread creatSetMusicByIdThread(final String ID) {
        return new Thread(new Runnable() {

            @Override
            public void run() {
                if (playerState.getState().equals(TransportState.PAUSED_PLAYBACK) && playerState.getCurTrack() != null
                        && ID != null && playerState.getCurTrack().getID().equals(ID))
                    play();
                else
                    playerState.setMusicById(ID);
            }
        });
    }

    @Override
    public void NEXT(String CurrentTrackUri) {
        PLAY_CUR_SONG(CurrentTrackUri);
    }

    @Override
    public void BACK(String CurrentTrackUri) {
        PLAY_CUR_SONG(CurrentTrackUri);
    }

    @Override
    public void PLAY_CUR_SONG(String ID) {
        // A null ID means nothing to play, so it stops instead of queueing a load.
        if (ID == null) {
            STOP();
            return;
        }
        // Wakes progress reporting. It holds off progress ticks and auto-advance until the new
        // track actually starts in play().
        wakeup();
        autoNextTrack = false;
        enableTimer = false;
        addPool(creatSetMusicByIdThread(ID));
    }

    @Override
    public void PLAY() {
        play();
    }

    @Override
    public void PAUSE() {
        pause();
    }

    @Override
    public void STOP() {
        stop();
    }

    public void SET_VOLUME(int DesiredVolume) {
        // DesiredVolume is written directly as the system stream index.
        playerState.setVolume(DesiredVolume);
    }

    @Override
    public void MUTE() {
        if (playerState.isMute()) {
            playerState.setMute(false);
        } else {
            playerState.setMute(true);
        }
    }

    @Override
    public void GET_VOLUME() {
        // The value read here reaches listeners only through the volume broadcast that getVolume
        // sends.
        playerState.getVolume();
    }

    @Override
    public void SEEK(int progress) {
        seek(progress);
    }

    @Override
    public void REPEAT() {
        playerState.setRepeat();
    }

    @Override
    public void SHUFFLE() {
        playerState.setModeShuffle();
    }

    @Override
    public int GET_REPEAT() {
        return playerState.getRepeatMode();
    }

    @Override
    public boolean GET_SHUFFLE() {
        return playerState.isModeShuffle();
    }

    @Override
    public void GET_PLAY_MODE() {
        playerState.sendPlayMode();
    }

    @Override
    public void SEND_ENABLE_ACTION() {
        playerState.sendBroPlayerEnableAction();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /**
     * Runs on the pool thread. reset drops the old source and NO_MEDIA_PRESENT is reported with
     * every action disabled. The new source is then set and marked TRANSITIONING while the
     * synchronous prepare blocks, and finally play starts it.
     */
    private void setData(String aData) {
        data = aData;
        try {
            player.reset();
            playerState.setState(TransportState.NO_MEDIA_PRESENT);
            playerState.setState(false, false, false, false);
            player.setDataSource(data);
            player.setVolume(1.0f, 1.0f);
            playerState.setState(TransportState.TRANSITIONING);
            mLog.i(TAG, "setData " + data);
            prepare();
            play();
        } catch (Exception e) {
            mLog.e(TAG, "setData Exception " + e.toString());
            data = null;
            playerState.setState(TransportState.NO_MEDIA_PRESENT);
            playerState.setIsBusy(false);
        }
    }

    /**
     * Starts only when a source is loaded and not already playing. After start it picks
     * auto-advance by server type, so a radio stream that ends asks to play again rather than
     * skip, and then it enables progress ticks.
     */
    private void play() {
        playerState.setIsBusy(true);
        try {

            if (data == null || data.length() == 0 || player.isPlaying()) {
                mLog.i(TAG, "play return !!!!!!!! ");
                return;
            }
            start();
            mLog.i(TAG, "play");
            playerState.setIsBusy(false);
            if (UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")) {
                autoNextTrack = true;
            } else if (UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")) {
                autoNextTrack = false;
            } else {
                autoNextTrack = true;
            }
            enableTimer = true;
        } catch (Exception e) {
            mLog.e(TAG, "play Exception " + e.toString());
        }
    }

    /**
     * prepare is synchronous and returns only when the source can start, so the pool thread waits
     * on network streams. Afterwards stop and play are reported enabled, and pause and seek
     * disabled.
     */
    private void prepare() throws java.lang.IllegalStateException, java.io.IOException {
        if (player != null) {
            player.prepare();
            isPrepareFin = false;
        }
        playerState.setState(true, true, false, false);
    }

    /**
     * Audio focus is abandoned and the player stopped only if it is playing. The STOPPED state,
     * play-only action flags and the finish broadcast go out in every case.
     */
    private void stop() {
        playerState.setIsBusy(true);
        if (player.isPlaying()) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
            player.stop();
        }
        mLog.i(TAG, "stop");
        playerState.setState(false, true, false, false);
        playerState.setState(TransportState.STOPPED);
        playerState.setIsBusy(false);
        sendBRO("BRO_STOP_MUSIC_FIN", null);
    }

    /**
     * Leaves stop and play enabled and pause and seek disabled. It sets PAUSED_PLAYBACK, which
     * lets a later request for the same ID resume instead of reloading.
     */
    private void pause() {
        playerState.setIsBusy(true);
        player.pause();
        mLog.i(TAG, "pause");
        playerState.setState(true, true, false, false);
        playerState.setState(TransportState.PAUSED_PLAYBACK);
        playerState.setIsBusy(false);
    }

    /**
     * Requests lasting audio focus on the music stream before starting, so the focus listener can
     * pause on a full loss. Media server playback enables stop, pause and seek; radio enables stop
     * and pause only.
     */
    private void start() {
        playerState.setIsBusy(true);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        mLog.i(TAG, "start");
        if (UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")) {
            playerState.setState(true, false, true, true);
            playerState.setState(TransportState.PLAYING);
        } else if (UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")) {
            playerState.setState(true, false, true, false);
            playerState.setState(TransportState.PLAYING);
        } else
            return;
        playerState.setIsBusy(false);
    }

    /**
     * progressPer is a percentage of the duration in milliseconds. For example, 25 on a 240000 ms
     * track seeks to 240000*25/100 = 60000 ms. Playback resumes from onSeekComplete, not here.
     */
    private void seek(int progressPer) {
        playerState.setState(false, false, false, false);
        playerState.setState(TransportState.TRANSITIONING);
        int seekTime = player.getDuration() * progressPer / 100;
        player.seekTo(seekTime);
        mLog.i(TAG, "seek");
    }

    @Override
    public void CLOSE() {
        mLog.wtf(TAG, TAG + " exit start!!");
        if (isExiting) {
            return;
        }
        isExiting = true;
        if (player.isPlaying()) {
            // Muting sets the system stream to 0 during the stop; unmuting writes back the index
            // that setMute saved.
            playerState.setMute(true);
            stop();
            playerState.setMute(false);
        }
        player.release();
        CloseUpdateProgressTimer();
        localMediaPlayerPool.shutdown();
        mLog.wtf(TAG, TAG + " exit fin!!");
    }

    /**
     * Returns at once if already asleep. A playing track is stopped, reset and forgotten, and no
     * media is reported. The progress timer is cancelled in every case.
     */
    public void sleep() {
        mLog.wtf(TAG, TAG + " sleep " + isSleep);
        if (isSleep) {
            return;
        }
        isSleep = true;
        if (player.isPlaying()) {
            player.stop();
            player.reset();
            data = null;
            playerState.setState(false, false, false, false);
            playerState.setState(TransportState.NO_MEDIA_PRESENT);
        }
        CloseUpdateProgressTimer();
    }

    /**
     * Only the first call after construction or sleep starts the timer; later calls return without
     * doing anything.
     */
    public void wakeup() {
        mLog.wtf(TAG, TAG + " wakeup " + isSleep);
        if (!isSleep) {
            return;
        }
        isSleep = false;
        StartUpdateProgressTimer();
    }

    /**
     * Every broadcast goes out here. A null intent is replaced by an empty one, so only the action
     * is sent.
     */
    private void sendBRO(String action, Intent intent) {
        if (intent == null)
            intent = new Intent();
        intent.setAction(action);
        myCon.sendBroadcast(intent);
    }

    /**
     * Holds what the player reports to controllers. Action flags and volume changes are broadcast
     * as soon as they are set. The TransportState is only stored, and it goes out inside the track
     * info broadcast.
     */
    public class PlayerState {

        private MediaPlayer mp;
        /**
         * Formats millisecond values as minutes and seconds. UTC keeps the local zone offset out,
         * so 90000 ms shows 01:30.
         */
        private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

        public final static int REPEAT_OFF = 0;
        public final static int REPEAT_ON = 1;
        public final static int REPEAT_ONE = 2;
        /**
         * Starts at REPEAT_ON; setRepeat moves it through the cycle.
         */
        private int RepeatMode = REPEAT_ON;// 0 1 2
        private boolean modeShuffle = false;

        /**
         * setPlayProcess fills these with millisecond values taken from the player.
         */
        private long curTrackRemainingSeconds = 0;
        private long curTrackDurationSeconds = 0;

        private int curPlayProcess;// int : % ; total : 100%
        private String curTrackDuration = "";
        private String playTime = "";

        private boolean enableActionPlay = false;
        private boolean enableActionStop = false;
        private boolean enableActionPause = false;
        private boolean enableActionSeek = false;

        private boolean enableActionNext = false;
        private boolean enableActionPrevious = false;
        private boolean enableActionRecord = false;

        private LocalMusicTrack curTrack;// from the music database or shout cast
        private String curUri = null;
        private String curMetadata = null;

        private boolean mute = false;

        private int curVolume = 0;
        private int tempVolume = 0;

        /**
         * Starts true. The control methods set it around each operation, and every progress
         * broadcast carries it.
         */
        private boolean isBusy = true;

        private TransportState PlayerState = TransportState.NO_MEDIA_PRESENT;

        public PlayerState(MediaPlayer aMp) {
            this.mp = aMp;
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            RepeatMode = REPEAT_ON;
            modeShuffle = false;
        }

        public void setIsBusy(boolean isBusy) {
            this.isBusy = isBusy;
        }

        /**
         * Turns shuffle on or off, except that repeat-one always forces it off. The result is
         * broadcast either way.
         */
        public void setModeShuffle() {
            if (RepeatMode == REPEAT_ONE) {
                disableModeShuffle();
            }
            else {
                if (isModeShuffle())
                    disableModeShuffle();
                else
                    enableModeShuffle();
            }

            sendPlayMode();
        }

        public void enableModeShuffle() {
            modeShuffle = true;

        }

        public void disableModeShuffle() {
            modeShuffle = false;
        }

        /**
         * One action cycles four settings: OFF, then ON without shuffle, then ON with shuffle,
         * then ONE, then back to OFF. Every step except the move to ON with shuffle clears
         * shuffle, and each step is broadcast.
         */
        public void setRepeat() {
            if (RepeatMode == REPEAT_OFF) {
                RepeatMode = REPEAT_ON;
                disableModeShuffle();
            } else if (RepeatMode == REPEAT_ON && modeShuffle == false) {
                RepeatMode = REPEAT_ON;
                enableModeShuffle();
            } else if (RepeatMode == REPEAT_ON && modeShuffle == true) {
                RepeatMode = REPEAT_ONE;
                disableModeShuffle();
            } else if (RepeatMode == REPEAT_ONE) {
                RepeatMode = REPEAT_OFF;
                disableModeShuffle();
            }
            sendPlayMode();
        }

        /**
         * Sets the mode directly, without touching shuffle or broadcasting.
         */
        public void setRepeatMode(int aRepeatMode) {
            RepeatMode = aRepeatMode;
        }

        public int getRepeatMode() {
            return RepeatMode;
        }

        public boolean isModeShuffle() {
            return modeShuffle;
        }

        /**
         * Samples position and duration in ms and gets the percentage by integer division. For
         * example, at 90000 of 180000 it sends 50, with times 01:30 and 03:00. A zero duration
         * gives 0 instead of dividing by zero.
         */
        public void setPlayProcess() {
            if (mp == null)
                return;
            int mcp = mp.getCurrentPosition();
            int duration = mp.getDuration();
            mLog.wtf(TAG, "setPlayProcess duration " + duration + " curpos " + mcp);
            curTrackRemainingSeconds = duration - mcp;
            curTrackDurationSeconds = duration;
            curTrackDuration = formatter.format(duration);
            playTime = formatter.format(mcp);
            if (duration == 0)
                curPlayProcess = 0;
            else
                curPlayProcess = mcp * 100 / duration;
            sendBufferUpdate();
        }

        /**
         * Sets the four action flags together and broadcasts them immediately.
         */
        public void setState(boolean isCanStop, boolean isCanPlay, boolean isCanPause, boolean isCanSeek) {
            this.enableActionStop = isCanStop;
            this.enableActionPlay = isCanPlay;
            this.enableActionPause = isCanPause;
            this.enableActionSeek = isCanSeek;
            sendBroPlayerEnableAction();
        }

        public boolean isActionStopEnable() {
            return enableActionStop;
        }

        public boolean isActionPlayEnable() {
            return enableActionPlay;
        }

        public boolean isActionPauseEnable() {
            return enableActionPause;
        }

        public boolean isActionSeekEnable() {
            return enableActionSeek;
        }

        public LocalMusicTrack getCurTrack() {
            return curTrack;
        }

        /**
         * Looks up ID through the loader for the current server type; any other type does nothing.
         * A track with no playable value leaves the player untouched. Otherwise the player loads
         * and starts, then curUri is updated and track info is sent.
         */
        public void setMusicById(String ID) {
            if (UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")) {
                curTrack = loadMusicTrack(ID);
            } else if (UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")) {
                curTrack = loadShoutCastTrack(ID);
            } else return;
            if (curTrack == null || curTrack.getValue() == null || curTrack.getValue().length() == 0) {
                mLog.i(TAG, "setMusicById null !!!!!!");
                return;
            }
            setData(curTrack.getValue());
            curUri = curTrack.getValue();
            sendTrackInfo();
        }

        /**
         * Opens a new database helper for each lookup and closes it before returning.
         */
        private LocalMusicTrack loadMusicTrack(String ID) {
            MusicListDBHelper mdb = new MusicListDBHelper(myCon, null);
            LocalMusicTrack curTrack = mdb.getMusicDisplayInfo(null, ID);
            mdb.close();
            return curTrack;
        }

        /**
         * Requires setShoutCastLoader to have been called first.
         */
        private LocalMusicTrack loadShoutCastTrack(String ID) {
            return shoutCastLoader.getStationPls(ID);
        }

        /**
         * Reads the system music stream index, stores it and broadcasts it.
         */
        public int getVolume() {
            AudioManager am = (AudioManager) myCon.getSystemService(Context.AUDIO_SERVICE);
            curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            sendBroPlayerVolume();
            return curVolume;
        }

        /**
         * volume is a stream index. It is written to the system stream with no UI flags, then
         * broadcast.
         */
        public void setVolume(int volume) {
            this.curVolume = volume;
            AudioManager am = (AudioManager) myCon.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            sendBroPlayerVolume();
        }

        /**
         * Muting saves the current index in tempVolume and sets 0; unmuting writes tempVolume
         * back, for example 7 to 0 and back to 7. The mute flag changes only after the volume
         * broadcast, so that broadcast still carries the old flag.
         */
        public void setMute(boolean isMute) {
            if (isMute) {
                tempVolume = getVolume();
                setVolume(0);
            } else
                setVolume(tempVolume);
            mute = isMute;
        }

        public boolean isMute() {
            return mute;
        }

        /**
         * Only stores the state; sendTrackInfo reports it later.
         */
        public void setState(TransportState PlayerState) {
            this.PlayerState = PlayerState;
        }

        public TransportState getState() {
            return PlayerState;
        }

        private void sendBufferUpdate() {
            Intent intent = new Intent();
            intent.putExtra("curTrackRemainingSeconds", curTrackRemainingSeconds);
            intent.putExtra("curTrackDurationSeconds", curTrackDurationSeconds);
            intent.putExtra("curPlayProcess", curPlayProcess);
            intent.putExtra("curTrackDuration", curTrackDuration);
            intent.putExtra("playTime", playTime);
            intent.putExtra("isBusy", isBusy);
            sendBRO("BRO_SEND_CUR_PROCESS_INFO", intent);
        }

        /**
         * Sends nothing until a track is loaded. The state goes out as the TransportState's string
         * value, and the control extras are fixed values.
         */
        public void sendTrackInfo() {
            if (curTrack == null)
                return;
            Intent intent = new Intent();
            intent.putExtra("isUseAble", true);
            intent.putExtra("curUri", curUri);
            intent.putExtra("hasBeencontrol", false);
            intent.putExtra("controlBy", "");
            intent.putExtra("controlTrackAlbumArt", curTrack.getAlbumArtUri());
            intent.putExtra("controlTrackTittle", curTrack.getTitle());
            intent.putExtra("controlTrackAlbum", curTrack.getAlbum());
            intent.putExtra("controlTrackCreater", curTrack.getCreator());
            intent.putExtra("isActionPauseEnable", isActionPauseEnable());
            intent.putExtra("isActionPlayEnable", isActionPlayEnable());
            intent.putExtra("isActionSeekEnable", isActionSeekEnable());
            intent.putExtra("isActionStopEnable", isActionStopEnable());
            intent.putExtra("PlayerState", getState().getValue());
            sendBRO("BRO_SEND_CUR_TRACK_INFO", intent);
        }

        public void sendBroPlayerEnableAction() {
            Intent intent = new Intent();
            intent.putExtra("isActionPauseEnable", isActionPauseEnable());
            intent.putExtra("isActionPlayEnable", isActionPlayEnable());
            intent.putExtra("isActionSeekEnable", isActionSeekEnable());
            intent.putExtra("isActionStopEnable", isActionStopEnable());
            sendBRO("BRO_PLAYER_ENABLE_ACTION", intent);
        }

        public void sendBroPlayerVolume() {
            Intent intent = new Intent();
            intent.putExtra("curVolume", curVolume);
            intent.putExtra("mute", mute);
            sendBRO("BRO_SEND_PLAYER_VOLUME", intent);
        }

        public void sendPlayMode() {
            Intent intent = new Intent();
            intent.putExtra("isModeShuffle", isModeShuffle());
            intent.putExtra("RepeatMode", getRepeatMode());
            sendBRO("BRO_SEND_PLAY_MODE", intent);
        }
    }

    public void setShoutCastLoader(ShoutCastLoader shoutCastLoader) {
        this.shoutCastLoader = shoutCastLoader;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * Only a lasting focus loss pauses. Transient loss and ducking are only logged, so playback
     * continues through them.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                mLog.w(TAG, "AUDIOFOCUS_LOSS_TRANSIENT ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 当其他应用申请的焦点为不可知时长时，会释放焦点并会回调onAudioFocusChange()
                // 完全失去AudioFocus
                mLog.w(TAG, "AUDIOFOCUS_LOSS ");
                if (player != null && player.isPlaying()) {
                    // Any failure while pausing is ignored, so the callback never throws.
                    try {
                        PAUSE();
                    } catch (Exception e) {

                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // 暂时失去AudioFocus，但是可以继续播放，不过要在降低音量至很低的音量状态下（duck），保持播放效果
                mLog.w(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 当其他应用申请焦点之后又释放焦点会触发此回调
                mLog.w(TAG, "AUDIOFOCUS_GAIN ");
                return;
            }
        }
    };

    /**
     * Builds a log label from the number, a colon and the constant's name. For example,
     * MEDIA_INFO_BUFFERING_START gives "701 : MEDIA_INFO_BUFFERING_START". Codes not listed get
     * only the number and colon.
     */
    private String getInfoCode(int what) {
        String s = what + " : ";
        switch (what) {
        case MediaPlayer.MEDIA_INFO_UNKNOWN:
            s += "MEDIA_INFO_UNKNOWN";
            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            s += "MEDIA_INFO_VIDEO_TRACK_LAGGING";
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            s += "MEDIA_INFO_BUFFERING_START";
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            s += "MEDIA_INFO_BUFFERING_END";
            break;
        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            s += "MEDIA_INFO_BAD_INTERLEAVING";
            break;
        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            s += "MEDIA_INFO_NOT_SEEKABLE";
            break;
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            s += "MEDIA_INFO_METADATA_UPDATE";
            break;
        case 803:
            s += "MEDIA_INFO_EXTERNAL_METADATA_UPDATE";
            break;
        case 900:
            s += "MEDIA_INFO_TIMED_TEXT_ERROR";
            break;
        case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
            s += "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
            break;
        case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
            s += "MEDIA_INFO_SUBTITLE_TIMED_OUT";
            break;
        default:
            break;
        }
        return s;
    }

    /**
     * Same label format for the main error code; unlisted codes keep only the number.
     */
    private String getErrorCode(int what) {
        String s = what + " : ";
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            s += "MEDIA_ERROR_SERVER_DIED";
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            s += "MEDIA_ERROR_UNKNOWN";
            break;

        default:
            break;
        }
        return s;
    }

    /**
     * Same label format for the error's extra code; unlisted values keep only the number.
     */
    private String getErrorExtraCode(int extra) {
        String s = extra + " : ";
        switch (extra) {
        case MediaPlayer.MEDIA_ERROR_IO:
            s += "MEDIA_ERROR_IO";
            break;
        case MediaPlayer.MEDIA_ERROR_MALFORMED:
            s += "MEDIA_ERROR_MALFORMED";
            break;
        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            s += "MEDIA_ERROR_UNSUPPORTED";
            break;
        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            s += "MEDIA_ERROR_TIMED_OUT";
            break;
        default:
            break;
        }
        return s;
    }


	@Override
	public NowPlayingListInfo getNowPlayingListInfo() {
		return nowPlayingListInfo;
	}

	@Override
	public void loadNowPlayingListInfo(NowPlayingListInfo nowPlayingListInfo) {
		this.nowPlayingListInfo = nowPlayingListInfo;
	}

}
