package contentserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content store: every content/data/<name>.json file, loaded at start and held in memory.
 * The scripts read it and write what they receive into it (users, entries, feedback, ...);
 * nothing is written back to the files.
 */
public class Store
{
    private final Map<String, JSONObject> tables = new HashMap<>();

    Store(File dir) throws IOException
    {
        File[] list = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) return;
        for (File f : list) {
            String name = f.getName().substring(0, f.getName().length() - 5);
            try {
                tables.put(name, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException("Bad JSON in " + f, e);
            }
        }
    }

    /** The named store file's object; an empty one if there is none yet. */
    public synchronized JSONObject get(String name)
    {
        return tables.computeIfAbsent(name, n -> new JSONObject());
    }

    /** The array under key in the named store file, created when missing. */
    public synchronized JSONArray list(String name, String key) throws JSONException
    {
        JSONObject o = get(name);
        if (!o.has(key)) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }
}
