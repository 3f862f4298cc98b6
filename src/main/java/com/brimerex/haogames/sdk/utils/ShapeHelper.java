package com.brimerex.haogames.sdk.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Rounded white backgrounds with a soft shadow around them.
 */
public class ShapeHelper {

    /**
     * Gives the view a rounded white background whose shadow is drawn in a margin of the shadow
     * radius on every side; the view's padding becomes that margin so its content stays inside the
     * rounded shape. The view is drawn in software, which draws shadow layers on every API
     * level.
     */
    public static void apply(View view, ShapeBuilder builder) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(builder.cornerRadius, builder.shadowColor, builder.shadowRadius));
    }

    public static class ShapeBuilder {
        private float cornerRadius;
        private int shadowColor = Color.TRANSPARENT;
        private int shadowRadius;

        public ShapeBuilder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public ShapeBuilder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShapeBuilder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF shape = new RectF();
        private final float cornerRadius;
        private final int shadowRadius;

        ShadowDrawable(float cornerRadius, int shadowColor, int shadowRadius) {
            this.cornerRadius = cornerRadius;
            this.shadowRadius = shadowRadius;
            paint.setColor(Color.WHITE);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            shape.set(bounds);
            shape.inset(shadowRadius, shadowRadius);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(shape, cornerRadius, cornerRadius, paint);
        }

        @Override
        public boolean getPadding(Rect padding) {
            padding.set(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
            return shadowRadius > 0;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
