package com.quadetra.series;

import android.app.Activity;

/**
 * Started by NavSeriesDetails. Its content is not part of this code.
 */
public class NavSeriesSearchScreen extends Activity {
}
