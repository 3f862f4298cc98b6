/*
 * Draws a row of maxLength code cells over an EditText whose own background, cursor and text are
 * not shown. readAttributes loads sizes, colours and styles. onSizeChanged clamps the spacing and
 * radius and derives cellWidth from the content width. onDraw then lays out each cell rectangle,
 * draws its border and, for typed positions, a dot, a mask character or the typed character.
 * onTextChanged keeps inputLength in step with the text, redraws, and notifies the listener when
 * the text reaches maxLength; setters that change geometry redo the clamps once the view has a
 * width.
 */
package com.brimerex.haogames.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.utils.ToastUtils;

/**
 * 验证码输入View
 */
public class CodeView extends EditText {

    /**
     * One shared Paint whose colour, style and xfermode are changed per draw call, so each drawing
     * step sets the state it needs.
     */
    private Paint paint;
    //验证码长度
    private int maxLength;
    //验证码边框颜色
    private int borderColor;
    //验证码颜色
    private int codeColor;
    //有输入时的验证码边框颜色
    private int haveInputBorderColor;
    //验证码样式* 圆点
    private String asterisk;
    //验证码圆角
    private int radius;
    //验证码之间间距
    private int spacing;
    //验证码边框样式
    private int borderStyle;
    //验证码输入样式
    private int codeStyle;
    //验证码宽度
    private float cellWidth;
    //验证码画笔宽度
    private float strokeWidth;

