package speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks English text through the system's text-to-speech engine.
 */
public class TtsHelper {
    public TextToSpeech textToSpeech;

    public TtsHelper(Context context) {
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.US);
            }
        });
    }

    /** Queued after whatever is being spoken. */
    public void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }
}
