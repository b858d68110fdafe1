package com.quadetra.update;

import android.app.Activity;

/**
 * Offers the newer version that UpdateService found.
 * Its content is not part of this code.
 */
public class NavUpdateScreen extends Activity {
}
