package contentserver;

import org.json.JSONException;
import org.json.JSONObject;

/** One script of the content server, e.g. get_news.php. */
public interface Script
{
    /** The script's path under APPS_URL. */
    String name();

    /** Answers a JSONObject, or a byte[] for raw content. Throws Refused to refuse. */
    Object handle(Request r, Store store) throws Exception;

    static JSONObject refuse(String msg)
    {
        try {
            return new JSONObject().put("success", "false").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() throws JSONException
    {
        return new JSONObject().put("success", "true");
    }
}
