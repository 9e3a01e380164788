/*
 * Checks the news, blog, photo album and YouShoot album feeds through DataVault, each test
 * starting from TestHost.start(). A load that takes a callback is followed by TestHost.await on a
 * counter that the callback bumps, so the target rises by one for each callback in a test. The
 * method run after each test sets the US locale and calls setLanguage, undoing the Spanish switch
 * made in the news test.
 */
package com.lorsalix.android.queeryme.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
    @After
    public void english()
    {
        Locale.setDefault(Locale.US);
        DataVault.setLanguage();
    }

    @Test
    public void newsByChannelPagedAndTranslated() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        assertTrue(DataVault.refreshNews(c, k -> n[0]++, true, false, 1));
        TestHost.await(() -> n[0] == 1);
        List<News> l = DataVault.getNewsList(1);
        // The first page of channel 1 holds twenty stories, led by the hero story 2003 ahead of
        // the numbered ones.
        assertEquals(20, l.size());
        assertEquals(2003, l.get(0).getId());
        assertTrue(l.get(0).isHero());
        assertEquals("Story 1", l.get(1).getTitle());
        // Channel 2 has not been loaded yet, so its list is empty rather than showing channel 1's
        // stories.
        assertEquals(0, DataVault.getNewsList(2).size());

        DataVault.loadMoreNews(c, k -> n[0]++, true, 1, 20, 25);
        TestHost.await(() -> n[0] == 2);
        l = DataVault.getNewsList(1);
        // The list grows from 20 to 25 stories after the second page.
        assertEquals(25, l.size());
        for (News a : l) assertTrue(a.getId() >= 2000 && a.getId() <= 2024);
        List<NewsComment> cm = DataVault.getNewsComments(2000);
        // Comments are looked up by story id; story 2000 has two.
        assertEquals(2, cm.size());
        assertEquals("Alex", cm.get(0).getAuthor());
        // Once channel 1 is loaded, refreshNews returns false, and the next await counts on 3
        // coming from the channel 2 load.
        assertFalse(DataVault.refreshNews(c, k -> n[0]++, true, false, 1));

        // Channel 2 in Spanish: its own hero, and the translation replaces the English text.
        Locale.setDefault(new Locale("es"));
        DataVault.refreshLanguages(c, null, false);
        DataVault.setLanguage();
        assertTrue(DataVault.refreshNews(c, k -> n[0]++, true, false, 2));
        TestHost.await(() -> n[0] == 3);
        l = DataVault.getNewsList(2);
        assertEquals(10, l.size());
        // Channel 2 leads with its own hero, 2027, under its Spanish title.
        assertEquals(2027, l.get(0).getId());
        assertEquals("Noticia 28", l.get(0).getTitle());
        assertEquals("Lovely show.", DataVault.getNewsComments(2027).get(0).getBody());
    }

    @Test
    public void blogsWithCommentsAndBloggers() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        assertTrue(DataVault.needToRefreshBlogs());
        DataVault.refreshBlogs(c, k -> n[0]++, true);
        // A single refreshBlogs call bumps the counter twice, so the test waits for 2 before the
        // lists are read.
        TestHost.await(() -> n[0] == 2);
        List<Blog> l = DataVault.getBlogList();
        assertEquals(2, l.size());
        assertEquals("Pride Week Diary", l.get(0).getTitle());
        // The blogger is looked up by the id stored on the post.
        assertEquals("Riley Park", DataVault.getBlogger(l.get(1).getBloggerID()).getName());
        List<BlogComment> cm = DataVault.getBlogComments(3000);
        assertEquals(2, cm.size());
        assertEquals("Morgan", cm.get(0).getAuthor());
        assertEquals("52", cm.get(0).getUserID());
        assertFalse(DataVault.needToRefreshBlogs());

        // With no translation for the saved language, the post as loaded.
        DataVault.refreshLanguages(c, null, false);
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("userlanguage", "English").commit();
        // The userlanguage preference is committed after the languages feed is read; translateBlog
        // for post 3000 then returns a map whose summary is the text as loaded.
        assertEquals("Notes from the first day.", DataVault.getDB().translateBlog(c, 3000).get("summary"));

        // New content on the server empties the blogs, which must then be fetched again.
        DataVault.reset();
        // hasBlogs false together with needToRefreshBlogs true shows that reset dropped both the
        // posts and the record that they were loaded.
        assertFalse(DataVault.hasBlogs());
        assertTrue(DataVault.needToRefreshBlogs());
    }

    @Test
    public void photoAlbumsPaged() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        DataVault.refreshPhotoAlbums(c, k -> n[0]++, true);
        // The callback fires once per load: 1 after the first page, 2 after the next.
        TestHost.await(() -> n[0] == 1);
        List<PhotoAlbum> l = DataVault.getPhotoAlbumList();
        assertEquals(20, l.size());
        assertEquals("Parade Day", l.get(0).getTitle());
        assertEquals(12, l.get(1).getNumPhotos());

        // A later page overlapping the first replaces the albums rather than adding them again.
        DataVault.loadMorePhotoAlbums(c, k -> n[0]++, true, 1, 25);
        TestHost.await(() -> n[0] == 2);
        // The list goes from 20 to 22, so the albums the two pages share are counted once.
        assertEquals(22, DataVault.getPhotoAlbumList().size());
    }

    @Test
    public void youShootAlbumsLoadOnce() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        assertTrue(DataVault.needToRefreshYouShootAlbums());
        DataVault.refreshYouShootAlbums(c, k -> n[0]++, true);
        TestHost.await(() -> n[0] == 1);
        List<YouShootAlbum> l = DataVault.getYouShootAlbumList();
        assertEquals(2, l.size());
        assertEquals("Your Parade Shots", l.get(0).getTitle());
        assertEquals(8, DataVault.getYouShootAlbum(1).getNumPhotos());
        // needToRefreshYouShootAlbums turns false after the first load.
        assertFalse(DataVault.needToRefreshYouShootAlbums());

        // Pulling to refresh loads again but keeps a single Loaded row.
        DataVault.refreshYouShootAlbums(c, k -> n[0]++, true);
        TestHost.await(() -> n[0] == 2);
        assertEquals(2, DataVault.getYouShootAlbumList().size());
        // try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor cur = DataVault.getDB().mDb.rawQuery("SELECT * FROM Loaded WHERE category=?", new String[]{"youshootalbum"})) {
            assertEquals(1, cur.getCount());
        }
    }
}
