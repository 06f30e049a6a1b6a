/*
 * Multi-pin map activity that only swaps in the ciceroma_multi_pin_map_layout layout.
 */
package it.matrix.comunediroma.ui.mapfragment.innermapactivity;

import it.matrix.comunediroma.R;

public class CiceromaMultiPinInnerMapActivity extends InnerMapActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ciceroma_multi_pin_map_layout;
    }

}
