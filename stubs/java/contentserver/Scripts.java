package contentserver;

import java.util.ArrayList;
import java.util.List;

/** Every script the content server answers. */
class Scripts
{
    static List<Script> all()
    {
        List<Script> l = new ArrayList<>();
        l.addAll(AccountScripts.all());
        l.addAll(NewsScripts.all());
        l.addAll(EventScripts.all());
        l.addAll(DirectoryScripts.all());
        l.addAll(ScreenScripts.all());
        return l;
    }
}
