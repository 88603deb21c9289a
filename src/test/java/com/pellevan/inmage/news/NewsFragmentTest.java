package com.pellevan.inmage.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.R;
import com.pellevan.inmage.store.StoreFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * list holds the news items and article holds the open article's lines; showNews sets both,
     * and every helper reads them, so they stay null until it runs.
     */
    private MainActivity activity;
    private RecyclerView list;
    private RecyclerView article;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        NewsServer.start();
    }

    private void showNews() {
        activity.showNewsPage();
        // Runs the posted fragment transaction and layout on the main looper, so findViewById
        // finds the page's views.
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.listView);
        article = (RecyclerView) activity.findViewById(R.id.listView2);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times; each round is 10 ms of real sleep plus 50 ms of looper time, so
        // about 3 s of wall clock and 15 s of simulated time in all. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    private Callable<Boolean> count(final RecyclerView view, final int n) {
        // Also requires a bound holder at position 0, so the items are laid out and not merely
        // counted.
        return () -> view.getAdapter() != null && view.getAdapter().getItemCount() == n
                && view.findViewHolderForAdapterPosition(0) != null;
    }

    private View item(RecyclerView view, int pos) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // item is scrolled into view and the looper is idled to let the layout pass run first.
        view.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return view.findViewHolderForAdapterPosition(pos).itemView;
    }

    // What an item shows: its text (without MyTextView's letter spacing), "[image]", or "" when nothing
    private List<String> lines(RecyclerView view) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            View v = item(view, i);
            TextView text = (TextView) v.findViewById(R.id.textView);
            // When the text and the image are both visible, the text wins.
            lines.add(text.getVisibility() == View.VISIBLE ? text.getText().toString().replace("\u00A0", "")
                    : v.findViewById(R.id.image).getVisibility() == View.VISIBLE ? "[image]" : "");
        }
        return lines;
    }

    private void tap(RecyclerView view, int pos) {
        View v = item(view, pos);
        // getLeft and getTop are relative to the RecyclerView, so this is the item's centre in the
        // list's own coordinates; for example, an item at top 200 with height 100 gives y = 250.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFirstArticle() throws Exception {
        showNews();
        // Four list items come from the server's files, and the first article has six lines.
        waitFor(count(list, 4));
        tap(list, 0);
        waitFor(count(article, 6));
    }

    @Test
    public void listShowsServerItemsWithThumbnails() throws Exception {
        showNews();
        waitFor(count(list, 4));
        assertEquals(Arrays.asList("First Light", "Grain Notes", "Our Site", "Filter Packs"), lines(list));
        assertEquals(View.GONE, activity.findViewById(R.id.textProblem).getVisibility());
        for (int i = 0; i < 4; i++) {
            final ImageView thumb = (ImageView) item(list, i).findViewById(R.id.image);
            // Thumbnails arrive asynchronously, so each one is awaited before the size check.
            waitFor(() -> thumb.getDrawable() != null);
        }
        assertEquals(8, ((ImageView) item(list, 0).findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void itemOpensArticleAndNextOpensTheFollowing() throws Exception {
        openFirstArticle();
        assertEquals(View.VISIBLE, article.getVisibility());
        assertEquals(Arrays.asList("First Light", "Shot at dawn.", "Caption", "Inmage", "[image]", "NEXT ARTICLE"),
                lines(article));
        // Image=4:image.jpg: ratio 4 of the article's width, plus the margin
        assertEquals(article.getWidth() / 4 + 16, item(article, 4).getLayoutParams().height);
        waitFor(() -> ((ImageView) item(article, 4).findViewById(R.id.image)).getDrawable() != null);

        item(article, 5).performClick();
        waitFor(count(article, 5));
        assertEquals(Arrays.asList("Grain Notes", "Film grain, done softly.", "[image]", "[image]", "NEXT ARTICLE"),
                lines(article));
        // Here the ratio is 2: a width of 400 gives 216.
        assertEquals(article.getWidth() / 2 + 16, item(article, 2).getLayoutParams().height);
        // Image=image.jpg;link: no ratio, as tall as its picture
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, item(article, 3).getLayoutParams().height);

        // on through the link and store items, whatever their kind, and round to the first
        for (String title : new String[]{"Our Site", "Filter Packs", "First Light"}) {
            // Each next article installs a new adapter, so an adapter that differs from this one
            // marks the switch.
            final RecyclerView.Adapter shown = article.getAdapter();
            // The last line is always the next-article item, whatever kind the current item is.
            item(article, shown.getItemCount() - 1).performClick();
            waitFor(() -> article.getAdapter() != shown && article.findViewHolderForAdapterPosition(0) != null);
            // The title is waited for separately, because the new adapter may be set before its
            // first line shows the new title.
            waitFor(() -> lines(article).get(0).equals(title));
        }
        // Ends back on the list, which must show its four items again after the round trip.
        showNews();
        waitFor(count(list, 4));
    }

    @Test
    public void urlItemOpensItsPage() throws Exception {
        showNews();
        waitFor(count(list, 4));
        // With this setting on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so this tap checks that the page survives having no handler for the
        // link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, 2); // no app for the link: nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.photo-app.example/", intent.getDataString());
        // Opening the link leaves the list shown.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void storeItemOpensStore() throws Exception {
        showNews();
        waitFor(count(list, 4));
        tap(list, 3);
        // The store item replaces the container's fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StoreFragment);
    }

    @Test
    public void backClosesArticleThenBoardThenLeaves() throws Exception {
        openFirstArticle();
        // Opening an article hides the list.
        waitFor(() -> list.getVisibility() == View.GONE);
        activity.onBackPressed();
        waitFor(() -> article.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);

        final View board = activity.findViewById(R.id.webView);
        activity.findViewById(R.id.board).performClick();
        // The board control shows the web view in place of the list.
        waitFor(() -> board.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        activity.onBackPressed();
        waitFor(() -> board.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);

        // With no article or board open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownLeavesListEmptyAndProblemShown() throws Exception {
        NewsServer.stop();
        showNews();
        // Runs a fixed 50 rounds (about 0.5 s real, 2.5 s looper time) instead of waitFor, because
        // the expected outcome is that nothing arrives.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // An adapter is set even when the load fails, so the count is 0 rather than a null
        // adapter.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textProblem).getVisibility());
    }
}
