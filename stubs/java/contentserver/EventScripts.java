package contentserver;

import java.util.Arrays;
import java.util.List;

/** The content server's event scripts. */
class EventScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
