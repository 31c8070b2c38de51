/*
 * Observes a list of function names and adds one tab per name in list order. It then calls
 * showFunciton with -1 and attaches a listener that opens the common tip dialog with the selected
 * tab's position.
 */
package com.dormevo.scan.move.ui.camera

import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.google.android.material.tabs.TabLayout

class TabFunctionObserver(var activity: MoveCameraNewActivity) : Observer<List<String>> {
    override fun onChanged(t: List<String>?) {
        // A null emission is ignored, so the existing tabs stay as they are.
        if (t != null) {
            for (i in 0..t.size - 1) {
                activity.addTab(t[i])
            }
            activity.showFunciton(-1)
            activity.findViewById<TabLayout>(R.id.tab_function)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        activity.showCommonTipDialog(0, tab.position)
                    }

                })
        }

    }

}
