/*
 * Multi-pin map activity that only swaps in the bikesharing map layout.
 */
package it.matrix.comunediroma.ui.mapfragment.innermapactivity;

import it.matrix.comunediroma.R;

public class MobilitaMultiPinInnerMapActivity extends InnerMapActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.bikesharing_multi_pin_map_layout;
    }

}
