package component

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.CompoundButton

/** A check box drawn as a rounded box with a tick; a tap toggles it, [setChecked] sets it (optionally animating the tick). */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CompoundButton(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND }
    private val tick = Path()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    init {
        // Removes the default box and background so only the shape drawn in onDraw shows.
        buttonDrawable = null
        background = null
        isClickable = true
    }

    /**
     * Only checking with animate draws the tick from 0 to 1 over 300ms; every other case jumps
     * straight to the end state.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        // Stops a running tick animation so it cannot overwrite progress after the new state.
        animator?.cancel()
        // The override below first snaps progress to 1; the animator then restarts it from 0.
        isChecked = checked
        if (animate && checked) animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Taps toggle through here, so a tap never animates the tick.
        progress = if (checked) 1f else 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Draws in a square of the shorter side, e.g. 100x60 gives 60x60 with a 6px stroke and a
        // 12px corner radius.
        val s = minOf(width, height).toFloat()
        val stroke = s / 10
        paint.strokeWidth = stroke
        paint.style = if (isChecked) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        paint.color = if (isChecked) Color.parseColor("#FF4CAF50") else Color.GRAY
        // Inset by one stroke width so the stroke is not cut at the edges.
        canvas.drawRoundRect(stroke, stroke, s - stroke, s - stroke, s / 5, s / 5, paint)
        if (progress <= 0f) return
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        tick.reset()
        tick.moveTo(s * .25f, s * .5f)
        // The first half of progress draws the short stroke, the second half the long one. At 0.75
        // the short stroke is complete and the long one half drawn.
        val mid = minOf(progress * 2, 1f)
        tick.lineTo(s * (.25f + .17f * mid), s * (.5f + .17f * mid))
        if (progress > .5f) {
            val end = (progress - .5f) * 2
            tick.lineTo(s * (.42f + .33f * end), s * (.67f - .35f * end))
        }
        canvas.drawPath(tick, paint)
    }
}
