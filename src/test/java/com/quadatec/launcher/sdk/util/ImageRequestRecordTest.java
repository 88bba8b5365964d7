/*
 * Checks the static ImageRequestRecord. Resources recorded under a tag come back in the order they
 * were first recorded, without duplicates. Each tag keeps its own list, and an empty or never-used
 * tag gives null.
 */
package com.quadatec.launcher.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageRequestRecordTest {

    @Test
    public void eachResourceIsKeptOncePerTagAndEmptyTagsAreIgnored() {
        ImageRequestRecord.recordRequestUrl("home", "a.png");
        ImageRequestRecord.recordRequestUrl("home", "b.png");
        // The repeat of a.png under home is not added again, while the same name under detail is a
        // separate entry.
        ImageRequestRecord.recordRequestUrl("home", "a.png");
        ImageRequestRecord.recordRequestUrl("detail", "a.png");
        ImageRequestRecord.recordRequestUrl("", "c.png");
        assertEquals(Arrays.asList("a.png", "b.png"), ImageRequestRecord.getRecordRequests("home"));
        assertEquals(Arrays.asList("a.png"), ImageRequestRecord.getRecordRequests("detail"));
        assertNull(ImageRequestRecord.getRecordRequests(""));
        assertNull(ImageRequestRecord.getRecordRequests("never"));
    }
}
