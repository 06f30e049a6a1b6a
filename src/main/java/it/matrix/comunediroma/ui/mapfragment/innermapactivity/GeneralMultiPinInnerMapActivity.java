/*
 * Reuses InnerMapActivity and only supplies the general multi-pin map layout through getLayoutId.
 */
package it.matrix.comunediroma.ui.mapfragment.innermapactivity;

import it.matrix.comunediroma.R;

/**
 * Hosted activity displaying map.
 * 
 */
public class GeneralMultiPinInnerMapActivity extends InnerMapActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.general_multi_pin_map_layout;
    }

}
