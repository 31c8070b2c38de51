/*
 * Collects top-level helpers shared by the app's screens: bitmap work (PNG encoding, EXIF-based
 * rotation, tiled text watermark, JPEG save, gallery copy), file copying and reading, OkHttp
 * request bodies, click throttling, the soft keyboard, resource lookups and the login check. The
 * click throttle keeps its state on each view as two tags, so clickWithTrigger, withTrigger,
 * clickEnable and OnLazyClickListener all read and write the same delay and last-click time for a
 * given view. Several bitmap helpers recycle the bitmap they receive, so callers must continue
 * with the returned object. The receiver forms at the end only forward to the parameter forms.
 */
package com.dormevo.scan.move.ext

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.github.promeg.pinyinhelper.Pinyin

import com.dormevo.scan.move.R
import com.dormevo.scan.move.util.MoveSPUtils
import com.dormevo.scan.move.util.MoveSizeUtils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * Encodes as PNG, where the quality argument has no effect, then recycles the input, so the
 * caller's bitmap can't be drawn afterwards.
 */
fun bitmapToByte(bitmap: Bitmap): ByteArray? {
    val baos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    bitmap.recycle()
    return baos.toByteArray()
}

/**
 * Runs block only when isLogin() holds and returns that state either way, so a caller can both
 * gate an action and branch on the result; the Context receiver itself is not used.
 */
inline fun Context.checkLogin(noinline block: (() -> Unit)? = null): Boolean {
    val isLogin = isLogin()
    if (isLogin) {
        block?.invoke()
    }
    return isLogin
}

/**
 * The cast holds because the listener is installed on this same view; unlike clickWithTrigger
 * there is no throttling here.
 */
inline infix fun <T : View> T.click(crossinline block: T.() -> Unit){
    setOnClickListener {
        block(it as T)
    }
}
/**
 * Returns true when at least triggerDelay ms have passed since the recorded time, and records the
 * current time whether or not it passes, so rapid taps keep pushing the window forward. Example:
 * delay 600 and last click at 1000; a click at 1500 gives false and records 1500, so a click at
 * 2050 is still refused (550 < 600).
 */
fun <T : View> T.clickEnable(): Boolean {
    var result = false
    val triggerDelay = this.triggerDelay
    val triggerLastTime = this.triggerLastTime
    val currentTime = System.currentTimeMillis()
    if (currentTime - triggerLastTime >= triggerDelay) {
        result = true
    }
    this.triggerLastTime = currentTime
    return result
}
/**
 * The delay is stored on the view's tag before the listener is set, because clickEnable reads it
 * from there.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable())
            block(it as T)
    }
}
fun Context.color(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)
 /**
  * Returns 0 after copying all bytes in 1 KB chunks, or -1 if opening, reading or writing throws;
  * a null path fails when opened and so also gives -1.
  */
 fun copySdcardFile(
    fromFile: String?,
    toFile: String?
): Int {
    try {
        val fosFrom = FileInputStream(fromFile)
        val fosTo = FileOutputStream(toFile)
        val bt = ByteArray(1024)
        var c: Int
        // read returns -1 at end of stream, which stops the loop, and c holds the bytes actually
        // read, so a short final chunk is written exactly.
        while (fosFrom.read(bt).also { c = it } > 0) {
            fosTo.write(bt, 0, c)
        }
        //关闭输入输出流
        fosFrom.close()
        fosTo.close()
        return 0
    } catch (ex: Exception) {
        return -1
    }
}

/**
 * Adds the picture [fromFile] to the gallery as the PNG [toFile]: a MediaStore image row whose file
 * holds it. Android 10 and later choose the file from the folder under Pictures; older ones take the
 * path. The non-null assertions throw if the media store rejects the row.
 */
fun Context.copyToGallery(fromFile: String, toFile: File) {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, toFile.name)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + toFile.parentFile!!.name)
    else values.put(MediaStore.Images.Media.DATA, toFile.absolutePath)
    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    // The outer use closes the media store stream and the inner one closes the source file,
    // including when the copy throws.
    contentResolver.openOutputStream(uri)!!.use { File(fromFile).inputStream().use { page -> page.copyTo(it) } }
}

/**
 * Returns a mutable copy with the text tiled over it in color_BFBFBF at 14 dp, rotated -30
 * degrees, and recycles the source, so callers must switch to the returned bitmap. A source with
 * no config is copied as ARGB_8888.
 */
