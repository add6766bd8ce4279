/*
 * Puts the player's invitation code and invite url into their views and makes the action button
 * open the invitation record dialog.
 */
package com.beldafen.activity;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;

import app.beldafen.config.ConfigManager;

/** The invite poster: invitation code and url, and the invitation record. */
public class SharePosterActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_share_poster;
    }

    @Override
    protected void bind(ConfigManager cm) {
        setText(R.id.invitation_code, "邀请码: " + cm.userData.invitationCode);
        // The url is shown as it is, with no label, unlike the code above it.
        setText(R.id.invite_url, cm.userData.inviterUrl);
        findViewById(R.id.screen_action).setOnClickListener(v -> DialogManager.showInvitationRecordDialog(this));
    }
}
