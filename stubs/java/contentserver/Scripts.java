package contentserver;

import java.util.Arrays;
import java.util.List;

/** Every script the content server answers. */
class Scripts
{
    static List<Script> all()
    {
        return Arrays.asList(
        );
    }
}
