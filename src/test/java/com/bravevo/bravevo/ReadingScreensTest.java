/*
 * Walks the reading screens after a full launch: the fact screen's stepping, wrapping and saved
 * index, which labels each fact shows, and opening a fact screen before any fact is loaded. It
 * also covers the video, sources, learn-more and graphic screens, image storage, and the contents
 * list with its search and observer cleanup. Facts are addressed by their number, and the 10 free
 * ones start at #3 and end at #53.
 */
package com.bravevo.bravevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravevo.bravevo.activity.ContentsActivity;
import com.bravevo.bravevo.activity.FactActivity;
import com.bravevo.bravevo.activity.GraphicActivity;
import com.bravevo.bravevo.activity.LearnMore2;
import com.bravevo.bravevo.activity.LearnMoreImageActivity;
import com.bravevo.bravevo.activity.SourceActivity;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.InconvenientPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {

    private InconvenientMainActivity main;

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        main = AppDriver.startMain();
    }

    private FactActivity openFact(int index) throws Exception {
        // handleTap opens the remembered index, so storing it first makes the tap open that fact.
        InconvenientPreferences.getSharedInstance(main).setCurrentFactIndex(index);
        main.handleTap(null);
        return AppDriver.next(main);
    }

    private static int visibility(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void factScreenStepsThroughTheFactsAndWrapsAtBothEnds() throws Exception {
        ActivityController<FactActivity> controller = Robolectric.buildActivity(FactActivity.class,
                new Intent().putExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, 3)).setup();
        FactActivity fact = controller.get();
        assertEquals("Fact #3", AppDriver.text(fact, R.id.fact_index_textview));
        assertEquals("First and foremost, CO2 is plant food.", AppDriver.text(fact, R.id.fact_title_textview));
        assertEquals(View.VISIBLE, visibility(fact, R.id.fact_graphic));

        // Backward from #3, the first fact, wraps to the last one, #53. Two steps forward then go
        // 53 to 3 to 5, so stepping follows the list order and not the numbers.
        fact.handleBackward(null);
        assertEquals("Fact #53", AppDriver.text(fact, R.id.fact_index_textview));
        fact.handleForward(null);
        fact.handleForward(null);
        assertEquals("Fact #5", AppDriver.text(fact, R.id.fact_index_textview));

        // recreate builds a new instance that still shows #5, so the current position survives a
        // configuration change.
        fact = controller.recreate().get();
        assertEquals("Fact #5", AppDriver.text(fact, R.id.fact_index_textview));
        fact.handleTapGraphic(null);
        // The graphic's file name is the fact number padded to two digits.
        assertEquals("fact_05.jpg", shadowOf(fact).getNextStartedActivity().getStringExtra(GraphicActivity.INCONVENIENT_GRAPHIC_KEY));

        // Pausing and stopping writes the current position to preferences.
        controller.pause().stop();
        assertEquals(5, InconvenientPreferences.getSharedInstance(fact).getCurrentFactIndex());
    }

    @Test
    public void labelsShowOnlyWhereTheFactHasThem() throws Exception {
        FactActivity full = openFact(3);
        assertEquals(View.VISIBLE, visibility(full, R.id.fact_source_textview));
        assertEquals(View.VISIBLE, visibility(full, R.id.fact_video_textview));
        assertEquals(View.VISIBLE, visibility(full, R.id.fact_learn_more_textview));

        // Fact 12 has no source, video, learn-more text or graphic, and all four views are
        // INVISIBLE rather than GONE.
        FactActivity bare = openFact(12);
        assertEquals(View.INVISIBLE, visibility(bare, R.id.fact_source_textview));
        assertEquals(View.INVISIBLE, visibility(bare, R.id.fact_video_textview));
        assertEquals(View.INVISIBLE, visibility(bare, R.id.fact_learn_more_textview));
        assertEquals(View.INVISIBLE, visibility(bare, R.id.fact_graphic));

        // Stepping to #13 shows the graphic again, so visibility is worked out afresh at each
        // step.
        bare.handleForward(null);
        assertEquals("Fact #13", AppDriver.text(bare, R.id.fact_index_textview));
        assertEquals(View.VISIBLE, visibility(bare, R.id.fact_graphic));
    }

    @Test
    public void factScreenOpenedBeforeTheFactsLoadWaitsForThemAndLoadsThemOnce() throws Exception {
        AppDriver.reset();
        FactManager facts = FactManager.getInstance();
        FactActivity fact;
        // The screen is built and tapped before any fact exists. These taps must neither fail nor
        // move the screen off #3 once loading ends.
        synchronized (facts) {
            // holds the load thread back while the screen opens with no index and is tapped
            fact = Robolectric.buildActivity(FactActivity.class).setup().get();
            assertEquals("Loading Facts", AppDriver.text(fact, R.id.fact_title_textview));
            fact.handleForward(null);
            fact.handleBackward(null);
        }
        // A count above 10 would mean the facts loaded twice. With one load the wait uses up its
        // 200 ten-millisecond rounds, about two seconds, and the count stays at 10.
        AppDriver.idleUntil(() -> facts.getFactsCount() > 10);
        assertEquals(10, facts.getFactsCount());
        // The taps made during loading left no trace: the screen opens at #3, and forward goes to
        // #5.
        assertEquals("Fact #3", AppDriver.text(fact, R.id.fact_index_textview));
        fact.handleForward(null);
        assertEquals("Fact #5", AppDriver.text(fact, R.id.fact_index_textview));
    }

    @Test
    public void imageWrittenIntoAppStorageReportsSuccess() {
        // reset cleared the storage path, so it has to be built from a context before any write.
        ImageManager.sharedInstance.generateAppStoragePath(main);
        // Writes three bytes and expects the write to succeed and the file to be found afterwards.
        assertTrue(ImageManager.sharedInstance.writeImageFileIntoAppStorage("saved.jpg", new byte[] {1, 2, 3}));
        assertTrue(ImageManager.sharedInstance.imageFileIsInAppStorage("saved.jpg"));
    }

    @Test
    public void videoLabelOpensTheFactsUrl() throws Exception {
        FactActivity fact = openFact(21);
        fact.findViewById(R.id.fact_video_textview).performClick();
        Intent video = shadowOf(fact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Each fact carries its own video address, and the label opens it with ACTION_VIEW.
        assertEquals("https://www.example.org/videos/21", video.getDataString());
    }

    @Test
    public void sourcesListOpensOnlySourcesThatHoldAUrl() throws Exception {
        FactActivity fact = openFact(5);
        fact.findViewById(R.id.fact_source_textview).performClick();
        SourceActivity sources = AppDriver.next(fact);
        assertEquals("Sources for fact #5", AppDriver.text(sources, R.id.source_fact_index_textview));

        ListView list = sources.findViewById(R.id.sources_listview);
        // Fact 5 lists two sources. Row 1 has no address, so tapping it starts nothing, while row
        // 0 opens its own address.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(sources).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        assertEquals("https://www.example.org/oceans", shadowOf(sources).getNextStartedActivity().getDataString());
    }

    @Test
    public void learnMoreShowsItsParagraphsApart() throws Exception {
        FactActivity fact = openFact(13);
        fact.findViewById(R.id.fact_learn_more_textview).performClick();
        LearnMore2 learnMore = AppDriver.next(fact);
        assertEquals("Learn more about fact #13", AppDriver.text(learnMore, R.id.learn_more2_fact_index_textview));
        // The text has a blank line between the two paragraphs.
        assertEquals("Sample learn-more text about the seasons.\n\nA second sample paragraph.",
                AppDriver.text(learnMore, R.id.learn_more2_fact_text));
    }

    @Test
    public void learnMoreWithImageOpensItsGraphic() throws Exception {
        FactActivity fact = openFact(10);
        fact.findViewById(R.id.fact_learn_more_textview).performClick();
        LearnMoreImageActivity learnMore = AppDriver.next(fact);
        assertEquals("Learn more about fact #10", AppDriver.text(learnMore, R.id.learn_more_image_factindextextview));
        // The text also has a blank line between paragraphs, and tapping the graphic opens an
        // image that loads.
        assertTrue(AppDriver.text(learnMore, R.id.learn_more_image_maintextview).contains("paragraph.\n\nSample"));

        learnMore.handleTapGraphic(null);
        GraphicActivity graphic = AppDriver.next(learnMore);
        assertNotNull(((ImageView) graphic.findViewById(R.id.graphic_photoview)).getDrawable());
    }

    @Test
    public void graphicTapShowsTheFactsImage() throws Exception {
        FactActivity fact = openFact(3);
        fact.handleTapGraphic(null);
        GraphicActivity graphic = AppDriver.next(fact);
        assertNotNull(((ImageView) graphic.findViewById(R.id.graphic_photoview)).getDrawable());
    }

    @Test
    public void contentsListsFiltersAndOpensAFactRememberingItsRow() throws Exception {
        ActivityController<ContentsActivity> controller = Robolectric.buildActivity(ContentsActivity.class).setup();
        ContentsActivity contents = controller.get();
        final ListView list = contents.findViewById(R.id.content_listview);
        assertEquals(10, list.getAdapter().getCount());

        // Row 5 of the unfiltered list is fact 21, and the tapped row is saved as the selected
        // contents item.
        list.performItemClick(null, 5, 5);
        assertEquals(21, shadowOf(contents).getNextStartedActivity().getIntExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, -1));
        assertEquals(5, InconvenientPreferences.getSharedInstance(contents).getSelectedContentsItem());

        ((EditText) contents.findViewById(R.id.contents_search_edit)).setText("SEA ICE");
        // The search ignores case, and "SEA ICE" leaves one row, fact 13. The filter's result is
        // posted from another thread, so the test idles until it arrives.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(13, shadowOf(contents).getNextStartedActivity().getIntExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, -1));

        // Destroying the contents screen removes its observer from FactManager, so the count drops
        // by exactly one.
        int observers = FactManager.getInstance().countObservers();
        controller.pause().stop().destroy();
        assertEquals(observers - 1, FactManager.getInstance().countObservers());
    }
}
