package contentserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content server's news scripts: news stories, blogs and photo albums, the comments users
 * add to stories and blog posts, and the photos users send to YouShoot albums.
 */
class NewsScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
                new GetNews(),
                new GetBlogs(),
                new GetPhotoAlbums(),
                new AddStoryComment(),
                new AddYouShootPhoto()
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

    /**
     * POST addstorycomment.php (appID, storyID, userID, comment): adds the signed-in user's
     * comment to the app's news story or blog post with that id (a story id is either), under the
     * next free comment id of its kind, so that get_news.php / get_blogs.php return it.
     */
    static class AddStoryComment implements Script
    {
        public String name()
        {
            return "addstorycomment.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            int storyID = r.getInt("storyID", -1);
            String userID = r.need("userID");
            String text = r.get("comment") == null ? "" : r.get("comment").trim();
            if (text.isEmpty()) throw new ContentServer.Refused("Please write your comment.");
            JSONObject user = AccountScripts.findUser(store, "user_id", userID);
            if (user == null) throw new ContentServer.Refused("Please sign in to comment.");

            JSONArray stories = store.list("news", "stories");
            JSONObject story = find(stories, app, storyID);
            if (story == null) {
                stories = store.list("blogs", "blogs");
                story = find(stories, app, storyID);
            }
            if (story == null) throw new ContentServer.Refused("This story is not available.");

            synchronized (stories) {
                // Comment ids are unique across all stories of a kind (the app stores them by id).
                int id = 0;
                for (int i = 0; i < stories.length(); i++) {
                    JSONArray cs = stories.getJSONObject(i).optJSONArray("comments");
                    for (int j = 0; cs != null && j < cs.length(); j++) id = Math.max(id, cs.getJSONObject(j).optInt("id"));
                }
                if (!story.has("comments")) story.put("comments", new JSONArray());
                story.getJSONArray("comments").put(new JSONObject()
                        .put("id", id + 1)
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .put("author", author(user))
                        .put("user_id", String.valueOf(user.get("user_id")))
                        .put("body", text));
            }
            return Script.ok();
        }

        /** The app's story with that id, or null. */
        private static JSONObject find(JSONArray items, int app, int id) throws JSONException
        {
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                if (o.getInt("app_id") == app && o.getInt("id") == id) return o;
            }
            return null;
        }

        /** The name a comment shows: the user's handle, else their first name, else the login. */
        private static String author(JSONObject user)
        {
            if (!user.optString("user_handle").isEmpty()) return user.optString("user_handle");
            if (!user.optString("user_firstname").isEmpty()) return user.optString("user_firstname");
            return user.optString("username");
        }
    }

    /**
     * POST addyoushootphoto.php, multipart (appID, userID, categoryID, caption, photo: the JPEG):
     * keeps the signed-in user's photo, waiting for staff approval, in the "youshoot" store's
     * "photos" list. The app's albums are the store's "youshoot" "albums" (as in the
     * json/<appID>/youshoot_albums.json feed).
     */
    static class AddYouShootPhoto implements Script
    {
        public String name()
        {
            return "addyoushootphoto.php";
        }

        public Object handle(Request r, Store store) throws Exception
        {
            int app = Integer.parseInt(r.need("appID"));
            String userID = r.need("userID");
            int album = r.getInt("categoryID", -1);
            byte[] photo = r.file("photo");
            if (AccountScripts.findUser(store, "user_id", userID) == null) {
                throw new ContentServer.Refused("Please sign in to send a photo.");
            }
            boolean known = false;
            JSONArray albums = store.list("youshoot", "albums");
            for (int i = 0; i < albums.length(); i++) {
                JSONObject a = albums.getJSONObject(i);
                if (a.getInt("app_id") == app && a.getInt("id") == album) known = true;
            }
            if (!known) throw new ContentServer.Refused("This album is not available.");
            if (photo == null || photo.length == 0) throw new ContentServer.Refused("No photo was sent.");

            JSONArray photos = store.list("youshoot", "photos");
            synchronized (photos) {
                photos.put(new JSONObject()
                        .put("id", photos.length() + 1)
                        .put("app_id", app)
                        .put("album_id", album)
                        .put("user_id", Long.parseLong(userID))
                        .put("caption", r.get("caption") == null ? "" : r.get("caption"))
                        .put("time", System.currentTimeMillis() / 1000L)
                        .put("status", "pending")
                        .put("jpeg", Base64.getEncoder().encodeToString(photo)));
            }
            return Script.ok();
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
