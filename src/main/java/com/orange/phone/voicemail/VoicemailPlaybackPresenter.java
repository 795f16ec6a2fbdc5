/*
 * Process-wide voicemail player, shared with the layout and its listeners through getInstance. A
 * screen attaches with getInstance(activity, callback) and then setVoicemail. The presenter checks
 * the provider for audio on a background executor, then either prepares a MediaPlayer or
 * broadcasts a fetch request and waits on a content observer. onPrepared finishes preparation by
 * playing or pausing according to playRequested. Play, pause, seeking and speaker changes keep
 * audio focus, the proximity wake lock and the keep-screen-on flag in step with the route, and
 * release or reset detaches the screen.
 */
package com.orange.phone.voicemail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.VoicemailContract;
import android.provider.VoicemailContract.Voicemails;
import android.view.WindowManager;
import android.widget.Toast;

import com.orange.incallui.Call2;
import com.orange.incallui.InCallPresenter;
import com.orange.incallui.InCallStateListener;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.VoicemailHelper;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.AudioRouteListener;
import com.orange.phone.util.BluetoothHeadsetManager;
import com.orange.phone.util.TaskExecutor;
import com.orange.phone.util.TaskExecutors;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that provides data to the the {@link VoicemailPlaybackLayout}.
 */
public class VoicemailPlaybackPresenter implements AudioManager.OnAudioFocusChangeListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, InCallStateListener {

  static final String TAG = VoicemailPlaybackPresenter.class.getSimpleName();

  private static final String[] HAS_CONTENT_PROJECTION = {Voicemails.HAS_CONTENT};

  /**
   * Created lazily by getInstance(activity, callback); the no-argument getInstance returns null
   * until then.
   */
  private static VoicemailPlaybackPresenter instance;
  /**
   * Pool for position polling; play creates it on demand, and release shuts it down and clears it,
   * so the next play builds a new one.
   */
  private static ScheduledExecutorService executor;

  /**
   * Runs CheckForContentTask and CheckContentChangedTask off the main thread, tagged with a Tasks
   * value.
   */
  TaskExecutor taskRunner;

  /**
   * Set to the attached activity and cleared by release; many paths return early when it is null
   * because the presenter outlives the screen.
   */
  Context context;
  Uri uri;
  /**
   * The position in the media currently being played.
   */
  private int position;
  /**
   * Remembers that playback should start once preparation finishes; onPrepared reads it to choose
   * between play and pause.
   */
  private boolean playRequested;
  /**
   * Set only by onPrepared and cleared whenever the player is replaced, fails or is reset; pause
   * and getCurrentPosition do nothing useful while it is false.
   */
  private boolean prepared;
  /**
   * Set by pauseForInteraction when a seek drag interrupted playback, and consumed by seekTo to
   * resume playback.
   */
  private boolean resumeAfterPause;
  /**
   * The total duration of the media currently playing.
   */
  private final AtomicInteger duration = new AtomicInteger(0);
  private MediaPlayer mediaPlayer;
  PlaybackView view;
  private Activity activity;
  /**
   * Route restored after a play that was deferred by a call, and the route applied when no headset
   * is connected.
   */
  boolean savedSpeakerState = false;
  /**
   * Set when play is refused during a call or ringing; the next granted focus request then
   * restores savedSpeakerState.
   */
  private boolean startAfterFocus = false;
  private AudioManager audioManager;
  private BluetoothHeadsetManager headsetManager;
  private PowerManager.WakeLock wakeLock;
  private ContentResolver contentResolver;
  private VoicemailContentObserver contentObserver;

  PlaybackCallback callback;

  private AudioRouteListener headsetListener = new AudioRouteCallback(this);

