package com.garrorix.voice;

import com.garrorix.GarroRixMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Turns PCM in VoiceRecorder.FORMAT into up to five alternatives with Vosk. The model is read from
 * config/garrorix/vosk-model on first use and kept. Vosk's native library exists only for linux
 * x86-64, Windows and macOS, so nothing touches a Vosk class before the model folder has been found.
 */
public class SpeechRecognizer {

    private static Model model;

    public static Path modelDir() {
        return Paths.get("config", "garrorix", "vosk-model");
    }

    public static boolean isModelPresent() {
        return Files.isDirectory(modelDir());
    }

    /**
     * Recognizes on a new daemon thread. Any failure, a missing model included (IllegalStateException
     * naming the folder), completes the future exceptionally with the exception itself.
     */
    public static CompletableFuture<RecognitionResult> recognizeAsync(byte[] pcm) {
        CompletableFuture<RecognitionResult> future = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            try {
                future.complete(recognize(pcm));
            } catch (Throwable t) {
                GarroRixMod.LOGGER.warn("Speech recognition failed: {}", t.toString());
                future.completeExceptionally(t);
            }
        }, "GarroRix speech recognizer");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    private static RecognitionResult recognize(byte[] pcm) throws IOException {
        if (!isModelPresent()) throw new IllegalStateException("Vosk model not found in " + modelDir());
        String json;
        try (Recognizer recognizer = new Recognizer(model(), VoiceRecorder.FORMAT.getSampleRate())) {
            recognizer.setMaxAlternatives(5);
            recognizer.acceptWaveForm(pcm, pcm.length);
            json = recognizer.getFinalResult();
        }
        // With alternatives Vosk gives {"alternatives":[{"text":…,"confidence":…},…]}, best first;
        // without them {"text":…}.
        JsonObject result = JsonParser.parseString(json).getAsJsonObject();
        List<JsonElement> texts = new ArrayList<>();
        if (result.has("alternatives")) {
            result.getAsJsonArray("alternatives").forEach(alt -> texts.add(alt.getAsJsonObject().get("text")));
        } else {
            texts.add(result.get("text"));
        }
        List<String> alternatives = new ArrayList<>();
        for (JsonElement text : texts) {
            if (text != null && !text.getAsString().isBlank()) alternatives.add(text.getAsString());
        }
        return new RecognitionResult(alternatives);
    }

    private static synchronized Model model() throws IOException {
        if (model == null) {
            LibVosk.setLogLevel(LogLevel.WARNINGS);
            GarroRixMod.LOGGER.info("Loading Vosk model from {}", modelDir());
            model = new Model(modelDir().toString());
        }
        return model;
    }
}
