package com.lorsalix.android.queeryme.rss;

import android.content.Context;

import com.lorsalix.android.queeryme.services.LoadPublicationService;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

// SKELETON: compile-only placeholder, to be replaced by the real parser.
public class PublicationParser extends XMLActionParser
{
    public PublicationParser(Context c, LoadPublicationService service)
    {
    }
}