  /**
   * Instances come only from getInstance(activity, callback). The proximity wake lock is created
   * only when the device supports it, so wakeLock may stay null, and the wake lock helpers then do
   * nothing.
   */
  private VoicemailPlaybackPresenter(Activity activity) {
    Context context = activity.getApplicationContext();
    taskRunner = TaskExecutors.getSerialExecutor();

    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
      wakeLock = pm.newWakeLock(
          PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
              | PowerManager.ON_AFTER_RELEASE, TAG);
    }
  }

  /**
   * Starts an asynchronous query to the provider to see if the voicemail at the given URI has any
   * content.
   */
  private void checkForContent() {
    taskRunner.execute(Tasks.CHECK_FOR_CONTENT, new CheckForContentTask(this));
  }

  private void releaseWakeLock() {
    if (wakeLock == null) {
      return;
    }

    if (wakeLock.isHeld()) {
      // RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until nothing is near the
      // proximity sensor.
      wakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
    }
  }

  private void acquireWakeLock() {
    if (wakeLock == null) {
      return;
    }

    // The lock is taken only while audio is actually playing without a wired headset; callers use
    // it instead of keep-screen-on when the speaker is off.
    if (!isWiredHeadsetOn() && prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }
  }

  public static synchronized VoicemailPlaybackPresenter getInstance() {
    return instance;
  }

  /**
   * Synchronized together with shutdownExecutor so that a release cannot interleave with lazy
   * creation of the two-thread pool.
   */
  private static synchronized ScheduledExecutorService getExecutor() {
    if (executor == null) {
      executor = Executors.newScheduledThreadPool(2);
    }
    return executor;
  }

  private boolean isWiredHeadsetOn() {
    return audioManager.isWiredHeadsetOn();
  }

  /**
   * Called once the provider reports content. It marks the voicemail read, discards any previous
   * player and starts an asynchronous prepare, after which onPrepared or onError continues the
   * flow.
   */
  final void prepareAndPlay() {
    if (context != null) {
      VoicemailHelper.markVoicemailRead(context, uri);
    }
    if (view == null) {
      return;
    }

    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    prepared = false;

    view.showReady();

    if (context == null) {
      return;
    }

    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.reset();
      mediaPlayer.setDataSource(context, uri);
      // Uses the voice-call stream, matching the volume control stream set in attachActivity.
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
      mediaPlayer.prepareAsync();
    } catch (RuntimeException | IOException e) {
      handleError(e);
    }
  }

  /**
   * Called when the provider has no audio yet, and expects view to be set. It cancels any earlier
   * observer, shows loading, starts a new observer with its five-second timeout, and broadcasts a
   * fetch request restricted to the source package when the URI names one.
   */
  final void fetchVoicemail() {
    if (contentObserver != null) {
      contentObserver.cancelTimeout();
    }
    view.showLoading();

    // start a observing a voicemail download
    contentObserver = new VoicemailContentObserver(this, new Handler(), uri);

    // Request that the source fetch this voicemail.
    if (context == null) {
      return;
    }
    Intent intent = new Intent(VoicemailContract.ACTION_FETCH_VOICEMAIL, uri);
    // check if source_package is present, in which case we restrict the scope of the intent
    String packageName = uri.getQueryParameter(VoicemailContract.PARAM_KEY_SOURCE_PACKAGE);
    if (packageName != null) {
      intent.setPackage(packageName);
    }
    try {
      // If the broadcast throws, the exception is caught and the observer's timeout later resets
      // the view.
      context.sendBroadcast(intent);
    } catch (RuntimeException e) {
    }
  }

  private static synchronized void shutdownExecutor() {
    if (executor != null) {
      executor.shutdown();
      // Clearing the field makes getExecutor create a new pool on the next play.
      executor = null;
    }
  }

  /**
   * State-aware method for starting playback.
   */
  public void play() {
    // Playback is refused during a call or while ringing, and the speaker route is flagged to be
    // restored on the next successful start.
    if (audioManager.getMode() == AudioManager.MODE_IN_CALL
        || audioManager.getMode() == AudioManager.MODE_RINGTONE) {
      Toast.makeText(context, context
            .getString(R.string.voicemails_no_interaction_during_call), Toast.LENGTH_SHORT).show();
      startAfterFocus = true;
      return;
    }

    if (view == null || context == null) {
      return;
    }

    // Before preparation, play only queues a content check and records the request; onPrepared
    // calls play again once the player is ready.
    if (!prepared) {
      checkForContent();
      playRequested = true;
      return;
    }

    playRequested = true;

    // Only attempt to start playback if we have loaded the media and have not yet requested
    // playback.
    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
      // Registered so that an incoming call pauses playback through onStateChange; onCompletion
      // and reset remove it.
      InCallPresenter.getInstance().addInCallStateListener(this);
      // Clamps the stored position into the media: for a 30000 ms voicemail, a stored 45000
      // becomes 30000 and -10 becomes 0.
      position = Math.max(0,  Math.min(position, duration.get()));
      mediaPlayer.seekTo(position);
      try {
        // Do not start if we could not capture audio focus.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          if (startAfterFocus) {
            startAfterFocus = false;
            setSpeakerphone(savedSpeakerState);
          }
          mediaPlayer.start();
        } else {
          // A refused focus request takes the same error path as a player failure and shows the
          // error state.
          throw new RejectedExecutionException("Could not capture audio focus.");
        }
      } catch (RejectedExecutionException e) {
        handleError(e);
      }
    } else if (mediaPlayer != null) {
      // Already playing: only the route is re-synced, forcing the speaker off when a Bluetooth or
      // wired headset is connected. headsetManager comes from attachActivity.
      if (headsetManager.isConnected() || headsetManager.isWiredConnected()) {
        view.setSpeakerphoneState(false);
      } else {
        view.setSpeakerphoneState(savedSpeakerState);
      }
    }
    // Runs for every accepted play after preparation, including the already-playing case, so the
    // layout restarts its poller.
    view.startProgressUpdates(duration.get(), getExecutor());
    Analytics.getInstance().trackEvent(context,
        CoreTag.Event.VOICEMAIL_READ_MESSAGE, SphereBundles.newBundle());
    BannerStatusManager.getInstance().checkBannerAsync(context);
    // With the speaker on the screen is kept on; otherwise the proximity wake lock lets the screen
    // turn off against the ear.
    if (isSpeakerphoneOn()) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      acquireWakeLock();
    }
  }

  void savePreviousSpeakerState() {
    // The layout has already switched the route, so this records the new state.
    savedSpeakerState = isSpeakerphoneOn();
    String message = "savePreviousSpeakerState() : " + savedSpeakerState;
  }

  /**
   * Implements {@link AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)}.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    if (playRequested && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
      // Only pause playback on a permanent loss of focus, not on a transient loss.
      pause();
    }
  }

  /**
   * Implements {@link MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)}.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    // pause stores the end position first, so it is overwritten with 0 and the player is rewound,
    // making the next play start from the beginning.
    pause();
    InCallPresenter.getInstance().removeInCallStateListener(this);
    // Ensure that the text is properly set to 0.
    position = 0;
    if (view != null) {
      view.updateProgress(0, duration.get());
      mediaPlayer.seekTo(0);
    }
  }

  /**
   * Implements {@link MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)}.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    handleError(new IllegalStateException("MediaPlayer error listener invoked: " + extra));
    // Returning true tells MediaPlayer the error was handled, so it does not go on to call
    // onCompletion.
    return true;
  }

  /**
   * Implements {@link MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)}.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    // setVoicemail also calls this directly to refresh a new view for the same URI; if the player
    // is already playing, play then takes its already-playing branch.
    if (view == null) {
      return;
    }

    prepared = true;

    duration.set(mediaPlayer.getDuration());
    position = mediaPlayer.getCurrentPosition();

    view.enableControls();
    view.updateProgress(position, duration.get());

    mediaPlayer.seekTo(position);
    if (playRequested) {
      play();
    } else {
      pause();
    }
  }

  public boolean isPlayRequested() {
    return playRequested;
  }

  boolean isSpeakerphoneOn() {
    return audioManager.isSpeakerphoneOn();
  }

  public void release() {
    // Detaches the screen: turns the speaker off, stops view updates and drops the activity,
    // callback, headset manager, context and observer. The headset manager is released before
    // context is cleared because it needs the application context, and the instance and its media
    // player are kept.
    setSpeakerphone(false);
    if (view != null) {
      view.stopPlayback();
    }
    activity = null;
    callback = null;
    if (headsetManager != null) {
      headsetManager.release(context.getApplicationContext());
      headsetManager = null;
    }
    context = null;
    contentResolver = null;
    shutdownExecutor();
    if (contentObserver != null) {
      contentObserver.cancelTimeout();
      contentObserver = null;
    }
  }

  /**
   * State-aware method to pause playback.
   */
  public void pause() {
    // Handle cases where playback hasn't started yet.
    if (!prepared) {
      // Before preparation this returns at once, so a pending play request survives. Otherwise it
      // clears the request, stores the current position for the next play, stops UI updates,
      // abandons audio focus and lets go of the screen flag and wake lock.
      return;
    }

    playRequested = false;

    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();

    }
    position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    if (view != null) {
      view.stopPlayback();
    }
    audioManager.abandonAudioFocus(this);
    // Allow the system to take over wake locks.
    if (activity != null) {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    releaseWakeLock();
  }

  /**
   * Pause playback for transient UI interaction such as dragging the progress bar. Playback
   * resumes when the drag ends if it was playing before.
   */
  void pauseForInteraction() {
    if (mediaPlayer != null) {
      // Must be read before pause, which stops the player.
      resumeAfterPause = mediaPlayer.isPlaying();
    }
    pause();
  }

  /**
   * Unregisters the download observer but leaves its timeout pending; when that timeout fires, it
   * finds the flag already claimed and does nothing.
   */
  public void stopObserving() {
    if (contentObserver != null) {
      contentObserver.unregisterObserver();
    }
  }

  /**
   * Full teardown: clears speaker state, releases the player, stops listening for calls and zeroes
   * all playback state before release detaches the screen.
   */
  public void reset() {
    savedSpeakerState = false;
    audioManager.setSpeakerphoneOn(false);
    // Clear the media player.
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    InCallPresenter.getInstance().removeInCallStateListener(this);
    releaseWakeLock();
    // Set the playback state to the pause screen.
    prepared = false;
    playRequested = false;
    position = 0;
    duration.set(0);
    if (view != null) {
      view.stopPlayback();
    }
    release();
  }

  /**
   * Implements {@link InCallStateListener#onStateChange}.
   */
  @Override
  public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call2 call) {
    // Only an incoming call pauses playback; other call state changes leave it alone.
    if (newState == InCallPresenter.InCallState.INCOMING) {
      pause();
    }
  }

  /**
   * Creates the shared instance on first use, then rebinds it to the given activity and callback
   * on every call, so the latest screen owns it.
   */
  public static synchronized VoicemailPlaybackPresenter getInstance(Activity activity,
      PlaybackCallback playbackCallback) {
    if (instance == null) {
      instance = new VoicemailPlaybackPresenter(activity);
    }
    instance.attachActivity(activity);
    instance.setCallback(playbackCallback);
    return instance;
  }

  private void attachActivity(Activity activity) {
    this.activity = activity;
    context = activity;
    contentResolver = activity.getContentResolver();
    this.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    headsetManager = new BluetoothHeadsetManager(context.getApplicationContext());
    headsetManager.setListener(headsetListener);
    // Without a live player, leftover prepared and play-request flags from an earlier session
    // cannot trigger playback.
    if (mediaPlayer == null) {
      prepared = false;
      playRequested = false;
    }
  }

  private void setCallback(PlaybackCallback playbackCallback) {
    callback = playbackCallback;
  }

  /**
   * A new URI, or having no player yet, restarts loading: position is zeroed only when the URI
   * changed, duration is cleared and a content check is queued. The same URI with an existing
   * player only re-syncs the new view. playAfterLoad can set the play request but never clears an
   * earlier one.
   */
  public void setVoicemail(PlaybackView view,
      Uri uri, boolean playAfterLoad) {
    this.view = view;
    if (mediaPlayer == null || !uri.equals(this.uri)) {

      if (!uri.equals(this.uri)) {
        // When we are loading a new voicemail then we need to reset the position since it
        // corresponds to the previous voicemail.
        position = 0;
      }

      this.uri = uri;
      duration.set(0);

      if (playAfterLoad) {
        playRequested = playAfterLoad;
      }
      checkForContent();
    } else {
      // If the user built a view with the same URI as before refresh the view to match presenter.
      onPrepared(mediaPlayer);
      this.view.setSpeakerphoneState(isSpeakerphoneOn());
    }
  }

  /**
   * Queries the provider to see if the given voicemail URI has any content. This
   * should not be called from the UI thread.
   *
   * @return {@code true} if the voicemail has content, {@code false} otherwise.
   */
  boolean hasContent(Uri uri) {
    // Reads HAS_CONTENT from the first row. A null URI or context, an empty result or any query
    // exception counts as no content, which leads CheckForContentTask to request a fetch.
    if (uri == null || context == null) {
      return false;
    }
    try (Cursor cursor = contentResolver.query(uri, HAS_CONTENT_PROJECTION,
        null, null, null)) {
      while (cursor != null && cursor.moveToNext()) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(Voicemails.HAS_CONTENT)) == 1;
      }
    } catch (RuntimeException e) {
      return false;
    }
    return false;
  }

  /**
   * If there is an error, pause playback remove and invalidate the media player, and disable
   * all the buttons.
   */
  private void handleError(Exception e) {
    String message = "handleError() : Could not play voicemail " + e;
    // The player is released only if it had finished preparing; afterwards the play request and
    // position are cleared so the next play starts over.
    if (prepared) {
      mediaPlayer.release();
      mediaPlayer = null;
      prepared = false;
    }

    if (view != null) {
      view.showError();
    }
    position = 0;
    playRequested = false;
  }

  void seekTo(int mSeekPosition) {
    // Only stores the target, since play performs the seek. Play runs here right away if a drag
    // interrupted playback, and otherwise at the next play.
    position = mSeekPosition;
    if (resumeAfterPause) {
      resumeAfterPause = false;
      play();
    }
  }

  void setSpeakerphone(boolean isOn) {
    String message = "setSpeakerphoneOn(" + isOn + ")";
    // Speaker on drops the proximity wake lock and, while playing, keeps the screen on. Speaker
    // off does the reverse, and acquireWakeLock takes the lock only if audio is playing and no
    // wired headset is in.
    if (isOn) {
      releaseWakeLock();
      if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
        if (activity != null) {
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      }
    } else {
      acquireWakeLock();
      if (activity != null) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
    audioManager.setSpeakerphoneOn(isOn);
  }

  int getCurrentPosition() {
    // Polled by the position updater; it returns 0 until preparation completes, so the bar stays
    // at the start while loading.
    if (!prepared || mediaPlayer == null) {
      return 0;
    }
    return mediaPlayer.getCurrentPosition();
  }

  /**
   * Labels passed with each background task to taskRunner.
   */
  public enum Tasks {
    CHECK_FOR_CONTENT,
    CHECK_CONTENT_AFTER_CHANGE
  }
}
