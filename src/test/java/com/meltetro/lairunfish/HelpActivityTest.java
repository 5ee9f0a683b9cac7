/*
 * Opens HelpActivity and clicks its rows. The two guide rows must start HelpBrowserActivity, whose
 * WebView loads UrlUtils.HELP followed by a topic number, and the page the platform serves at that
 * address must carry the topic's heading. Each other row must only toast that it is in development
 * and start nothing.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.meltetro.lairunfish.ui.HelpActivity;
import com.meltetro.lairunfish.ui.HelpBrowserActivity;
import com.meltetro.lairunfish.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private Activity help;

    @Before
    public void setUp() {
        TestSupport.platform();
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    @Test
    public void guideRowsOpenThePlatformsHelpPages() throws Exception {
        // Each pair holds a row id and the number appended to UrlUtils.HELP; topics[i] is the
        // heading expected on page i.
        int[][] rows = {{R.id.rl_useing, 1}, {R.id.rl_fault, 2}};
        String[] topics = {"使用说明", "故障处理"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i][0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own click.
            Intent next = shadowOf(help).getNextStartedActivity();
            assertEquals(HelpBrowserActivity.class.getName(), next.getComponent().getClassName());
            Activity browser = Robolectric.buildActivity(HelpBrowserActivity.class, next).setup().get();
            String url = shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl();
            assertEquals(UrlUtils.HELP + rows[i][1], url);
            // Stripping the platform address leaves the path to request; this relies on the loaded
            // URL starting with the address returned by platform().
            String page = TestSupport.post(url.substring(TestSupport.platform().length()));
            // The page text serves as the failure message, so a wrong page is shown in full.
            assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<h1>" + topics[i] + "</h1>"));
        }
    }

    @Test
    public void otherRowsAreNotReadyYet() {
        for (int row : new int[] {R.id.rl_problem, R.id.rl_about, R.id.rl_consult, R.id.rl_updown}) {
            // Clearing the toasts makes sure the latest toast comes from this row's click.
            ShadowToast.reset();
            help.findViewById(row).performClick();
            assertEquals("正在开发中……", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(help).getNextStartedActivity());
        }
    }
}