fun drawTextToBitmap(context: Context, mbitmap: Bitmap, text: String): Bitmap {
    val mResources: Resources = context.getResources()
    val width: Int = mbitmap.getWidth()
    val height: Int = mbitmap.getHeight()
    val bitmapConfig: Bitmap.Config = mbitmap.getConfig()

    val p = Paint(Paint.ANTI_ALIAS_FLAG)
    p.setColor(mResources.getColor(R.color.color_BFBFBF))
    p.setTextSize(MoveSizeUtils.dp2px(14f))
    p.setAntiAlias(true)
    var bitmap: Bitmap = mbitmap.copy(if (bitmapConfig != null) bitmapConfig else Bitmap.Config.ARGB_8888, true)
    val c = Canvas(bitmap)
    c.save()
    // The rotation turns about the canvas origin, so rows begin at x = -width and part of those
    // negative positions lands on the bitmap once rotated.
    c.rotate(-30f) // 旋转

    val txtWidth = p.measureText(text)
    // Rows are spaced a tenth of the height plus 80 px; for an 800x1000 bitmap they sit at y =
    // 100, 280, 460, 640, 820 and 1000.
    val txtHieht = height / 10

    // tile the text in rows; every other row is shifted by one text width
    if (height > width){
        var y = txtHieht
        var i = 0
        while (y <= height) {
            // Odd rows start one text width further right and x steps by two widths; with width
            // 800 and text 100 px, row 0 draws at -800, -600 up to 600 and row 1 at -700 up to
            // 700.
            var x = (-width).toFloat() + i % 2 * txtWidth
            while (x < width) {
                c.drawText(text, x, y.toFloat(), p)
                x += 2 * txtWidth
            }
            i++
            y += (txtHieht +80)
        }
    }else{
        // For landscape or square bitmaps the same tiling continues until y passes the width
        // instead of the height.
        var y = txtHieht
        var i = 0
        while (y <= width) {
            var x = (-width).toFloat() + i % 2 * txtWidth
            while (x < width) {
                c.drawText(text, x, y.toFloat(), p)
                x += 2 * txtWidth
            }
            i++
            y += (txtHieht + 80)
        }
    }

    // The copy no longer depends on the source, so it is recycled here; restore only undoes the
    // rotation on this canvas.
    mbitmap.recycle()
    c.restore()
    return bitmap
}
/**
 * Reads the whole file into memory in 1 KB chunks and returns null if opening or reading throws an
 * IOException, a missing file included.
 */
