package contentserver;

import java.util.Arrays;
import java.util.List;

/** The content server's account scripts. */
class AccountScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
