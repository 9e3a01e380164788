package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

// SKELETON: compile-only placeholder, to be replaced by the real class.
public class GiveawayCategory
{
    public GiveawayCategory(Cursor c, Cursor xlate)
    {
    }
}
