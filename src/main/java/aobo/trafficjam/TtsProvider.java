/*
 * Wraps Android's TextToSpeech in a single shared object that speaks Japanese text and reports
 * when speech starts and ends to one listener. Every `getInstance` call stores the given context
 * and rebuilds the engine. The asynchronous `onInit` sets `ttsAvailable` only when Japanese is
 * supported. `speechText` drops requests while the engine is speaking. The inner progress listener
 * forwards engine events to the listener and clears availability on error, and the static
 * `hasInitialized` flag is set in `initTTS` and cleared on stop, shutdown, completion and error.
 */
package aobo.trafficjam;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TtsProvider {

    /**
     * One listener is held at a time; passing null detaches it.
     */
    public interface SpeechStatusListener {
        public void speechStarted();
        public void speechEnded();
    }

    /**
     * Single shared instance; every getInstance call rebinds the context and builds a new engine,
     * shutting the previous one down.
     */
    static private TtsProvider _instance = new TtsProvider();
    private Context context;
    private TextToSpeech tts;
    /**
     * Stays false until onInit confirms Japanese, stays false if the engine fails to start, and is
     * reset by onError.
     */
    private boolean ttsAvailable;
    private static boolean hasInitialized;
    private SpeechStatusListener listener;

    public void setListener(SpeechStatusListener listener) {
        this.listener = listener;
    }

    private TtsProvider() {

    }

    public boolean isTtsAvailable() {
        return ttsAvailable;

    }

    /**
     * Each call replaces the engine, so the context from the latest caller is the one in use.
     */
    static public TtsProvider getInstance(Context context) {
        _instance.context = context;
        _instance.initTTS();
        return _instance;
    }

    private void initTTS() {
        hasInitialized = true;
        // The old engine is shut down before a new one is created, so only one engine stays bound.
        if (tts != null)
            tts.shutdown();
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 言語をセット
                    final int langAvailable = tts.isLanguageAvailable(Locale.JAPANESE);
                    // isLanguageAvailable returns LANG_AVAILABLE (0), LANG_COUNTRY_AVAILABLE (1)
                    // or LANG_COUNTRY_VAR_AVAILABLE (2) for supported locales and negative codes
                    // for missing data or unsupported ones, so >= accepts every supported level.
                    if (langAvailable >= TextToSpeech.LANG_AVAILABLE) {
                        ttsAvailable = true;
                    } else {
                        ttsAvailable = false;
                    }
                    if (ttsAvailable)
                        tts.setLanguage(Locale.JAPANESE);

                }
            }
        });
        // Registered right after construction, before onInit has necessarily run.
        tts.setOnUtteranceProgressListener(new ProgressListener());
    }

    public void speechText(String text, String utteranceId) {
        if (tts == null)
            return;

        // A request made while speaking is dropped, not queued; otherwise QUEUE_FLUSH would cut
        // off the speech in progress.
        if (tts.isSpeaking())
            return;

        // The utteranceId is handed back to the ProgressListener callbacks.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public void stopTTS() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }

        // The engine stays alive here, so speechText can still be used afterwards; shutDownTTS is
        // what releases it.
        hasInitialized = false;
    }

    public void shutDownTTS() {
        hasInitialized = false;
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
        }
    }

    /**
     * An inner class, so its callbacks can reach the enclosing instance's listener and
     * ttsAvailable.
     */
    class ProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            if (listener != null)
                listener.speechStarted();
        }

        @Override
        public void onDone(String utteranceId) {
            if (listener != null)
                listener.speechEnded();

            hasInitialized = false;
        }

        @Override
        public void onError(String utteranceId) {
            // One failed utterance marks TTS unavailable until a later getInstance call runs
            // onInit again; no speechEnded is sent on this path.
            ttsAvailable = false;
            hasInitialized = false;
        }
    }
}
