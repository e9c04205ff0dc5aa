/*
 * A SwitchCompat that paints a filled circle centred on itself, which grows out to the farthest
 * corner of its parent when checked and shrinks back when unchecked. setChecked starts one of two
 * animators over a "phase" value from 0 to 1. setPhase turns each phase into a radius and
 * invalidates the view, and onDraw paints the circle beneath the switch. The first onDraw measures
 * the view's place in its parent to set the full radius.
 */
package hu.elsato.mobile.respresso.live_edit.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import hu.elsato.mobile.respresso.live_edit.R

class RespressoSwitchCompat : SwitchCompat {
    private var mIsChecked: Boolean = false
    private var mIsCheckedChange: Boolean = false
    private val mCirclePaint = Paint()

    private var radius: Float = 0f
    /**
     * aimedRadius is the full radius set on the first draw; aimedBackRadius is the radius caught
     * at the moment of unchecking, so shrinking starts from the current size.
     */
    private var aimedRadius: Float = 0f
    private var aimedBackRadius: Float = 0f
    /**
     * Last phase seen while unchecked, used as the start of growth when the switch is checked
     * again mid-shrink.
     */
    private var currentPhase: Float = 0f
    /**
     * Stays null until the first onDraw, so it also marks that the one-time measurement has run.
     */
    private var offsetViewBounds: Rect? = null
    private var animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "phase", 0f, 1f)
    private var animatorBack: ObjectAnimator = ObjectAnimator.ofFloat(this, "phase", 1f, 0f)

    private var mAnimationDuration: Long = 800
    private var mFillColor = Color.GREEN

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(attrs)
        init()
    }

    /**
     * Without attributes, init applies the defaults of 800 ms and green.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    private fun initAttrs(attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RespressoSwitchCompat)
        // Falls back to 800 ms and green when the attributes are absent.
        mAnimationDuration = attributes.getInteger(R.styleable.RespressoSwitchCompat_animation_duration, 800).toLong()
        mFillColor = attributes.getColor(R.styleable.RespressoSwitchCompat_fill_color, Color.GREEN)

        attributes.recycle()
    }

    private fun init() {
        mCirclePaint.color = mFillColor

        animator.duration = mAnimationDuration
        animator.interpolator = AccelerateInterpolator()

        animatorBack.duration = mAnimationDuration
        animatorBack.interpolator = DecelerateInterpolator()
    }


    /**
     * Example: aimedRadius 500 and phase 0.4 give a radius of 200.
     */
    fun setPhase(phase: Float) {
        if (isChecked) {
            radius = aimedRadius * phase
        } else {
            radius = aimedBackRadius * phase
            currentPhase = phase
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (offsetViewBounds == null) {
            offsetViewBounds = Rect()
            getDrawingRect(offsetViewBounds)
            // Translate this view's bounds into the parent's coordinates
            (parent as ViewGroup).offsetDescendantRectToMyCoords(this, offsetViewBounds)

            // Let the circle be drawn outside of this view's bounds
            (parent as ViewGroup).clipChildren = false
            // Computed only once, so later layout changes leave the radius as it was.
            aimedRadius = getDrawRadius(offsetViewBounds)
        }

        if (mIsCheckedChange) {
            mIsCheckedChange = false
        }

        // Drawn before super so the track and thumb paint over the circle.
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, mCirclePaint)
        super.onDraw(canvas)
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // The super constructor calls this before the animators are created, so no animation
        // starts then.
        @Suppress("SENSELESS_COMPARISON")
        if (animatorBack == null) return

        // Repeated calls with an unchanged state start no animation.
        if (mIsChecked == checked) {
            mIsCheckedChange = false
            return
        }

        mIsChecked = checked
        mIsCheckedChange = true
        if (mIsChecked) {
            animatorBack.cancel()
            // Example: if unchecked at phase 0.5, re-checking grows from 0.5 to 1 rather than from
            // 0.
            animator.setFloatValues(currentPhase, 1f)
            animator.start()
        } else {
            animator.cancel()
            aimedBackRadius = radius
            animatorBack.start()
        }
    }

    /**
     * Get the radius we want to draw from the center of this view to the point most far away from it on the parent
     */
    private fun getDrawRadius(relative: Rect?): Float {
        if (relative == null) {
            return 0f
        }

        // Horizontal distance from the view's centre to the farther parent edge; for parent width
        // 1000 and view left 100, right 300, max(200, 800) gives 800.
        val rPosX = Math.max(relative.left + width / 2,
            (parent as View).width - (relative.right - width / 2))
        val rPosY = Math.max(relative.top + height / 2,
            (parent as View).height - (relative.bottom - height / 2))

        // Hypotenuse of the two distances, reaching the farthest parent corner.
        return Math.sqrt(Math.pow(rPosX.toDouble(), 2.0) + Math.pow(rPosY.toDouble(), 2.0)).toFloat()
    }
}
