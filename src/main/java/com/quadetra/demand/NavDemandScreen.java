package com.quadetra.demand;

import android.app.Activity;

/**
 * Started by NavPopcornScreen. Its content is not part of this code.
 */
public class NavDemandScreen extends Activity {
}
