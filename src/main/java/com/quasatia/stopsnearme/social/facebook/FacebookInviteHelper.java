/*
 * Shows the Facebook app invite dialog only when the SDK reports it can. Once shown, records
 * clicked_share in the "states" preferences. isShareAvailable exposes the same canShow check so
 * callers can test it first.
 */
package com.quasatia.stopsnearme.social.facebook;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class FacebookInviteHelper {

    public static void shareAppInvite(Activity activity) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://media-host.example/media/sk2_notext.jpeg")
                    .build();
            AppInviteDialog.show(activity, content);
            SharedPreferences preferences = activity.getSharedPreferences("states", Activity.MODE_PRIVATE);
            // Set as soon as the dialog is shown, not when an invite is sent; nothing is recorded
            // when the dialog cannot show.
            preferences.edit().putBoolean("clicked_share", true).apply();
        }
    }
    public static boolean isShareAvailable(){
        return AppInviteDialog.canShow();
    }
}
