// Stand-in for Anko's sdk27 listener helpers (org.jetbrains.anko.sdk27.listeners), which no
// registry here serves: the one the app calls, handing the lambda to the real listener.
package org.jetbrains.anko.sdk27.listeners

import android.widget.RadioGroup

fun RadioGroup.onCheckedChange(l: (group: RadioGroup?, checkedId: Int) -> Unit) {
    setOnCheckedChangeListener { group, checkedId -> l(group, checkedId) }
}
