/*
 * Groups app-wide static values: one action name string and two internet-status integer codes.
 */
package com.peltator.alertapp.global;

public class Constants {

    public static class ACTION {
        public static String ACTION_SELECTED_NEARBY_ITEM = "actionnearby_item_selected";
    }

    public static class InternetStatus {
        public static int ERROR = 1;
        public static int SUCCESS = 2;
    }
}
