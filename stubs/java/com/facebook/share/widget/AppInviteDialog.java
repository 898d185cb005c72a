// Plain stand-in for the Facebook SDK's AppInviteDialog: the invite can always be shown; show
// displays nothing and keeps what it was given, which a run or test reads.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {

    private static final List<AppInviteContent> shown = new ArrayList<>();

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static synchronized void show(Activity activity, AppInviteContent appInviteContent) {
        shown.add(appInviteContent);
    }

    /** Stand-in only: every content given to show, oldest first. */
    public static synchronized List<AppInviteContent> getShownContents() {
        return new ArrayList<>(shown);
    }

    /** Stand-in only: forgets the shown contents. */
    public static synchronized void reset() {
        shown.clear();
    }
}
