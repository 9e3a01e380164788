package contentserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The content server's news scripts: news stories, blogs and photo albums. */
class NewsScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetNews(),
                new GetBlogs(),
                new GetPhotoAlbums()
        );
    }

    /**
     * get_news.php?appID&channelID&languageID&start&num: the app's stories of the channel (0 for
     * every channel), newest first, one page of them.
     */
    static class GetNews implements Script
    {
        public String name()
        {
            return "get_news.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int channel = r.getInt("channelID", 0);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : ofApp(store.list("news", "stories"), r)) {
                if (channel == 0 || contains(s.getJSONArray("channels"), channel)) l.add(s);
            }
            return Script.ok().put("stories", page(l, r));
        }
    }

    /** get_blogs.php?appID&languageID&start&num: the app's blog posts, newest first, one page. */
    static class GetBlogs implements Script
    {
        public String name()
        {
            return "get_blogs.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            return Script.ok().put("blogs", page(ofApp(store.list("blogs", "blogs"), r), r));
        }
    }

    /** get_photoalbums.php?appID&languageID&start&num: the app's albums, newest first, one page. */
    static class GetPhotoAlbums implements Script
    {
        public String name()
        {
            return "get_photoalbums.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            return Script.ok().put("albums", page(ofApp(store.list("photoalbums", "albums"), r), r));
        }
    }

    /** The items of the requested app. */
    static List<JSONObject> ofApp(JSONArray items, Request r) throws JSONException
    {
        int app = Integer.parseInt(r.need("appID"));
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("app_id") == app) l.add(items.getJSONObject(i));
        }
        return l;
    }

    /**
     * The items sorted newest first, from start, at most num of them, each with only the
     * translations of languageID (all of them when it is not given).
     */
    static JSONArray page(List<JSONObject> l, Request r) throws JSONException
    {
        l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("timestamp")).reversed());
        int start = r.getInt("start", 0);
        int num = r.getInt("num", l.size());
        String lang = r.get("languageID");
        JSONArray out = new JSONArray();
        for (int i = start; i < l.size() && i < start + num; i++) {
            JSONObject o = new JSONObject(l.get(i).toString());
            JSONArray ta = o.optJSONArray("translations");
            if (ta != null && lang != null && !lang.isEmpty()) {
                JSONArray keep = new JSONArray();
                for (int j = 0; j < ta.length(); j++) {
                    if (String.valueOf(ta.getJSONObject(j).getInt("id")).equals(lang)) keep.put(ta.getJSONObject(j));
                }
                o.put("translations", keep);
            }
            out.put(o);
        }
        return out;
    }

    static boolean contains(JSONArray a, int v) throws JSONException
    {
        for (int i = 0; i < a.length(); i++) {
            if (a.getInt(i) == v) return true;
        }
        return false;
    }
}
