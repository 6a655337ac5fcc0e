package com.garrorix.client;

import com.garrorix.GarroRixMod;
import com.garrorix.voice.VoiceRecorder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/**
 * Client settings, kept in config/garrorix/settings.json. The only one is the microphone: the name of
 * a javax.sound mixer, "" meaning the system default.
 */
public class GarroRixSettings {

    private static final Path FILE = Paths.get("config", "garrorix", "settings.json");

    /**
     * Null until the file has been read, which happens once, on first use.
     */
    private static String microphone;

    public static synchronized String microphone() {
        if (microphone == null) microphone = load();
        return microphone;
    }

    public static synchronized void setMicrophone(String name) {
        microphone = name == null ? "" : name;
        JsonObject json = new JsonObject();
        json.addProperty("microphone", microphone);
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, json.toString());
        } catch (IOException e) {
            GarroRixMod.LOGGER.warn("Could not save {}", FILE, e);
        }
    }

    /**
     * "" first, then every mixer that can record VoiceRecorder.FORMAT, each name once.
     */
    public static List<String> microphoneChoices() {
        List<String> choices = new ArrayList<>(List.of(""));
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                if (AudioSystem.getMixer(info).isLineSupported(VoiceRecorder.CAPTURE) && !choices.contains(info.getName())) {
                    choices.add(info.getName());
                }
            } catch (RuntimeException e) {
                // A mixer that cannot be obtained is simply not offered.
            }
        }
        return choices;
    }

    public static String microphoneLabel() {
        String name = microphone();
        return name.isEmpty() ? "默认" : name;
    }

    /**
     * A missing file means the default; an unreadable one is logged and means the default too.
     */
    private static String load() {
        if (!Files.exists(FILE)) return "";
        try {
            JsonElement value = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().get("microphone");
            return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("Could not read {} ({}), using the default microphone", FILE, e.toString());
            return "";
        }
    }
}
