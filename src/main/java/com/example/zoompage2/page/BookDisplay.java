/*
 * Keeps a book's pages and two layouts over them: singleMode has one display per page, and
 * doubleMode holds spreads of pages (0,1), (2,3) and so on, where page 0 is absent.
 * dimensionChanged chooses the layout by orientation and must run before any display lookup, since
 * currentMode stays null until then; its first call also fills the cache. Navigation helpers
 * compute neighbouring page numbers that wrap at both ends. changeToPage moves pageNum and reloads
 * bitmaps within CACHE_DISTANCE pages around it, while the Loader calls bitmapLoaded back to
 * rescale and redraw.
 */
package com.example.zoompage2.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.example.zoompage2.MainActivity;
import com.example.zoompage2.pageitem.LinkItem;
import com.example.zoompage2.pageitem.NoteItem;
import com.prilano.globalvars.MyApp;

import java.util.ArrayList;
import java.util.List;

public class BookDisplay {
    /**
     * Static, so they are shared by every instance; they are filled from the app only on the first
     * dimensionChanged.
     */
    public static ArrayList<ArrayList<NoteItem>> notes = null;
    public static ArrayList<ArrayList<LinkItem>> links = null;

    MyApp vMyApp;
    Context context;
    boolean init;
    ArrayList<PageObject> _objPageList = new ArrayList<PageObject>();
    SinglePageDisplay[] singleMode;
    DoublePageDisplay[] doubleMode;
    PageDisplay[] currentMode;

    public String bookCode;
    /**
     * 1-based page number; in double mode it may name either page of the current spread.
     */
    int pageNum;
    float screenWidth;
    float screenHeight;
    boolean isFlipPage;
    boolean isDoublePage;


    public BookDisplay(Context context, List<PageInfo> pageList, int pageNum) {
        this.context = context;

        // create page objects
        for (PageInfo pageInfo : pageList) {
            // Pages keep list order, and getPage maps page number n to entry n - 1.
            _objPageList.add(new PageObject(context, pageInfo.bookId, pageInfo.vKey, pageInfo.urlFdata, pageInfo.urlFmini, pageInfo.pageNum));
        }

        // single-page mode
        singleMode = new SinglePageDisplay[getSize()];
        for (int i = 0; i < singleMode.length; i++)
            singleMode[i] = new SinglePageDisplay(getPage(i + 1));

        // double-page mode
        doubleMode = new DoublePageDisplay[(getSize() / 2) + 1];
        for (int i = 0, j = 0; i < doubleMode.length; i++, j += 2)
            doubleMode[i] = new DoublePageDisplay(getPage(j), getPage(j + 1));

        if (pageList.size() > 0)
            bookCode = pageList.get(0).bookId;

        this.isFlipPage = false;
        this.pageNum = pageNum;
        this.vMyApp = (MyApp)context.getApplicationContext();
        init = false;
    }

    public int getSize() {
        return _objPageList.size();
    }

    private boolean pageExists(int pageIndex) {
        return ((pageIndex >= 1) && (pageIndex <= getSize()));
    }

    public int getCurrentDisplayIndex() {
        // In double mode page 1 maps to spread 0 and pages 2 and 3 to spread 1; in single mode the
        // index is pageNum - 1.
        return (isDoublePage ? (pageNum / 2) : pageNum - 1);
    }

    public int getDisplayIndex(int pageIndex) {
        return (isDoublePage ? (pageIndex / 2) : pageIndex - 1);
    }

    private PageObject getPage(int index) {
        return (pageExists(index) ? _objPageList.get(index - 1) : null);
    }

    public PageDisplay getCurrentDisplay() {
        return currentMode[getCurrentDisplayIndex()];
    }

    /**
     * A positive slideDistance moves backwards. Sliding must cover the previous display's right
     * edge, while flipping subtracts the current display's left edge.
     */
    public boolean readyForPreviousDisplay(int slideDistance, int pageNum) {
        PageDisplay prevDisplay = currentMode[getDisplayIndex(pageNum)];
        PageDisplay currentDisplay = getCurrentDisplay();
        if (isFlipPage)
            return (slideDistance >= prevDisplay.getRight() - currentDisplay.getLeft());
        else
            return (slideDistance >= prevDisplay.getRight());
    }

    public boolean readyForNextDisplay(int slideDistance, int pageNum) {
        PageDisplay nextDisplay = currentMode[getDisplayIndex(pageNum)];
        PageDisplay currentDisplay = getCurrentDisplay();
        if (isFlipPage)
            return (-slideDistance >= currentDisplay.getRight() - nextDisplay.getLeft());
        else
            return (-slideDistance >= currentDisplay.getRight());
    }

    public void changeToPage(int pageNum) {
        MyApp myapp = (MyApp)context.getApplicationContext();
        // stop any audio still playing from the previous page
        if(myapp.isPlayingSound()){
            myapp.stopSound();
        }
        // Resets the display being left, so it is back in its default position when shown again.
        getCurrentDisplay().restoreDefaultPosition(screenWidth, screenHeight);
        this.pageNum = pageNum;
        updateCache();
    }

    private boolean isLeftPage(int pageIndex) {
        // Even pages sit on the left, since spread i holds pages 2i and 2i+1.
        return ((pageIndex % 2) == 0);
    }

