// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves. It asks
// Android for the permissions for real and emits one Permission per permission (or one for them
// all) through RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits, in the order asked, one Permission per name, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val granted = { name: String ->
            ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
        }
        val emitAll = { result: Map<String, Boolean> ->
            for (name in permissions) {
                val ok = result[name] ?: granted(name)
                emitter.onNext(Permission(name, ok,
                    !ok && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)))
            }
            emitter.onComplete()
        }
        val missing = permissions.filterNot(granted)
        if (missing.isEmpty()) {
            emitAll(emptyMap())
            return@create
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "RxPermissions#" + keys.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            emitAll(result)
        }
        launcher.launch(missing.toTypedArray())
    }

    /** Emits one Permission for all the names: granted when every one is, a rationale when any asks for it. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = requestEach(*permissions).toList()
        .map { all -> Permission(all.joinToString { it.name }, all.all { it.granted }, all.any { it.shouldShowRequestPermissionRationale }) }
        .toObservable()

    private companion object {
        val keys = AtomicInteger()
    }
}
