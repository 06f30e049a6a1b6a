/*
 * An empty support-library Fragment with no views or behavior of its own.
 */
package it.matrix.comunediroma.ui;

import android.support.v4.app.Fragment;

public class TestFragment extends Fragment {
}
