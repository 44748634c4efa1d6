/*
 * Checks that each social button on ConnectWithUs opens its page as an ACTION_VIEW intent to the
 * right host, and that Snapchat first shows a large image that either closes from its backdrop or
 * opens the page when tapped.
 */
package com.torremex.www.wardrestaurant;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectWithUsTest {

    @Test
    public void eachLinkOpensItsPage() throws Exception {
        Backend.start();
        ConnectWithUs screen = Robolectric.buildActivity(ConnectWithUs.class).setup().get();
        // The two arrays run in parallel: each link id is paired with the host its page must open.
        int[] links = {R.id.facebook, R.id.instagram, R.id.youtube};
        String[] hosts = {"www.facebook.com", "www.instagram.com", "www.youtube.com"};
        for (int i = 0; i < links.length; i++) {
            screen.findViewById(links[i]).performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(hosts[i], page.getData().getHost());
        }
        // Snapchat first shows its big image; the backdrop closes it, the image opens the page
        View big = screen.findViewById(R.id.bigImage);
        screen.findViewById(R.id.snapchat).performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        // The first Snapchat tap opens no page, only the big image.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.bigRelative).performClick();
        assertEquals(View.GONE, big.getVisibility());
        screen.findViewById(R.id.snapchat).performClick();
        big.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.snapchat.com/"));
    }
}
