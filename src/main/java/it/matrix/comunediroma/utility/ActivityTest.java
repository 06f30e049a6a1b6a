/*
 * Minimal activity that only shows the R.layout.prova layout, with no views, listeners or state of
 * its own.
 */
package it.matrix.comunediroma.utility;

import android.app.Activity;
import android.os.Bundle;

import it.matrix.comunediroma.R;

public class ActivityTest extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prova);
    }
}
