package contentserver;

import java.util.Arrays;
import java.util.List;

/** The content server's directory scripts. */
class DirectoryScripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
