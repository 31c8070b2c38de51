package com.dormevo.scan.move

import rx.Scheduler
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers

/**
 * Host setup, named in surefire's argLine: RxJava 1's own schedulers probe android.os.Build through
 * the system class loader, which under Robolectric holds the framework uninstrumented, and fail.
 * The host hands RxJava 1 the immediate scheduler instead; the app's throttleFirst only reads its clock.
 */
class HostRxSchedulersHook : RxJavaSchedulersHook() {
    /**
     * Immediate runs each action on the calling thread, so tests wait on no other thread for these
     * schedulers.
     */
    override fun getComputationScheduler(): Scheduler = Schedulers.immediate()

    override fun getIOScheduler(): Scheduler = Schedulers.immediate()

    override fun getNewThreadScheduler(): Scheduler = Schedulers.immediate()
}