   //验证码边框
    private RectF rect;
    //绘制Canvas的路径对象
    private Path path;
    //文字度量信息
    private Paint.FontMetrics fontMetrics;
    //验证码直线坐标
    private final float[] rectPoints = new float[12];
    //圆角半径数组
    private final float[] cornerRadii = new float[8];
    //用于绘制圆角时裁切Canvas
    private Xfermode xfermode;
    //输入长度变量
    private int inputLength = 0;
    /**
     * Called only when the text length equals maxLength.
     */
    private OnInputListener inputListener;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle so default EditText styling applies where the
        // attributes set nothing.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so that getText and getTextSize already reflect the XML attributes.
        initPaint(context, attrs);
    }

    /**
     * 根据矩形点信息更新Lines点信息
     */
    private void updateRectPoints() {
        // Fills three segments of four coordinates each: the top, right and bottom edges. The left
        // edge is left out because joined cells get it from the previous cell's right edge.
        rectPoints[0] = rect.left;
        rectPoints[1] = rect.top;

        rectPoints[2] = rect.right;
        rectPoints[3] = rect.top;

        rectPoints[4] = rect.right;
        rectPoints[5] = rect.top;

        rectPoints[6] = rect.right;
        rectPoints[7] = rect.bottom;

        rectPoints[8] = rect.right;
        rectPoints[9] = rect.bottom;

        rectPoints[10] = rect.left;
        rectPoints[11] = rect.bottom;
    }

    /**
     *  此方法用于在key的数量大于1时候，若要分割显示，设置的间隔是否超出显示范围
     */
    private void clampSpacing(int contentWidth) {
        //如果验证码间隔不足，则无间隔
        if (spacing < 0 || (maxLength - 1) * spacing >= contentWidth) {
            // Example: with maxLength 6 and spacing 8 the gaps need 40px, which is kept at width
            // 300 but reset to 0 at width 40.
            spacing = 0;
        }
    }

    private void updateCellWidth(int contentWidth, int contentHeight) {
        // Example: content width 300, spacing 8 and maxLength 6 give (300 - 40) / 6 ≈ 43.33px per
        // cell.
        cellWidth = (contentWidth - spacing * (maxLength - 1f)) / maxLength;
        //圆角不超过格子高度和宽度的一半，且不小于0
        float maxRadius;
        // Example: height 40 and cellWidth 43.33 cap the radius at 20, so a radius of 30 becomes
        // 20; the cap is truncated to an int.
        if (radius > (maxRadius = Math.min(contentHeight / 2f, cellWidth / 2f))) {
            radius = (int) maxRadius;
        } else if (radius < 0) {
            radius = 0;
        }
    }

    private void initPaint(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // Picks up text already set in XML so the first draw fills those cells.
        inputLength = getText() == null ? 0 : getText().length();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        // Font metrics are captured once here, so a later change of text size does not update the
        // vertical centring.
        fontMetrics = paint.getFontMetrics();
        path = new Path();
        rect = new RectF();
        // DST_OUT erases what lies beneath where it draws; it is used to wipe the left edge of the
        // last joined cell.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        // onDraw never calls super.onDraw, so the EditText's own text is not drawn; only the
        // background and cursor need hiding.
        setBackground(null);
        setCursorVisible(false);
        // Limits input to maxLength characters, one per cell.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void drawBorder(Canvas canvas, int index) {
        // Cells that already hold a character use the input border colour.
        paint.setColor(index < inputLength ? haveInputBorderColor : borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // borderStyle 0 draws boxes and 1 draws underlines; any other value draws no border.
        switch (borderStyle) {
            case 0:
                if (radius != 0) {
                    //有圆角
                    if (spacing != 0) {
                        //间隔，画圆角矩形
                        path.reset();
                        // With spacing, each cell is a separate rounded rectangle.
                        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
                        canvas.drawPath(path, paint);
                    } else {
                        // With zero spacing the cells form one joined box: the first cell has
                        // rounded left corners, the last has rounded right corners, and middle
                        // cells draw only their top, right and bottom lines.
                        if (index == 0) {
                            //左边角
                            updateCornerRadii(true);
                            path.reset();
                            path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
                            canvas.drawPath(path, paint);
                        } else if (index == maxLength - 1) {
                            //右边角
                            int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                            updateCornerRadii(false);
                            path.reset();
                            path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
                            canvas.drawPath(path, paint);
                            paint.setXfermode(xfermode);
                            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
                            paint.setXfermode(null);
                            canvas.restoreToCount(layerId);
                        } else {
                            //中间的，画线
                            updateRectPoints();
                            canvas.drawLines(rectPoints, paint);
                        }
                    }
                    //无圆角
                } else {
                    // Without a radius, separated cells and the first joined cell draw a full
                    // rectangle; later joined cells draw three sides and reuse the previous cell's
                    // right edge.
                    if (spacing != 0 || index == 0) {
                        canvas.drawRect(rect, paint);
                        //中间
                    } else {
                        updateRectPoints();
                        canvas.drawLines(rectPoints, paint);
                    }
                }
                break;
            case 1:
                //下划线
                canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
                break;
        }

    }

    /**
     * cornerRadii holds x/y pairs in the Path order top-left, top-right, bottom-right,
     * bottom-left. The left cell rounds pairs 0 and 3, the right cell pairs 1 and 2.
     */
    private void updateCornerRadii(boolean left) {
        if (left) {
            cornerRadii[0] = (float) radius;
            cornerRadii[1] = (float) radius;
            cornerRadii[2] = 0f;
            cornerRadii[3] = 0f;
            cornerRadii[4] = 0f;
            cornerRadii[5] = 0f;
            cornerRadii[6] = (float) radius;
            cornerRadii[7] = (float) radius;
        } else {
            cornerRadii[0] = 0f;
            cornerRadii[1] = 0f;
            cornerRadii[2] = (float) radius;
            cornerRadii[3] = (float) radius;
            cornerRadii[4] = (float) radius;
            cornerRadii[5] = (float) radius;
            cornerRadii[6] = 0f;
            cornerRadii[7] = 0f;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeView);
        // Defaults to 6 cells.
        maxLength = ta.getInt(R.styleable.CodeView_maxLength, 6);
        borderColor = ta.getColor(R.styleable.CodeView_borderColor, getResources().getColor(R.color.colorEEEEEE));
        codeColor = ta.getColor(R.styleable.CodeView_codeColor, Color.GRAY);
        haveInputBorderColor = ta.getColor(R.styleable.CodeView_haveInputBorderColor, getResources().getColor(R.color.colorTheme));
        asterisk = ta.getString(R.styleable.CodeView_asterisk);
        // Keeps exactly one mask character, falling back to "*" when none is given.
        if (asterisk == null || asterisk.length() == 0) {
            asterisk = "*";
        } else if (asterisk.length() > 1) {
            asterisk = asterisk.substring(0, 1);
        }
        radius = ta.getDimensionPixelSize(R.styleable.CodeView_radius, ToastUtils.dp2px(4.0F));
        strokeWidth = ta.getDimensionPixelSize(R.styleable.CodeView_strokeWidth, ToastUtils.dp2px(1.5F));
        spacing = ta.getDimensionPixelSize(R.styleable.CodeView_spacing, ToastUtils.dp2px(8.0F));
        borderStyle = ta.getInt(R.styleable.CodeView_borderStyle, 0);
        // The default codeStyle 2 shows the typed characters themselves.
        codeStyle = ta.getInt(R.styleable.CodeView_codeStyle, 2);

        ta.recycle();
    }

    private void drawCode(Canvas canvas, int index) {
        paint.setColor(codeColor);
        paint.setStyle(Paint.Style.FILL);
        String text;
        switch (codeStyle) {
            case 0:
                //圆点
                canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, 8, paint);
                break;
            case 1:
                text = asterisk;
                // Baseline = cell centre minus (ascent + descent) / 2, which centres the glyph
                // vertically. Example: top 0, bottom 40, ascent -30 and descent 8 give a baseline
                // of (40 + 30 - 8) / 2 = 31.
                canvas.drawText(text, (rect.left + rect.right) / 2f, (rect.top + rect.bottom - fontMetrics.ascent - fontMetrics.descent) / 2f, paint);
                break;
            case 2:
                // Relies on being called only for index < inputLength, as onDraw does.
                text = String.valueOf(getText().charAt(index));
                canvas.drawText(text, (rect.left + rect.right) / 2f, (rect.top + rect.bottom - fontMetrics.ascent - fontMetrics.descent) / 2f, paint);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int start = getPaddingLeft();
        float left;
        for (int index = 0; index < maxLength; index++) {
            // Cells start at the left padding and advance by cellWidth + spacing. Example: with
            // cellWidth 43.33 and spacing 8, cell 2 starts about 102.67px after the padding.
            left = start + (cellWidth + spacing) * index;
            // Each rectangle is inset by 2px on every side.
            rect.set(left + 2, top + 2, left + cellWidth - 2, bottom - 2);
            drawBorder(canvas, index);
            if (index < inputLength) {
                drawCode(canvas, index);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed cursor is always moved to the end, so edits happen only at the end of the
        // code; a ranged selection is left alone.
        if (selStart == selEnd) {
            setSelection(getText() == null ? 0 : getText().length());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        clampSpacing(contentWidth);
        updateCellWidth(contentWidth, contentHeight);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        inputLength = text.toString().length();
        invalidate();
        // Fires on every change that reaches maxLength, so deleting and retyping the last
        // character notifies the listener again.
        if(inputLength == maxLength && inputListener != null){
            inputListener.onInput(text.toString());
        }
    }

    public void setAsterisk(String asterisk) {
        if (asterisk == null || asterisk.length() == 0) {
            // A null or empty value is ignored and keeps the current character, unlike
            // readAttributes, which falls back to "*".
            return;
        } else if (asterisk.length() > 1) {
            asterisk = asterisk.substring(0, 1);
        }
        this.asterisk = asterisk;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
        invalidate();
    }

    public void setCodeColor(int codeColor) {
        this.codeColor = codeColor;
        invalidate();
    }

    public void setCodeStyle(int codeStyle) {
        this.codeStyle = codeStyle;
        invalidate();
    }

    public void setMaxLength(int maxLength) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        this.maxLength = maxLength;
        // Replaces the length filter so input is capped at the new cell count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Before layout (width 0) onSizeChanged settles spacing and cell width instead.
        if (getWidth() > 0) {
            clampSpacing(contentWidth);
            updateCellWidth(contentWidth, contentHeight);
        }
        invalidate();
    }

    public void setOnInputListener(OnInputListener inputListener){
        this.inputListener = inputListener;
    }

    public void setRadius(int radius) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        this.radius = radius;
        // Spacing is unchanged here, so only the radius clamp needs to rerun; before layout
        // onSizeChanged runs it.
        if (getWidth() > 0) {
            updateCellWidth(contentWidth, contentHeight);
        }
        invalidate();
    }

    public void setSpacing(int spacing) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        this.spacing = spacing;
        if (getWidth() > 0) {
            // A spacing too large for the width is reset to 0 here, as in onSizeChanged.
            clampSpacing(contentWidth);
            updateCellWidth(contentWidth, contentHeight);
        }
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // The paint is updated directly because strokeWidth was only copied into it during
        // initPaint.
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Receives the full text once its length reaches maxLength.
     */
    public interface OnInputListener{
        void onInput(String code);
    }
}