fun file2byte(file: File?): ByteArray? {
    var buffer: ByteArray? = null
    try {
        val fis = FileInputStream(file)
        val bos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n = 0
        while (fis.read(b).also { n = it } != -1) {
            bos.write(b, 0, n)
        }
        fis.close()
        bos.close()
        buffer = bos.toByteArray()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return buffer
}

/**
 * Builds a form part named params, with the file's own name as filename and the file contents as
 * body.
 */
fun getMultPart(file: File, params: String): MultipartBody.Part{
    val requestBody = RequestBody.create( "File".toMediaTypeOrNull(),file)
   return MultipartBody.Part.createFormData(params,file.name,requestBody)

}

/**
 * Wraps the string as a body whose media type is multipart/form-data.
 */
fun getMutil(obj :String): RequestBody{
     return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
}

/**
 * Converts character by character through Pinyin.toPinyin with no separator between results, then
 * lowercases the whole string.
 */
fun getPinYin(input: String) = buildString {
    val chars = input.toCharArray()
    for (char in chars) {
        append(Pinyin.toPinyin(char));
    }
}.lowercase()

/**
 * Uses this view's window token, so the view must be attached; flag 0 hides the keyboard however
 * it was shown.
 */
fun View.hideSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Null and empty input both return an empty string without parsing.
 */
fun htmlToSpanned(html: String?): CharSequence {
    return if (html == null || html.isEmpty()) {
        ""
    } else {
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
 /**
  * A layoutId of -1 returns the group itself; with the default attachToRoot of true, inflate
  * returns the group rather than the new child view.
  */
 fun ViewGroup.inflate(
    @LayoutRes layoutId: Int,
    attachToRoot: Boolean = true
): View {
    if (layoutId == -1) return this
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * Both a non-empty stored token and a cookie are required; the cookie check runs only when the
 * token test passes.
 */
fun isLogin() = getLoginState() && CookieClassMove.hasCookie()

fun getLoginState() = MoveSPUtils.getInstance().getString("token").isNotEmpty()

/**
 * Accepts 11 digits starting with 1 and then 3 to 9: 13812345678 passes, 12812345678 fails. A null
 * input makes matcher throw, which is caught and returned as false.
 */
fun isMobileNO(mobiles: String?): Boolean {
    return try {
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        val m = p.matcher(mobiles)
        m.matches()
    } catch (e: Exception) {
        false
    }
}

 /**
  * Maps the EXIF orientation to a rotation angle; normal, mirrored or absent orientations and
  * unreadable files all give 0.
  */
 fun readPictureDegree(path: String?): Int {
    var degree = 0
    try {
        val exifInterface = ExifInterface(path)
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            else -> {}
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return degree
}

/**
 * Fills this TypedValue by resolving attr in theme, following references to the final resource,
 * and returns the resourceId it then holds.
 */
fun TypedValue.resourceId(@AttrRes attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return resourceId
}

/**
 * Rotates through a filtered matrix and recycles the input only when createBitmap returned a
 * different object, since it can hand back the same bitmap. A null bitmap throws at the non-null
 * assertion.
 */
fun rotaingImageView(angle: Int, bitmap: Bitmap?): Bitmap {
    //旋转图片 动作
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    // 创建新的图片
    val resizedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    if (resizedBitmap != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return resizedBitmap
}
/**
 * Same rotation as rotaingImageView, but the source is left unrecycled and null passes through
 * unchanged.
 */
fun rotateBitmap(bitmap: Bitmap?,
                 degrees: Int): Bitmap? {
    var rotatedImage = bitmap
    if (rotatedImage != null) {
        val m = Matrix()
        m.postRotate(degrees.toFloat())
        rotatedImage = Bitmap.createBitmap(
            rotatedImage, 0, 0,
            rotatedImage.width, rotatedImage.height, m, true
        )
    }
    return rotatedImage
}
 /**
  * Writes JPEG at full quality, so any transparency is dropped; returns false when the file can't
  * be opened or writing throws.
  */
 fun saveBitmap(bm: Bitmap, file: File?): Boolean {
    try {
        val out = FileOutputStream(file)
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

/**
 * Affects only this window; values from 0 to 1 set the level and a negative value returns to the
 * system setting. Reassigning attributes is what applies the change.
 */
fun Activity.setBrightness(screenBrightness: Float) {
    val localLayoutParams = window.attributes
    localLayoutParams.screenBrightness = screenBrightness
    this.window.attributes = localLayoutParams
}

/**
 * Focus is requested first because the input method shows for the focused view.
 */
fun View.showSoftInput() {
    this.requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.text(@StringRes textRes: Int) = resources.getString(textRes)

/**
 * Formats epoch milliseconds in the default locale and time zone; an invalid pattern throws
 * IllegalArgumentException.
 */
fun toDateTime(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(time)

/**
 * Sets only the delay and returns the view, so a listener that calls clickEnable can be chained
 * on.
 */
fun <T : View> T.withTrigger(delay: Long = 600) = apply { triggerDelay = delay }

// View tag keys holding the click throttle delay and the last click time
var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 600
    set(delay) {
        setTag(1123461123, delay)
    }
/**
 * With no recorded click this reads -601, so with the default 600 ms delay the first clickEnable
 * sees now + 601 and passes.
 */
var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -601
    set(delay) {
        setTag(1123460103, delay)
    }

inline fun View.color(
    @ColorRes resId: Int
) = context.color(resId)

fun View.text(@StringRes resId: Int) = context.text(resId)

// The receiver forms in which the screens call the helpers above.
@JvmName("clickForm") fun click(view: View, block: View.() -> Unit) = view.click(block)
@JvmName("copySdcardFileForm") fun String.copySdcardFile(toFile: String?) = copySdcardFile(this, toFile)
@JvmName("saveBitmapForm") fun Bitmap.saveBitmap(file: File?) = saveBitmap(this, file)
@JvmName("readPictureDegreeForm") fun String?.readPictureDegree() = readPictureDegree(this)
@JvmName("rotateBitmapForm") fun Bitmap?.rotateBitmap(degrees: Int) = rotateBitmap(this, degrees)
@JvmName("isMobileNOForm") fun String?.isMobileNO() = isMobileNO(this)
@JvmName("getPinYinForm") fun String.getPinYin() = getPinYin(this)
@JvmName("drawTextToBitmapForm") fun Context.drawTextToBitmap(bitmap: Bitmap, text: String) = drawTextToBitmap(this, bitmap, text)
