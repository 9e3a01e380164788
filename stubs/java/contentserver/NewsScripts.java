package contentserver;

import java.util.Arrays;
import java.util.List;

/** The content server's news scripts. */
class NewsScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
