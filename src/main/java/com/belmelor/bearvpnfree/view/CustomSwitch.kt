/*
 * Extends SwitchCompat so that one listener receives the checked changes, every touch event and,
 * on each move, how far the thumb has travelled as a percentage. Each touch is then passed to the
 * base class, so dragging and toggling still work as usual.
 */
package com.belmelor.bearvpnfree.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * The connect switch: a user's tap or drag toggles it and reaches the listener; while dragging,
 * the listener hears how far the thumb has gone towards the other end.
 */
class CustomSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    interface onDraggableSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
        fun onTouchEvent(v: View?, event: MotionEvent?)
        fun onDraggableSwitchOnMax()
        fun onDraggableSwitchOffMin()
        fun onDraggableSwitchOnMiddle(percentage: Int)
        fun onDraggableSwitchOffMiddle(percentage: Int)
    }

    private var listener: onDraggableSwitchListener? = null

    /**
     * Registers the same listener twice: for the drag events here, and as the base checked-change
     * listener.
     */
    fun setOnDraggableSwitchListener(listener: onDraggableSwitchListener?) {
        this.listener = listener
        setOnCheckedChangeListener(listener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        listener?.let {
            it.onTouchEvent(this, event)
            // width > 0 avoids a division by zero before layout.
            if (event.actionMasked == MotionEvent.ACTION_MOVE && width > 0) {
                // The finger's x as a percentage of the width, clamped to 0..100; for example x=30
                // on a width of 120 gives 25.
                val percentage = (event.x * 100 / width).toInt().coerceIn(0, 100)
                when {
                    isChecked && percentage == 0 -> it.onDraggableSwitchOffMin()
                    // When checked, the value is turned around: at 25 OffMiddle receives 75, how
                    // far the drag has gone towards off.
                    isChecked -> it.onDraggableSwitchOffMiddle(100 - percentage)
                    percentage == 100 -> it.onDraggableSwitchOnMax()
                    else -> it.onDraggableSwitchOnMiddle(percentage)
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
