package com.quadetra.popcorn;

import android.app.Activity;

/**
 * Started by NavPopcornScreen. Its content is not part of this code.
 */
public class NavPopcornPlayer extends Activity {
}
