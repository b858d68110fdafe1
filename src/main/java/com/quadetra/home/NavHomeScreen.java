package com.quadetra.home;

import android.app.Activity;

/**
 * The home screen, opened once the account and playlist are valid.
 * Its content is not part of this code.
 */
public class NavHomeScreen extends Activity {
}
