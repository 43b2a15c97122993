/*
 * An AppCompatEditText that shows a clear icon at its end only while it holds text, and empties
 * the text when a touch is released over that icon. During construction, styled attributes supply
 * the icon size, optional start and end drawables, a tint and a target view id. Every compound
 * drawable is scaled and tinted once and cached in mDrawableArray, and setIconEnd reads that cache
 * to show or hide slot 2. The widget is its own TextWatcher from attach to detach, so each edit
 * refreshes the icon and fires the optional callback. On focus change it finds the target view
 * among its ancestors and mirrors focus into that view's selected state.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import net.selvobex.lk.vena.R

/**
 * 带清除按钮的编辑框
 *
 */
class EditTextWithDelete @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AppCompatEditText(context, attrs, defStyle), TextWatcher {

    /**
     * Set through setOnAfterTextChanged and run after every text change; when null, nothing extra
     * happens.
     */
    private var callback: (() -> Unit)? = null

    /**
     * Stays null unless a colour other than transparent is configured, so by default the drawables
     * keep their own colours.
     */
    private var iconTextColor: ColorFilter? = null

    /**
     * Cached result of searchById; while it is null, the lookup is repeated on every focus change.
     */
    private var targetIdView: View? = null

    val editor: EditTextWithDelete
        get() = this

    /**
     * Reused by every touch-up instead of allocating a new Rect; it is reset and refilled each
     * time.
     */
    private val deleteRect = Rect()

    /**
     * Slots follow compoundDrawablesRelative order: start, top, end, bottom. Slot 2 is the clear
     * icon and stays cached even while hidden.
     */
    private var mDrawableArray: Array<Drawable?> = arrayOf(null, null, null, null)

    /**
     * Holds pixels once init has run; the 20 is only the dp default passed through dp2px.
     */
    private var mEditIconSize = 20f

    private var targetId = NO_ID

    /**
     * Drawable resource id from attributes; 0 means none, and the XML start drawable is kept.
     */
    private var mEditIconStart = 0

    private var mEditIconEnd = 0

    private var iconColor = 0

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel, e.g. 20dp at density 2.625 gives
     * 52.5 + 0.5 = 53.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Uses the larger of the two scale ratios, so the shorter side reaches mEditIconSize and the
     * aspect ratio is kept, e.g. a 40x20 drawable with size 60 gives ratios 1.5 and 3 and a 120x60
     * result.
     */
    private fun iconSize(drawable: Drawable?) : Size{

        if (drawable == null) {
            return Size(0, 0)
        }

        val width = 1f * drawable.intrinsicWidth
        val height = 1f * drawable.intrinsicHeight

        val widthScale = mEditIconSize / width
        val heightScale = mEditIconSize / height

        val max = Math.max(widthScale, heightScale)

        return Size((width * max).toInt(), (height * max).toInt())
    }

    init {

        // Transparent serves as the "no colour given" marker, so an explicit transparent colour
        // also means no tint.
        val defColor = ContextCompat.getColor(context, android.R.color.transparent)

        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)

        // The default is 20dp converted to px. It is stored as a float for the scale maths in
        // iconSize.
        mEditIconSize = (obtainStyledAttributes.getDimensionPixelSize(R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
                dp2px(context, mEditIconSize)) * 1f)
        mEditIconStart = obtainStyledAttributes.getResourceId(net.selvobex.lk.vena.R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)
        mEditIconEnd = obtainStyledAttributes.getResourceId(net.selvobex.lk.vena.R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)
        iconColor = obtainStyledAttributes.getColor(net.selvobex.lk.vena.R.styleable.EditTextWithDeleteV2_g_edit_icon_color, defColor)
        targetId = obtainStyledAttributes.getResourceId(net.selvobex.lk.vena.R.styleable.EditTextWithDeleteV2_target_id, NO_ID)

        obtainStyledAttributes.recycle()

        if (iconColor != defColor) {
            iconTextColor = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        isFocusableInTouchMode = true

        // Starts from the drawables set in XML; the start and end slots are then replaced only
        // when the attributes name a resource.
        mDrawableArray = compoundDrawablesRelative

        if (mEditIconStart != 0) {
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }
        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }

        // setCompoundDrawables uses the bounds already on each drawable, so every non-null slot is
        // sized here before it is shown.
        for (index in 0 until mDrawableArray.size) {
            mDrawableArray[index] = mDrawableArray[index]?.run {

                val size = iconSize(this)
                setBounds(0, 0, size.width, size.height)

                iconTextColor?.let {
                    colorFilter = it
                }

                this
            }
        }

        // Sets the first visibility of the clear icon from the text the view starts with.
        setIconEnd()

        setOnFocusChangeListener { _, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${targetIdView == null}")
            if (targetIdView == null) {
                // Searching at focus time rather than in init lets the lookup run once the view
                // has a parent.
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus
        }
    }

    /**
     * Climbs the parent chain, calling findViewById on each View ancestor so siblings and their
     * descendants are reached. It returns null when targetId is NO_ID or when it reaches a parent
     * that is not a View.
     */
    private fun searchById(mView: ViewParent?): View? {
        if (targetId == NO_ID) {
            return null
        }
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        val toView = mView is View
        Log.d(TAG, "searchById mView type: $toView")
        val mParent = mView?.parent
        return if (toView) {
            val findViewById = (mView as View).findViewById<View>(targetId)
            findViewById ?: searchById(mParent)
        } else null
    }

    /**
     * Passes slot 2 as the right drawable only when the text is non-empty; the other three slots
     * are always passed.
     */
    private fun setIconEnd() {
        if (length() == 0) {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], null, mDrawableArray[3])
        } else {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the widget listens to itself once
        // per attachment.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The check uses the cached end drawable rather than the one on screen, so with empty text
        // the hit area is just the plain end padding.
        val drawable = mDrawableArray[2] ?: return super.onTouchEvent(event)

        val type = event?.action

        if (type == MotionEvent.ACTION_UP) {
            val x = event!!.rawX.toInt()
            val y = event.rawY.toInt()

            deleteRect.setEmpty()

            // The hit area is the visible rect, cut down to the total end padding, which already
            // holds the icon width, from its right edge. For example, right 1000 and total padding
            // 100 give left 900.
            getGlobalVisibleRect(deleteRect)

            // Takes the larger of the right and end total paddings.
            val paddingRight = Math.max(totalPaddingRight, totalPaddingEnd)

            deleteRect.left = deleteRect.right - paddingRight

            if (deleteRect.contains(x, y)) {
                // Clearing goes through afterTextChanged, which hides the icon and runs the
                // callback; returning true keeps the up event from default handling.
                this.setText("")
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    fun getTextString(): String {
        // Returns an empty string when the editable text is null.
        return text?.toString() ?: ""
    }
    /**
     * JvmName gives Java the getter name textString(), so it does not clash with the
     * getTextString() function above.
     */
    val textString: String @JvmName("textString") get() = getTextString()

    fun setText(mText: String) {
        super.setText(mText)
    }

    fun setOnAfterTextChanged(callback: (() -> Unit)?) {
        this.callback = callback
    }

    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.invoke()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        private const val TAG = "EditTextWithDelete"
    }
}
