package com.dormevo.scan.move.bean

import android.graphics.Bitmap
import android.os.Binder

/**
 * Hands a large bitmap over as a binder, which a Parcel carries by reference.
 */
class MoveBigBinder(val bitmap: Bitmap?) : Binder()
