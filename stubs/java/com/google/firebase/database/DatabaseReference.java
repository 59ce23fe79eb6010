// Small working replacement for the Firebase Realtime Database client: reads a path's value once, as JSON over HTTP, on a worker thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseReference {
    private final String path;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DatabaseReference(String path) {
        this.path = path;
    }

    /** GET <url>/<path>.json, then onDataChange or onCancelled on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Each call makes a fresh HTTP GET on a new daemon thread, with no cache or live
        // connection. Any network failure, status of 400 or more, or bad JSON goes to onCancelled,
        // unlike Firebase, which waits for a connection.
        Thread worker = new Thread(() -> {
            try {
                DataSnapshot snapshot = new DataSnapshot(toPlain(new JSONTokener(get()).nextValue()));
                mainHandler.post(() -> listener.onDataChange(snapshot));
            } catch (IOException | JSONException | RuntimeException e) {
                DatabaseError error = new DatabaseError(String.valueOf(e));
                mainHandler.post(() -> listener.onCancelled(error));
            }
        }, "FirebaseDatabase");
        worker.setDaemon(true);
        worker.start();
    }

    private String get() throws IOException {
        // The base URL comes from the firebase.url system property, else backend.url, else the
        // local default, not from the app's Firebase configuration.
        String base = System.getProperty("firebase.url", System.getProperty("backend.url", "http://127.0.0.1:8089/"));
        String url = base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "") + ".json";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** JSON object to LinkedHashMap, array to ArrayList, null to null; other values as parsed. */
    private static Object toPlain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toPlain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
