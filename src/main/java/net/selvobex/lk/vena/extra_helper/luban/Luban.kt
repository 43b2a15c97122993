/*
 * Runs the compression of each loaded path as its own task on one shared single-thread executor.
 * All Luban launches in the process therefore compress one at a time, and onStart, then onSuccess
 * or onError, are posted to the main thread. compress() returns the source unchanged when the
 * filter rejects it or it is small enough; otherwise it reads the bounds, picks a sample size,
 * decodes, rotates and writes a new file. The tasks keep reading the Builder itself, so changing
 * the builder after launch() affects compressions that have not run yet.
 */
package net.selvobex.lk.vena.extra_helper.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Image compression before upload: scales a picture down by a power of two until its long side is at
 * most [MAX_SIDE] px, turns it upright from its EXIF orientation and writes it as JPEG (PNG when
 * focusAlpha is set and the picture has transparency) into the target dir.
 *
 * `Luban.with(ctx).load(path).ignoreBy(100).setTargetDir(dir).setFocusAlpha(false).filter { .. }
 * .setCompressListener(listener).launch()`
 */
class Luban private constructor(private val builder: Builder) {

    companion object {
        /**
         * This is the long-side limit in pixels; the sample size is the smallest power of two that
         * brings the long side down to it or below.
         */
        private const val MAX_SIDE = 1280
        /**
         * This is the JPEG quality; PNG is lossless and ignores it.
         */
        private const val QUALITY = 60
        /**
         * Shared by every Luban in the process and never shut down, so compressions from separate
         * launches queue behind each other on one thread.
         */
        private val mExecutor = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)
    }

    class Builder internal constructor(internal val context: Context) {
        internal val paths = mutableListOf<String>()
        /**
         * Compared against the file length as ignoreKb * 1024 bytes; with 100, a file of 102400
         * bytes or less is returned as it is.
         */
        internal var ignoreKb = 100
        /**
         * Null means the app's cache dir.
         */
        internal var targetDir: String? = null
        internal var focusAlpha = false
        internal var predicate: ((String) -> Boolean)? = null
        internal var listener: OnCompressListener? = null

        fun load(path: String): Builder = apply { paths.add(path) }

        /**
         * Files of at most this many KB are returned as they are.
         */
        fun ignoreBy(sizeKb: Int): Builder = apply { ignoreKb = sizeKb }

        fun setTargetDir(dir: String): Builder = apply { targetDir = dir }

        /**
         * Keeps transparency (PNG output) for pictures that have it.
         */
        fun setFocusAlpha(focusAlpha: Boolean): Builder = apply { this.focusAlpha = focusAlpha }

        /**
         * Only paths for which it returns true are compressed; the others are returned as they are.
         */
        fun filter(predicate: (String) -> Boolean): Builder = apply { this.predicate = predicate }

        fun setCompressListener(listener: OnCompressListener): Builder = apply { this.listener = listener }

        /**
         * Compresses every loaded path on a background thread, one listener call each.
         */
        fun launch() {
            Luban(this).launch()
        }
    }

    /**
     * Bound to the main looper, so it can be created on any thread; every listener call goes
     * through it.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    private fun launch() {
        val listener = builder.listener
        builder.paths.forEach { path ->
            mMainHandler.post { listener?.onStart() }
            mExecutor.execute {
                try {
                    val file = compress(path)
                    mMainHandler.post { listener?.onSuccess(file) }
                } catch (e: Throwable) {
                    mMainHandler.post { listener?.onError(e) }
                }
            }
        }
    }

    private fun compress(path: String): File {
        val source = File(path)
        if (!source.isFile) throw IOException("no such file: $path")
        // Checking for == false treats only an explicit rejection as filtered; with no predicate
        // (null), every path goes through.
        if (builder.predicate?.invoke(path) == false || source.length() <= builder.ignoreKb * 1024L) {
            return source
        }

        // The first pass reads only the dimensions and allocates no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(source, bounds)
        // BitmapFactory leaves the sizes at -1 when it cannot read the header.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: $path")

        var sampleSize = 1
        // With 4000x3000, the long side is 4000/1=4000, then 4000/2=2000, then 4000/4=1000 ≤ 1280,
        // so sampleSize is 4 and the bitmap 1000x750. Integer division means a side of 1281 still
        // doubles.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        // The decoder treats sample sizes as powers of two, which the doubling loop guarantees.
        var bitmap = decode(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("cannot decode: $path")

        val degrees = rotation(path)
        if (degrees != 0) {
            // A 90 or 270 degree turn swaps width and height; filter=true smooths the resampled
            // pixels.
            val rotated = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                Matrix().apply { postRotate(degrees.toFloat()) }, true
            )
            // createBitmap may hand back the same object when nothing changes, so only a distinct
            // source is recycled.
            if (rotated != bitmap) bitmap.recycle()
            bitmap = rotated
        }

        // PNG only when it is both asked for and the decoded bitmap reports alpha; everything else
        // becomes JPEG, which has no alpha.
        val png = builder.focusAlpha && bitmap.hasAlpha()
        val dir = File(builder.targetDir ?: builder.context.cacheDir.absolutePath)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("cannot create $dir")
        // The name is the current time in ms plus a random 0–999, so two outputs in the same
        // millisecond rarely share a name.
        val target = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}" + if (png) ".png" else ".jpg")
        FileOutputStream(target).use {
            bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, QUALITY, it)
        }
        bitmap.recycle()
        return target
    }

    private fun decode(file: File, options: BitmapFactory.Options): Bitmap? {
        // Each decode opens a fresh stream, because the bounds pass consumes the first one; use
        // closes it even when decoding throws.
        return BufferedInputStream(FileInputStream(file)).use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * Degrees to turn the picture upright, from its EXIF orientation (0 when it has none).
     */
    private fun rotation(path: String): Int {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                // Only the three plain rotations map to degrees; mirrored orientations fall to 0,
                // like a missing tag.
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            // An unreadable EXIF block leaves the picture as it is.
            0
        }
    }
}
