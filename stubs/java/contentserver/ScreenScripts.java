package contentserver;

import java.util.Arrays;
import java.util.List;

/** The content server's screen scripts. */
class ScreenScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
