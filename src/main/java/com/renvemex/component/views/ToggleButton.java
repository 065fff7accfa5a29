/*
 * Switch view whose whole drawing is driven by one spring value between 0 (off) and 1 (on). A
 * click flips toggleOn, sets the spring's end value so it animates, and calls the listener.
 * setToggleOn and setToggleOff jump the spring without animation and do not call the listener.
 * Each spring update invalidates the view, and onDraw maps the current value to the track colour,
 * the shrinking inner white fill and the knob position.
 */
package com.renvemex.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvemex.component.views.toggleButton.SimpleSpringListener;
import com.renvemex.component.views.toggleButton.Spring;
import com.renvemex.component.views.toggleButton.SpringConfig;
import com.renvemex.component.views.toggleButton.SpringSystem;

/**
 * 开关按钮: 点击切换开/关并回调 OnToggleChanged; 圆点在弹簧动画下滑到另一端, 底色在 offColor 和 onColor 间过渡。
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final int onColor = Color.parseColor("#4ebb7f");
    private final int offBorderColor = Color.parseColor("#dadbda");
    private final int offColor = Color.parseColor("#ffffff");
    private final int spotColor = Color.parseColor("#ffffff");
    private final int borderWidth = 2;
    private final boolean defaultAnimate = true;

    private boolean toggleOn = false;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Spring spring;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spring = SpringSystem.create().createSpring(new SpringConfig(300, 22));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                invalidate();
            }
        });

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(defaultAnimate);
            }
        });
    }

    /** 用户切换: 改变状态并回调 */
    private void toggle(boolean animate) {
        // The listener is called after the knob has started moving and receives the new state.
        toggleOn = !toggleOn;
        moveSpot(animate);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        moveSpot(false);
    }

    public void setToggleOff() {
        toggleOn = false;
        moveSpot(false);
    }

    private void moveSpot(boolean animate) {
        // onDraw reads the spring's current value. setCurrentValue jumps straight to the end,
        // while setEndValue makes the spring travel there, invalidating the view on each update
        // through the listener above.
        double end = toggleOn ? 1 : 0;
        if (animate) {
            spring.setEndValue(end);
        } else {
            spring.setCurrentValue(end);
        }
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50x30 dp, and resolveSize lets an exact or tighter parent constraint
        // override it. Example: density 2 with unspecified specs gives 100x60 px.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped to [0, 1] because a spring can overshoot its end; unclamped, the knob would be
        // drawn past the ends of the track.
        float value = (float) Math.max(0, Math.min(1, spring.getCurrentValue()));
        float w = getWidth();
        float h = getHeight();
        // The height sets the corner radius, so the track has round ends and the knob's diameter
        // equals the height.
        float radius = h / 2;

        // 底色: 关时为边框色, 开时为 onColor
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(offBorderColor, onColor, value));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 关时的内部底色, 随开启缩小到圆点处
        float inner = (radius - borderWidth) * (1 - value);
        if (inner > 0) {
            paint.setColor(offColor);
            float cx = w - radius;
            // At value 0 the fill is the track inset by borderWidth; as value grows, both edges
            // close in until it shrinks into the centre of the right end at (w - radius, radius).
            rect.set(cx - (w - 2 * radius) * (1 - value) - inner, radius - inner, cx + inner, radius + inner);
            canvas.drawRoundRect(rect, inner, inner, paint);
        }

        // 圆点
        float spotX = radius + (w - 2 * radius) * value;
        // A disc in the track colour with a white disc inset by borderWidth on top leaves a thin
        // ring around the knob.
        paint.setColor(blend(offBorderColor, onColor, value));
        canvas.drawCircle(spotX, radius, radius, paint);
        paint.setColor(spotColor);
        canvas.drawCircle(spotX, radius, radius - borderWidth, paint);
    }

    private static int blend(int from, int to, float f) {
        // Linear interpolation per channel, truncated toward zero: f 0 gives from and f 1 gives
        // to. Example: a red channel going from 218 to 78 at f 0.5 gives 218 + (78 - 218) * 0.5 =
        // 148.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
