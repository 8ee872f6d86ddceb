/*
 * Holds state shared across the reader: the loaders created at start-up, the current page list and
 * book display, the registered main activity, and per-page bookmarks, notes and links. The first
 * stored user, read from the local database, selects the per-user storage folder and keys the
 * bookmark and note queries. Calls must follow an order: startReadBook_ must set book before
 * getNotes runs, and setMainActivity must run before addNote or showNote, which pass straight
 * through to that activity.
 */
package com.prilano.globalvars;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.zoompage2.MainActivity;
import com.example.zoompage2.cache.Loader;
import com.example.zoompage2.page.BookDisplay;
import com.example.zoompage2.page.PageInfo;
import com.example.zoompage2.pageitem.BookmarkItem;
import com.example.zoompage2.pageitem.LinkItem;
import com.example.zoompage2.pageitem.NoteItem;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.loader.Downloader;
import com.prilano.reader.ThumbLoader;
import com.prilano.shelf.ShelfLoader;
import com.prilano.thread.AutoFilpThread;
import com.prilano.thread.ThreadPreloadingReader;
import com.prilano.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MyApp extends Application {

    private String TAG = MyApp.class.getName();

    public Downloader vDownloader;
    public Loader vLoader;

    public ShelfLoader shelfLoader = null;
    public ThumbLoader thumbLoader = null;
    public ThreadPreloadingReader threadPreloadingReader = null;

    public Boolean loadShelfInit = false;

    /**
     * Created while the application object is constructed, so it posts to the main thread's
     * looper.
     */
    public Handler thumbLoaderHandler = new Handler();

    public List<PageInfo> pageList;

    public AutoFilpThread vAutoFilpThread;

    public BookDisplay book;

    public MainActivity mainActivity;

    public String urlStore = "http://store.bookreader.example/index.php";
    public String urlMyLibrary = "http://store.bookreader.example/library.php";

    public int vFlagAutofilp = 0;

    /**
     * Nine page images that startReadBook_ cycles through to build its page list.
     */
    String[] imageUrls = new String[]{
            "http://scans.sample.example/images/scan-pages.jpg",
            "http://blog.sample.example/images/bee-book.jpg",
            "http://pages.sample.example/books/p56.gif",
            "http://pages.sample.example/books/p57.gif",
            "http://pages.sample.example/books/p58.gif",
            "http://pages.sample.example/books/p59.gif",
            "http://pages.sample.example/books/p60.gif",
            "http://pages.sample.example/books/p61.gif",
            "http://pages.sample.example/books/p62.gif",
    };


    /**
     * Page numbers that hold a bookmark; deleteBookmark removes a page only after the database
     * delete succeeds.
     */
    public HashSet<Integer> bookmarkedPages = new HashSet<Integer>();
    /**
     * Indexed directly by page number, one list per index from 0 to the book size, so the notes
     * for page n sit at index n.
     */
    public ArrayList<ArrayList<NoteItem>> notes = new ArrayList<ArrayList<NoteItem>>();
    public ArrayList<ArrayList<LinkItem>> links = new ArrayList<ArrayList<LinkItem>>();

    public void setMainActivity(MainActivity pMainActivity) {
        mainActivity = pMainActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        shelfLoader = new ShelfLoader(this);

        vDownloader = new Downloader();
        vLoader = new Loader(this);
    }


    /**
     * Returns the first user row as user name, register id and URL, in that order; the other
     * methods use index 0. Returns null on a false fetch flag, a null or empty cursor, or any
     * logged error. The database is closed in every case.
     */
    public List<String> getUserAndDDcode() {
        Database _db = null;
        try {
            _db = new Database(getApplicationContext()).open();
            Object[] _obj = _db.onFetchUser();
            boolean _b = (Boolean) _obj[0];

            if (_b) {
                Cursor _cursor = (Cursor) _obj[1];
                if (_cursor != null) {
                    if (_cursor.moveToFirst()) {
                        String _username = _cursor.getString(_cursor.getColumnIndex("_user_name"));
                        String _registerid = _cursor.getString(_cursor.getColumnIndex("_register_id"));

                        String _url = _cursor.getString(_cursor.getColumnIndex("_url"));

                        _cursor.close();
                        return Arrays.asList(_username, _registerid, _url);
                    }
                    _cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.appendLog(getApplicationContext(), TAG + " : " + e.toString());
        } finally {
            if (_db != null) {
                _db.close();
            }
        }
        return null;
    }

    public String getPathFileBMO() {
        // With no user stored there is no user folder, and null is returned
        List<String> vUser = getUserAndDDcode();
        if (vUser == null)
            return null;
        // The user name is appended with no separator, so internalStorage must end with one; mkdir
        // creates only the last folder.
        String path = myConfig.internalStorage + vUser.get(0);
        if (! new File(path).exists())
        {
            new File(path).mkdir();
        }
        return path;
    }

    /**
     * Builds 900 sample pages numbered a*9+n+1: a=0, n=0 gives page 1 and a=99, n=8 gives page
     * 900. The factor 9 matches the nine images, so any other image count would skip or repeat
     * page numbers.
     */
    public void startReadBook_() {

        pageList = new ArrayList<PageInfo>();

        for (int a = 0; a < 100; a++) {
            for (int n = 0; n < imageUrls.length; n++) {
                pageList.add(new PageInfo(a * 9 + n + 1, imageUrls[n]));
            }

        }
        book = new BookDisplay(getApplicationContext(), pageList, 1);

    }


    public BookDisplay getBookDisplay() {
        return book;
    }

    public boolean checkBookmark(int pageNum) {

        return bookmarkedPages.contains(pageNum);


    }

    /**
     * Returns false only when the page was bookmarked and the database delete succeeded. True
     * means nothing was removed: the page was not bookmarked, the delete flag was false, or an
     * error occurred, such as getUserAndDDcode returning null. The database is closed even if the
     * delete throws.
     */
    public boolean deleteBookmark(BookmarkItem pBItem) {

        boolean addMode = true;
        try {

            if (bookmarkedPages.contains(pBItem.pageNum)) {

                Database vDatabase = new Database(this).open();
                try {
                    if ((Boolean) vDatabase.onDeleteBookMark(getUserAndDDcode().get(0), pBItem.vBookCode, pBItem.pageNum)[0]) {
                        bookmarkedPages.remove(pBItem.pageNum);
                        addMode = false;
                    }
                } finally {
                    vDatabase.close();
                }

            }
        } catch (Exception e) {
            // failures leave the bookmark in add mode
        }

        return addMode;
    }


    public boolean addNote(int pageNum, float x, float y) {
        mainActivity.onAddNote(pageNum, x, y);
        return true;
    }

    public boolean showNote(NoteItem note) {
        mainActivity.onShowNote(note);
        return true;
    }

    /**
     * Refills the shared notes object from the database for the current user and book, with
     * book.getSize()+1 empty lists so page ids index directly. For a 10-page book, indexes 0 to 10
     * exist; a row for page 11, or an unparsable coordinate, throws and is logged, and the
     * remaining rows are skipped. Callers holding the returned list see the new contents.
     */
    public ArrayList<ArrayList<NoteItem>> getNotes() {
        notes.clear();
        for (int i = 0; i <= this.book.getSize(); i++) {
            notes.add(new ArrayList<NoteItem>());
        }
        Database _db = null;
        try {
            _db = new Database(getApplicationContext()).open();

            Object[] _obj = _db.onFetchNote(getUserAndDDcode().get(0), book.bookCode);
            boolean _b = (Boolean) _obj[0];
            Cursor _cursor = null;

            if (_b) {
                _cursor = (Cursor) _obj[1];
                for (boolean vRow = _cursor.moveToFirst(); vRow; vRow = _cursor.moveToNext()) {
                    String note_user = _cursor.getString(_cursor.getColumnIndex("_user"));
                    String note_book_id = _cursor.getString(_cursor.getColumnIndex("_book_id"));
                    int note_page_id = _cursor.getInt(_cursor.getColumnIndex("_page_id"));
                    String note_type = _cursor.getString(_cursor.getColumnIndex("_type"));
                    String note_x = _cursor.getString(_cursor.getColumnIndex("_xcoordinate"));
                    String note_y = _cursor.getString(_cursor.getColumnIndex("_ycoordinate"));
                    String message = _cursor.getString(_cursor.getColumnIndex("_message"));
                    Log.e(TAG, "");

                    ArrayList<NoteItem> pageNotes = notes.get(note_page_id);
                    pageNotes.add(new NoteItem(note_page_id, Float.parseFloat(note_x), Float.parseFloat(note_y), note_type, message));
                }
                _cursor.close();

            } else {
                // On a false flag, the second slot is shown as error text instead of being read as
                // a cursor.
                Toast.makeText(getApplicationContext(), "Error : " + _obj[1], Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.appendLog(getApplicationContext(), e.toString());
        } finally {
            _db.close();
        }

        return notes;
    }

    public ArrayList<ArrayList<LinkItem>> getLinks() {

        return links;
    }

    public void goToURL(String url) {
        Log.e(TAG, "goToURL");
    }

    public void playVideo(LinkItem linkItem) {
        Log.e(TAG, "playVideo");
    }

    public boolean isPlayingSound() {
        return false;
    }

    public void stopSound() {
    }

}
