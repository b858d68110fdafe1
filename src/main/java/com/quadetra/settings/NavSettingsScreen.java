package com.quadetra.settings;

import android.app.Activity;

/**
 * The settings screen; the "fragment" extra names the page to open (account, renew, card, playlist).
 * Its content is not part of this code.
 */
public class NavSettingsScreen extends Activity {
}
