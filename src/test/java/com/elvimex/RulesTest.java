/*
 * Checks MediaUtils' time and percent arithmetic, and how ApiConfig gets the country code through
 * the locator path of the local MusicServer.
 */
package com.elvimex;

import static org.junit.Assert.assertEquals;

import com.elvimex.config.ApiConfig;

import device.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timeIsShownAsMinutesAndPaddedSeconds() {
        assertEquals("0:00", MediaUtils.formatTime(0));
        // 59999 ms is cut to 59 s, not rounded up, and 3660000 ms shows as 61 minutes with no hour
        // field.
        assertEquals("0:59", MediaUtils.formatTime(59999));
        assertEquals("2:05", MediaUtils.formatTime(125400));
        assertEquals("61:00", MediaUtils.formatTime(3660000));
    }

    @Test
    public void percentsAreCountedInWholeSeconds() {
        // 90500 and 181000 ms become 90 and 181 s, and 90 * 100 / 181 is 49.7, which is cut to 49.
        assertEquals(49, MediaUtils.percentOf(90500, 181000));
        assertEquals(100, MediaUtils.percentOf(181000, 181000));
        // a total under a second is 0/0
        assertEquals(0, MediaUtils.percentOf(500, 900));
        // 50% of 181 s is 90.5 s, which is cut to 90 s, so the result comes back in whole seconds.
        assertEquals(90000, MediaUtils.percentToMs(50, 181000));
        assertEquals(180000, MediaUtils.percentToMs(100, 180999));
        assertEquals(0, MediaUtils.percentToMs(0, 180000));
    }

    @Test
    public void countryIsLookedUpThroughTheLocatorOnlyWhileUnknown() throws Exception {
        String base = MusicServer.start();
        ApiConfig.countryCode = "";
        assertEquals("ES", ApiConfig.getCountryCode());
        assertEquals("Valencia", ApiConfig.city);
        assertEquals("VC", ApiConfig.region);
        // A code that is already set is returned as it is, so the locator is not asked even though
        // it now points at a path the server has no handler for.
        ApiConfig.countryCode = "FR";
        System.setProperty("elvimex.locator.url", base + "/nowhere");
        try {
            assertEquals("FR", ApiConfig.getCountryCode());
            // a lookup that fails gives no country, not the one of the lookup before
            ApiConfig.countryCode = "";
            assertEquals("", ApiConfig.getCountryCode());
        } finally {
            ApiConfig.countryCode = "";
            // Calling start() again leaves the running server in place and puts the locator
            // property back on its /locate path.
            MusicServer.start();
        }
    }
}
