/*
 * Keeps crash records as a JSON array in a private app file, which is read and rewritten whole.
 * saveCrash reads the current array, appends one object holding the time, the given text and a
 * fixed version string, and writes the array back through writeCrashes.
 */
package app.ads;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashStorage {
    private Context context;

    public CrashStorage(Context context) {
        this.context = context;
    }

    public JSONArray readCrashes() {
        try {
            // A missing file and unreadable JSON both give an empty array, so saveCrash then
            // starts a new list that replaces the old file contents.
            FileInputStream inputStream = this.context.openFileInput("colorTvCrashes.json");
            // Read as UTF-8, the encoding writeCrashes uses.
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            String json = "";
            while (true) {
                // Reads one char at a time until read returns -1 at the end of the stream.
                int c = reader.read();
                if (c == -1) {
                    break;
                }
                json = json + Character.toString((char) c);
            }
            inputStream.close();
            return new JSONArray(json);
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    public void saveCrash(String crash) {
        try {
            JSONArray crashes = readCrashes();
            JSONObject crashObject = new JSONObject();
            // Milliseconds since the epoch.
            crashObject.put("timestamp", System.currentTimeMillis());
            crashObject.put("error", crash);
            crashObject.put("version", "4.1.0");
            crashes.put(crashObject);
            this.writeCrashes(crashes);
        } catch (JSONException e) {
            SdkLog.logExceptionWithMessage(e, "Error while saving crash stacktraces to file because couldn't parse JSON");
        }
    }

    public void writeCrashes(JSONArray crashes) {
        try {
            // MODE_PRIVATE replaces the file rather than appending to it, which is why saveCrash
            // passes the full array.
            FileOutputStream outputStream = context.openFileOutput("colorTvCrashes.json", Context.MODE_PRIVATE);
            outputStream.write(crashes.toString().getBytes("UTF-8"));
            outputStream.close();
        } catch (IOException e) {
            SdkLog.logExceptionWithMessage(e, "Error while saving crash stacktraces to file because of IOException.");
        }
    }
}
