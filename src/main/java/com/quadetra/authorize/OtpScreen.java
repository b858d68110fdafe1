package com.quadetra.authorize;

import android.app.Activity;

/**
 * Asks for the one-time password that activates this box.
 * Its content is not part of this code.
 */
public class OtpScreen extends Activity {
}
