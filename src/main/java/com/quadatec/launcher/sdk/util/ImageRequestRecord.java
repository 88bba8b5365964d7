/*
 * Records each distinct resource string once per non-empty tag, in first-seen order, in a static
 * map; getRecordRequests returns the stored list itself, or null for an empty or unseen tag.
 */
package com.quadatec.launcher.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * record requested resources per tag, each resource only once
 */

public class ImageRequestRecord {
    final static Map<String, ArrayList<String>> sRequests = new HashMap<>(10);

    public static void recordRequestUrl(String tag, String resource) {
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<String> requests = sRequests.get(tag);
            if (requests == null) {
                requests = new ArrayList<>();
                requests.add(resource);
            } else if (!requests.contains(resource)) {
                requests.add(resource);
            }
            // A new tag's fresh list is stored here; a known tag just re-puts the same list.
            sRequests.put(tag, requests);
        }
    }

    public static ArrayList<String> getRecordRequests(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return sRequests.get(tag);
        }
        return null;
    }

}
