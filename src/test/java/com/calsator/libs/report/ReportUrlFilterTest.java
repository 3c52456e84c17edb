/*
 * Checks ReportUrlFilter on a FlashBean that carries a recorded touch and a view size. touchedBean
 * sets up a down at (10,20), an up at (11,21) and a 300x100 view. The first test runs one URL
 * holding every macro through the click, pause and combined filters to see which macros each one
 * replaces. The second checks that null, empty or beanless input comes back as the same object.
 */
package com.calsator.libs.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.calsator.libs.bean.FlashBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A FlashBean's tracking URLs formatted by ReportUrlFilter, and the rules beside it. */
@RunWith(RobolectricTestRunner.class)
public class ReportUrlFilterTest {

    private static FlashBean touchedBean(String json) {
        FlashBean bean = FlashBean.parseList(json).get(0);
        // The true flag marks this as the down touch and false below marks the up; their
        // coordinates fill the __DOWN_*__ and __UP_*__ macros.
        bean.recordTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0), true);
        bean.recordTouch(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 11, 21, 0), false);
        bean.viewWidth = 300;
        bean.viewHeight = 100;
        return bean;
    }

    @Test
    public void filtersReplaceTheirMacrosWithTheBeansValues() {
        String url = "http://t.invalid/c?d=__DOWN_X__,__DOWN_Y__&u=__UP_X__,__UP_Y__&s=__WIDTH__x__HEIGHT__"
                + "&v=__VIDEO_TIME__&r=__BEGIN_TIME__-__END_TIME__";
        FlashBean bean = touchedBean("[{\"videoDuration\":15,\"reportUrls\":[\"" + url + "&ts=__TS__\"]}]");
        long before = System.currentTimeMillis();

        // filterClick fills touch, size and __TS__, which becomes a millisecond time no earlier
        // than before, and leaves the video and time range macros as they are.
        String click = ReportUrlFilter.filterClick(bean, bean.reportUrls)[0];
        String prefix = "http://t.invalid/c?d=10,20&u=11,21&s=300x100&v=__VIDEO_TIME__&r=__BEGIN_TIME__-__END_TIME__&ts=";
        assertTrue(click, click.startsWith(prefix));
        assertTrue(Long.parseLong(click.substring(prefix.length())) >= before);

        String[] urls = {url};
        assertEquals("http://t.invalid/c?d=__DOWN_X__,__DOWN_Y__&u=__UP_X__,__UP_Y__&s=__WIDTH__x__HEIGHT__&v=15"
                + "&r=__BEGIN_TIME__-__END_TIME__", ReportUrlFilter.filterPause(bean, urls)[0]);
        // filterCombined fills both groups, and the time range becomes 0 to the duration, 15.
        assertEquals("http://t.invalid/c?d=10,20&u=11,21&s=300x100&v=15&r=0-15", ReportUrlFilter.filterCombined(bean, urls)[0]);
        // The filters return new strings and leave the input array unchanged.
        assertEquals(url, urls[0]);
    }

    @Test
    public void nullEmptyOrBeanlessInputComesBackAsItIs() {
        FlashBean bean = touchedBean("[{}]");
        String[] empty = {};
        String[] urls = {"http://t.invalid/c?x=__DOWN_X__"};
        assertNull(ReportUrlFilter.filterStart(bean, null));
        assertSame(empty, ReportUrlFilter.filterClose(bean, empty));
        assertSame(urls, ReportUrlFilter.filterClick(null, urls));
        // passThrough returns its input array itself, with the macros intact.
        assertSame(urls, ReportUrlFilter.passThrough(bean, urls));
        assertEquals("http://t.invalid/c?x=__DOWN_X__", urls[0]);
    }
}
