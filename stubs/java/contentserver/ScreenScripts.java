package contentserver;

import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content server's screen scripts: screens, forms and geofences. Submitted forms go to the
 * "form_entries" list.
 */
class ScreenScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetScreen(),
                new GetForm(),
                new SubmitForm(),
                new GetGeofences()
        );
    }

    /**
     * get_screen.php?appID&screenID&languageID: the screen with its menu items, form links and
     * components; the components keep only the translations of languageID. An unknown screen
     * (the app's argument-less home screen asks for screen 0) gives an empty list.
     */
    static class GetScreen implements Script
    {
        public String name()
        {
            return "get_screen.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            JSONObject s;
            try {
                s = find(store.list("screens", "screens"), r, "screenID");
            } catch (ContentServer.Refused e) {
                return Script.ok().put("screens", new JSONArray());
            }
            JSONArray components = s.optJSONArray("components");
            if (components != null) {
                for (int i = 0; i < components.length(); i++) keepLanguage(components.getJSONObject(i), r);
            }
            return Script.ok().put("screens", new JSONArray().put(s));
        }
    }

    /** get_form.php?appID&formID&languageID: the form and its elements in that language. */
    static class GetForm implements Script
    {
        public String name()
        {
            return "get_form.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            JSONObject f = localize(find(store.list("forms", "forms"), r, "formID"), r);
            JSONArray elements = f.optJSONArray("elements");
            if (elements != null) {
                for (int i = 0; i < elements.length(); i++) elements.put(i, localize(elements.getJSONObject(i), r));
            }
            return Script.ok().put("forms", new JSONArray().put(f));
        }
    }

    /**
     * submit_form.php: appID, formID, userID, screen_id (optional) and element_<id> for the
     * elements answered: the text, the chosen option's id, the rating (above 0), or a file part
     * for an image. Any element may be left unanswered. Refuses an unknown form, a submission
     * without any answer, a bad answer (an option or a rating the element does not have), and a
     * form that needs a signed-in user without a known userID.
     */
    static class SubmitForm implements Script
    {
        public String name()
        {
            return "submit_form.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            JSONObject f = find(store.list("forms", "forms"), r, "formID");
            int user = r.getInt("userID", -1);
            if (f.optString("login").equals("1") && AccountScripts.findUser(store, "user_id", "" + user) == null) {
                throw new ContentServer.Refused("Please sign in to fill out this form.");
            }
            JSONObject answers = new JSONObject();
            JSONArray elements = f.optJSONArray("elements");
            for (int i = 0; elements != null && i < elements.length(); i++) {
                JSONObject e = elements.getJSONObject(i);
                String key = "element_" + e.getInt("id");
                String bad = "Bad answer to \"" + e.optString("name") + "\".";
                String type = e.optString("type");
                if (type.equals("image")) {
                    byte[] image = r.file(key);
                    if (image != null && image.length > 0) answers.put("" + e.getInt("id"), Base64.getEncoder().encodeToString(image));
                    continue;
                }
                String value = r.get(key);
                if (value == null || value.trim().isEmpty()) continue;
                if (type.equals("choice") && !hasOption(e, value)) throw new ContentServer.Refused(bad);
                if (type.equals("rating")) {
                    try {
                        if (Float.parseFloat(value) <= 0) throw new ContentServer.Refused(bad);
                    } catch (NumberFormatException x) {
                        throw new ContentServer.Refused(bad);
                    }
                }
                answers.put("" + e.getInt("id"), value);
            }
            if (answers.length() == 0) throw new ContentServer.Refused("Please answer at least one question.");
            JSONObject entry = new JSONObject()
                    .put("time", System.currentTimeMillis() / 1000L)
                    .put("app_id", f.getInt("app_id"))
                    .put("form_id", f.getInt("id"))
                    .put("user_id", user)
                    .put("screen_id", r.getInt("screen_id", -1))
                    .put("answers", answers);
            store.list("form_entries", "form_entries").put(entry);
            return Script.ok();
        }

        /** Whether value is the id of one of the choice element's options. */
        private static boolean hasOption(JSONObject element, String value) throws JSONException
        {
            JSONArray options = element.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                if (String.valueOf(options.getJSONObject(i).getInt("id")).equals(value)) return true;
            }
            return false;
        }
    }

    /**
     * get_geofences.php?appID&languageID: the app's fences that have not ended, in that language.
     * The store holds begin and end as hours from now (begin_hours, end_hours); the reply has
     * them as unix seconds.
     */
    static class GetGeofences implements Script
    {
        public String name()
        {
            return "get_geofences.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            long now = System.currentTimeMillis() / 1000;
            JSONArray fences = store.list("geofences", "geofences");
            JSONArray out = new JSONArray();
            for (int i = 0; i < fences.length(); i++) {
                JSONObject f = fences.getJSONObject(i);
                long end = now + f.getLong("end_hours") * 3600;
                if (f.getInt("app_id") != app || end <= now) continue;
                JSONObject o = localize(f, r);
                o.put("begin", now + f.getLong("begin_hours") * 3600);
                o.put("end", end);
                out.put(o);
            }
            return Script.ok().put("geofences", out);
        }
    }

    /** A copy of the app's item whose id is the parameter idName; refused when there is none. */
    static JSONObject find(JSONArray items, Request r, String idName) throws JSONException
    {
        int app = Integer.parseInt(r.need("appID"));
        int id = Integer.parseInt(r.need(idName));
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.getInt("app_id") == app && o.getInt("id") == id) return new JSONObject(o.toString());
        }
        throw new ContentServer.Refused("Not found.");
    }

    /** The item's translations cut to those of languageID (all of them when it is not given). */
    static void keepLanguage(JSONObject o, Request r) throws JSONException
    {
        int lang = r.getInt("languageID", -1);
        JSONArray ta = o.optJSONArray("translations");
        if (ta == null || lang <= 0) return;
        JSONArray keep = new JSONArray();
        for (int i = 0; i < ta.length(); i++) {
            if (ta.getJSONObject(i).getInt("id") == lang) keep.put(ta.getJSONObject(i));
        }
        o.put("translations", keep);
    }

    /**
     * For content the app keeps no translations of: a copy of the item with the fields of its
     * languageID translation in place of its own, and without its translations.
     */
    static JSONObject localize(JSONObject o, Request r) throws JSONException
    {
        JSONObject c = new JSONObject(o.toString());
        JSONArray ta = (JSONArray) c.remove("translations");
        int lang = r.getInt("languageID", -1);
        for (int i = 0; ta != null && i < ta.length(); i++) {
            JSONObject t = ta.getJSONObject(i);
            if (t.getInt("id") != lang) continue;
            for (Iterator<String> k = t.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("id")) c.put(key, t.get(key));
            }
        }
        return c;
    }
}