    public int getPreviousPageIndex() {
        int pageNum;
        if (!isDoublePage)
            pageNum = (this.pageNum == 1 ? getSize() : this.pageNum - 1);
        else {
            // With seven pages, going back from page 1 gives 6, the left page of the last spread
            // (6,7); from page 5 it gives 2, and from 4 it also gives 2.
            if (this.pageNum == 1)
                pageNum = (isLeftPage(getSize()) ? getSize() : getSize() - 1);
            else if (this.pageNum <= 3)
                pageNum = 1;
            else
                pageNum = (isLeftPage(this.pageNum) ? this.pageNum - 2 : this.pageNum - 3);
        }
        return pageNum;
    }

    public int getNextPageIndex() {
        int pageNum;
        if (!isDoublePage)
            pageNum = (this.pageNum == getSize() ? 1 : this.pageNum + 1);
        else {
            // With seven pages, page 6 wraps to 1 because it starts the last spread (6,7); pages 2
            // and 3 both go to 4.
            if (this.pageNum == getSize() || ((this.pageNum + 1) == getSize() && isLeftPage(this.pageNum)))
                pageNum = 1;
            else
                pageNum = (isLeftPage(this.pageNum) ? this.pageNum + 2 : this.pageNum + 1);
        }
        return pageNum;
    }

    public void draw(Canvas canvas) {
        getCurrentDisplay().draw(canvas);
    }

    public void drawPrevious(Canvas canvas, int slideDistance, int pageNum) {
        if (isFlipPage)
            getCurrentDisplay().drawFlipPrevious(canvas, currentMode[getDisplayIndex(pageNum)], slideDistance);
        else
            getCurrentDisplay().drawSlidePrevious(canvas, currentMode[getDisplayIndex(pageNum)], slideDistance);
    }

    public void drawNext(Canvas canvas, int slideDistance, int pageNum) {
        if (isFlipPage)
            getCurrentDisplay().drawFlipNext(canvas, currentMode[getDisplayIndex(pageNum)], slideDistance);
        else
            getCurrentDisplay().drawSlideNext(canvas, currentMode[getDisplayIndex(pageNum)], slideDistance);
    }

    public void setFlipPage(boolean isFlipPage) {
        this.isFlipPage = isFlipPage;
    }

    public boolean isFlipPage() {
        return isFlipPage;
    }

    /**
     * Distance on a ring of pages: with ten pages and pageNum 1, page 10 is min(9, 1) = 1 away.
     */
    private int pageDistance(int index) {
        int d1, d2;

        if (index <= pageNum) {
            d1 = pageNum - index;
            d2 = getSize() + index - pageNum;
        } else {
            d1 = index - pageNum;
            d2 = pageNum + getSize() - index;
        }

        return Math.min(d1, d2);
    }

    /**
     * Loads every page within CACHE_DISTANCE of pageNum, wrapping round the ends, and clears the
     * bitmap of every other page, so no more than 2 × CACHE_DISTANCE + 1 pages keep their bitmaps.
     */
    private void updateCache() {
        for (int i = 1; i <= getSize(); i++) {
            if (pageDistance(i) <= MainActivity.CACHE_DISTANCE)
                getPage(i).loadBitmap(vMyApp.vLoader);
            else
                getPage(i).clearBitmap();
        }
    }

    public void loadCache(int pageNum) {
        if (isDoublePage) {
            DoublePageDisplay display = doubleMode[getDisplayIndex(pageNum)];
            if (display.leftPage != null) {
                display.leftPage.loadBitmap(vMyApp.vLoader);
            }
            if (display.rightPage != null) {
                display.rightPage.loadBitmap(vMyApp.vLoader);
            }
        } else {
            getPage(pageNum).loadBitmap(vMyApp.vLoader);
        }
    }

    public void dimensionChanged(Context context, float screenWidth, float screenHeight) {
        // Landscape, where the width exceeds the height, selects spreads.
        this.isDoublePage = (screenWidth > screenHeight);

        if (isDoublePage)
            currentMode = doubleMode;
        else
            currentMode = singleMode;

        if (!init) {
            init = true;
            MyApp myapp = (MyApp)context.getApplicationContext();
            notes = myapp.getNotes();
            links = myapp.getLinks();
            vMyApp.vLoader.setScreenDimension(screenWidth, screenHeight);
            updateCache();
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // In double mode each page gets half the screen width, since two pages share it.
        for (PageObject page : _objPageList) {
            if (isDoublePage)
                page.setScreenDimension(screenWidth / 2, screenHeight);
            else
                page.setScreenDimension(screenWidth, screenHeight);
        }

        for (PageDisplay display : currentMode)
            display.restoreDefaultPosition(screenWidth, screenHeight);
    }

    /**
     * Called by the Loader with placeholderUsed true for the stub, in which case page.bitmapLoaded
     * is skipped but the page is still rescaled. The panel is redrawn only when the page belongs
     * to the display now shown. Exceptions are only logged.
     */
    public void bitmapLoaded(PageObject page, boolean placeholderUsed) {
        try {
            if (!placeholderUsed) page.bitmapLoaded();
            page.scaleBitmap();
            PageDisplay display = currentMode[getDisplayIndex(page.pageNum)];
            if (display == getCurrentDisplay())
                MainActivity.panel.bitmapUpdated();
            display.restoreDefaultPosition(screenWidth, screenHeight);
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    public void stopLoader() {
        try {
            vMyApp.vLoader.stopExecutorService();
            // After this getSize is 0, yet singleMode and doubleMode still hold the old page
            // objects.
            _objPageList.clear();

        } catch (Exception e) {
        }
    }
}
