package com.weltara.iab;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native code (not rebuilt here): receives InAppPurchaseManager's
 * nativeInAppPurchaseEvent calls and records each (tag, subtag, text).
 */
@Implements(InAppPurchaseManager.class)
public class ShadowInAppPurchaseManager {

    public static class Event {
        public final int tag;
        public final int subTag;
        public final String text;

        Event(int tag, int subTag, String text) {
            this.tag = tag;
            this.subTag = subTag;
            this.text = text;
        }

        @Override
        public String toString() {
            return tag + " / " + subTag + " / " + text;
        }
    }

    public static final List<Event> events = new ArrayList<>();

    @Implementation
    protected static void nativeInAppPurchaseEvent(int eventTag, int eventSubTag, String eventDesc) {
        events.add(new Event(eventTag, eventSubTag, eventDesc));
    }
}
