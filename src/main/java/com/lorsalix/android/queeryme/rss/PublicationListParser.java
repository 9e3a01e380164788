package com.lorsalix.android.queeryme.rss;

import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

// SKELETON: compile-only placeholder, to be replaced by the real parser.
public class PublicationListParser extends XMLActionParser
{
    public PublicationListParser(int titleID)
    {
    }

    public void setDatabase(Database db)
    {
    }
}
