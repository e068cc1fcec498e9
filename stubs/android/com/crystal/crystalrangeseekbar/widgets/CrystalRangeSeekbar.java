// Replacement for crystalrangeseekbar's CrystalRangeSeekbar (the library is not served here): a
// bar between min_value and max_value with two thumbs, drawn plainly, reporting whole values.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.mibevik.droid.R;

public class CrystalRangeSeekbar extends View {

    private final float minValue, maxValue;
    private float minStart, maxStart, selectedMin, selectedMax;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only min_value and max_value are read from the layout here; the library's other
        // attributes, such as bar and thumb colours, are ignored by this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar);
        minValue = a.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0f);
        maxValue = a.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100f);
        a.recycle();
        minStart = selectedMin = minValue;
        maxStart = selectedMax = maxValue;
    }

    /**
     * Returns nothing in this stub, whereas the library's setter returns the seekbar so that calls
     * can be chained before apply().
     */
    public void setMinStartValue(float value) {
        minStart = value;
    }

    public void setMaxStartValue(float value) {
        maxStart = value;
    }

    /** Moves both thumbs to the start values, kept inside the range and in order. */
    public void apply() {
        selectedMin = Math.max(minValue, Math.min(minStart, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(maxStart, maxValue));
        changed();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        changed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
        }
        if (draggingMin) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        changed();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, radius = getHeight() / 4f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    private float toValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft()) / width;
        return minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue);
    }

    private float toX(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * (value - minValue) / (maxValue - minValue);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }
}
