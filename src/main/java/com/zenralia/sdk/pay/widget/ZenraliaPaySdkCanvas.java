/*
 * Renders pieces of a confirm/cancel dialog into new ARGB_8888 bitmaps with android.graphics. The
 * pieces are a dialog box with a wrapped message and two labelled buttons (landscape or portrait
 * sizing), a full-size overlay variant without buttons, a standalone button and a white dot. The
 * isLand overloads route to the landscape or portrait renderer. Each renderer draws the box first,
 * then the message through StaticLayout, then each button as a border stroke, a fill and a centred
 * label looked up through MjI18N. Both renderers write each button's bounds into public static
 * fields, so those fields describe whichever dialog was drawn last and are shared by all callers.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenralia.sdk.pay.i18n.MjI18N;

public class ZenraliaPaySdkCanvas {

    /**
     * Border colours for a highlighted or plain button; the selected border uses the same hex
     * value as the selected fill, so a selected button shows as one solid block.
     */
    private static int btnBorderdSelectedColor = Color.parseColor("#157DB1");
    private static int btnBorderdDefaultColor = Color.parseColor("#9FAAAE");

    /**
     * Button fill colours, chosen by the same selection test as the borders.
     */
    private static int btnSelectedColor = Color.parseColor("#157DB1");
    private static int btnDefaultColor = Color.parseColor("#011F2C");

    /**
     * Label colours; tvDefaultColor also colours the wrapped message text in every dialog variant.
     */
    private static int tvSelectedColor = Color.parseColor("#D5E9F4");
    private static int tvDefaultColor = Color.parseColor("#9FAAAE");

    /**
     * Pair read only by the four-argument drawValidation, which clamps each element into 0..1 in
     * place when the array has exactly two entries; null or any other length is left untouched.
     */
    public static float[] trackerXY;

    /**
     * Cancel button bounds as last drawn by drawValidationForLandscape or
     * drawValidationForPortrait, in pixels relative to the returned bitmap's top-left corner, not
     * the screen; each call overwrites them.
     */
    public static float btnCancelLeft;
    public static float btnCancelTop;
    public static float btnCancelRight;
    public static float btnCancelBottom;

    /**
     * Confirm button bounds, written the same way and at the same time as the cancel bounds.
     */
    public static float btnConfirmLeft;
    public static float btnConfirmTop;
    public static float btnConfirmRight;
    public static float btnConfirmBottom;

    public static float sweepAngle;

    /**
     * Identical to the five-argument overload except that the orientation flag comes first.
     */
    public static Bitmap drawValidation(boolean isLand, int width, int height, String validation, int selectCube) {
              return drawValidation(width, height, validation, selectCube, isLand);
    }

    /**
     * selectCube picks the highlighted button: 1 for cancel, 2 for confirm, any other value
     * highlights neither. The returned bitmap has only the dialog's size, not width by height.
     */
    public static Bitmap drawValidation(int width, int height, String validation, int selectCube, boolean isLand) {
        return isLand ? drawValidationForLandscape(width, height, validation, selectCube)
                : drawValidationForPortrait(width, height, validation, selectCube);
    }

    /**
     * Draws a width-by-height bitmap with a tinted full-area background and a rounded box in its
     * middle holding the wrapped message. selectCube does not change the output, and no buttons
     * are drawn.
     */
    public static Bitmap drawValidation(int width, int height, String validation, int selectCube) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 绘制Shader背景
        canvas.drawColor(Color.parseColor("#60000000"));

        // 绘制背景R
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#083241"));        // 默认色
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        RectF bgRect = new RectF();
        // The box spans the middle half horizontally (integer division) and leaves height/3.5
        // above and below; for example 1000x700 gives left 250, right 750, top 200, bottom 500.
        bgRect.left = width / 4;
        bgRect.top = (float) (height / 3.5);
        bgRect.right = width - width / 4;
        bgRect.bottom =  (float) (height - height / 3.5);
        canvas.drawRoundRect(bgRect, 20, 20, paint);

        // Clamps the shared trackerXY array in place, so any later reader of the field sees the
        // clamped values.
        if ((trackerXY != null) && (trackerXY.length == 2)) {
            if(trackerXY[0]>1) trackerXY[0] = 1;
            if(trackerXY[0]<0) trackerXY[0] = 0;
            if(trackerXY[1]>1) trackerXY[1] = 1;
            if(trackerXY[1]<0) trackerXY[1] = 0;
        }



        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        // 按钮 text
        textPaint.setTextSize(40);
        textPaint.setColor(tvDefaultColor);

        // 绘制多行文本
        StaticLayout staticLayout = new StaticLayout(validation, textPaint, (int) (bgRect.right - bgRect.left - 10), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // The text is laid out 10 pixels narrower than the box and centred by ALIGN_CENTER.
        // StaticLayout draws from the canvas origin, so the canvas is moved to one fifth down the
        // box plus 10, e.g. 200 + 300/5 + 10 = 270 in the example above.
        canvas.translate(bgRect.left,   (bgRect.top + (bgRect.bottom - bgRect.top) / 5 + 10));
        staticLayout.draw(canvas);
        // Reverses the translation so the canvas matrix is back at the origin before the bitmap is
        // returned.
        canvas.translate(-bgRect.left,  -(bgRect.top + (bgRect.bottom - bgRect.top) / 5 + 10));

        return bitmap;

    }

    /**
     * Fills the whole bitmap (width and height truncated to int) with a rounded rectangle coloured
     * by bSelect, then centres the localised text for key btnName on it. The string from
     * getI18NString must be non-null, or the length() call throws.
     */
    public static Bitmap drawButton(float width, float height, String btnName, boolean bSelect) {
        final int KCorner =  20;

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int)height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // 绘制 border shader
        if (bSelect) {
            paint.setColor(btnBorderdSelectedColor);
        }
        else {
            paint.setColor(btnBorderdDefaultColor);
        }
        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);

        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;

        paint.setStyle(Paint.Style.FILL);

        RectF rectTrim = new RectF(rect);

        if (bSelect) {
            paint.setColor(btnSelectedColor);
        } else {
            paint.setColor(btnDefaultColor);
        }

        canvas.drawRoundRect(rectTrim, KCorner,KCorner, paint);

        // 绘制文本字符串
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        // 按钮 text
        textPaint.setTextSize(40);
        textPaint.setColor(tvDefaultColor);

        // The label colour follows the selection state; size 35, bold sans-serif and centre
        // alignment are then set on the same paint used for the fill.
        if (bSelect) {
            paint.setColor(tvSelectedColor);
        } else {
            paint.setColor(tvDefaultColor);
        }

        paint.setTextSize(35);  // 根据按钮大小，定义字符的大小
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect txtBounds = new Rect();
        String txtString = MjI18N.getInstance().getI18NString(btnName);
        paint.getTextBounds(txtString, 0, txtString.length(), txtBounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // With Align.CENTER the x coordinate is the label's horizontal centre. The baseline moves
        // down from the vertical centre by half the font height minus the descent. For example,
        // ascent -42 and descent 11 give (11 + 42)/2 = 26 in integer arithmetic, so the baseline
        // sits 15 pixels below centre.
        float txtPosX = rect.left + (rect.right - rect.left) / 2;
        float txtPosY = rect.top + (rect.bottom - rect.top) / 2
                -fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString(btnName), txtPosX, txtPosY, paint);

        return bitmap;
    }
    /**
     * description: 绘制白色圆点
     */
    public static Bitmap   drawCircle(int width, int height){

        // The dot is centred on the bitmap with radius width/5 in integer division, so a 50x50
        // bitmap gets a radius-10 dot at (25, 25); height does not affect the radius, and the
        // paint keeps its default fill style.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);

        paint.setColor(Color.parseColor("#FFFFFF"));


        canvas.drawCircle( width/2, height/2, width/5, paint);



        return bitmap;
    }



    /**
     * Produces only the dialog itself: half the given width, and the height minus two height/3.5
     * margins. For example, 1920x1080 gives 960x462 (1080 - 617.14, truncated). The order matters:
     * each fill covers the inner half of its border stroke, and each label is painted over its
     * fill.
     */
    public static Bitmap drawValidationForLandscape(int width, int height, String validation, int selectCube) {
        /////////////////////////////////////////////////////////////////////////---绘制背景色---/////////////////////////////////////////////////////////////////////////

        final int KRectSpan = 10;
        final int KCornerRadius = 20;

        int bgWidth =  width / 2;
        int bgHeight = (int) (height - (height / 3.5) * 2);

        //创建背景Bitmap
        Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        // The whole bitmap is tinted first, so the corners outside the rounded box keep that tint
        // rather than staying transparent.
        Canvas canvas = new Canvas(bitmap);
        // 绘制背景色
        canvas.drawColor(Color.parseColor("#60000000"));

        ///////////////////////////////////////////////////////////////////////// 绘制中央的提示框  /////////////////////////////////////////////////////////////////////////
        // 绘制背景的R
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#083241"));		// 默认色
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        RectF bgRect = new RectF();
        bgRect.left = 0;
        bgRect.top = 0;
        bgRect.right = bgWidth;
        bgRect.bottom = bgHeight;
        canvas.drawRoundRect(bgRect, KCornerRadius, KCornerRadius, paint);

        //// 绘制文本内容

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);


        // 绘制多行文本
        StaticLayout staticLayout = new StaticLayout(validation, textPaint, bitmap.getWidth() - (int) (KRectSpan * 1.5f), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // The message wraps to the bitmap width less 15 pixels (KRectSpan * 1.5) and starts one
        // fifth of the way down; for a 462-pixel box that is 92, truncated from 92.4.
        int textHeight = (int) (bgRect.top + (bgRect.bottom - bgRect.top) / 5);

        canvas.translate(0, textHeight);

        staticLayout.draw(canvas);

        // 平移画布到原始状态
        canvas.translate(0, -textHeight);

        /////////////////////////////////////////////////////////////////////////绘制Cancel的按钮
        /////////////////////////////////////////////////////////////////////////绘制Cancel的按钮

        if (selectCube == 1) {
            paint.setColor(btnBorderdSelectedColor);
        }else {
            paint.setColor(btnBorderdDefaultColor);
        }
        
        // The border is stroked with width 3; a stroke straddles the rectangle edge, so half of it
        // lies inside the button.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);
                
        RectF cancelRect = new RectF();
        
        // Cancel sits one tenth of the box width in from the left, is 35% of the width wide and
        // one fifth of the height tall, and its top is at 60% of the height. For the 960x462 box:
        // left 96, right 432, top 277.2, bottom 369.6.
        cancelRect.left = bgRect.left + (bgRect.right - bgRect.left) / 10;
        cancelRect.top = bgRect.bottom - (bgRect.bottom - bgRect.top )/5*2;
        cancelRect.right = cancelRect.left + (bgRect.right - bgRect.left) / 10.0f * 7 / 2;
        cancelRect.bottom = cancelRect.top + (bgRect.bottom - bgRect.top) / 5.0f;

        canvas.drawRoundRect(cancelRect, KCornerRadius, KCornerRadius, paint);
        // Stored after drawing, in bitmap coordinates, so these values match screen points only
        // once the bitmap's on-screen offset is added.
        btnCancelLeft = cancelRect.left;
        btnCancelTop = cancelRect.top;
        btnCancelRight = cancelRect.right;
        btnCancelBottom = cancelRect.bottom;


        // 绘制按钮背景色
        paint.setStyle(Paint.Style.FILL);
        // A selected button is filled over its full rectangle, which covers the stroke's inner
        // half in the same colour. An unselected one is filled inset by 3 pixels, so the border
        // stroke stays visible around the fill.
        if (selectCube == 1) {
            paint.setColor(btnSelectedColor);
            canvas.drawRoundRect(cancelRect, KCornerRadius, KCornerRadius, paint);
        }else {
            paint.setColor(btnDefaultColor);
            RectF cancelRectTrim = new RectF(cancelRect);
            cancelRectTrim.left = cancelRectTrim.left + 3f;
            cancelRectTrim.top = cancelRectTrim.top + 3f;
            cancelRectTrim.right = cancelRectTrim.right - 3f;
            cancelRectTrim.bottom = cancelRectTrim.bottom - 3f;
            canvas.drawRoundRect(cancelRectTrim, KCornerRadius, KCornerRadius, paint);
        }

        //绘制Confirm的按钮

        if (selectCube == 2) {
            paint.setColor(btnBorderdSelectedColor);
        }else {
            paint.setColor(btnBorderdDefaultColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);

        RectF confimRect = new RectF();
        // Confirm mirrors cancel from the right edge. For the 960-wide box its right is 864 and
        // its left 528, which leaves a 96-pixel gap between the buttons.
        confimRect.right = bgRect.right - (bgRect.right - bgRect.left) / 10.0F;
        confimRect.top = bgRect.bottom - (bgRect.bottom - bgRect.top )/5*2;
        confimRect.left = confimRect.right - (bgRect.right - bgRect.left) / 10.0f * 7 / 2;
        confimRect.bottom = confimRect.top + (bgRect.bottom - bgRect.top) / 5.0f;

        canvas.drawRoundRect(confimRect, KCornerRadius, KCornerRadius, paint);

        btnConfirmLeft = confimRect.left;
        btnConfirmTop = confimRect.top;
        btnConfirmRight = confimRect.right;
        btnConfirmBottom = confimRect.bottom;

        // 绘制按钮背景色
        paint.setStyle(Paint.Style.FILL);
        if (selectCube == 2) {
            paint.setColor(btnSelectedColor);
            canvas.drawRoundRect(confimRect, KCornerRadius, KCornerRadius, paint);
        }else {
            paint.setColor(btnDefaultColor);
            RectF confirRectTrim = new RectF(confimRect);
            confirRectTrim.left = confirRectTrim.left + 3f;
            confirRectTrim.top = confirRectTrim.top + 3f;
            confirRectTrim.right = confirRectTrim.right - 3f;
            confirRectTrim.bottom = confirRectTrim.bottom - 3f;
            canvas.drawRoundRect(confirRectTrim, KCornerRadius, KCornerRadius, paint);
        }




        // One bold sans-serif typeface serves both labels; the paint keeps colour-independent
        // settings such as size, typeface and alignment between the two text passes.
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        // 绘制按钮text
        if (selectCube == 1) {
            paint.setColor(tvSelectedColor);
        }
        else {
            paint.setColor(tvDefaultColor);
        }
        paint.setTextSize(45);  // 根据按钮大小，定义字符的大小
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect txtBounds = new Rect();
        String txtString = MjI18N.getInstance().getI18NString("confirm");
        paint.getTextBounds(txtString, 0, txtString.length(), txtBounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // The baseline is centred in the cancel rectangle by the same ascent/descent rule as in
        // drawButton.
        float txtPosX = cancelRect.left + (cancelRect.right - cancelRect.left) / 2;
        float txtPosY = cancelRect.top + (cancelRect.bottom - cancelRect.top) / 2
                -fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("cancel"), txtPosX, txtPosY, paint);

        // The confirm label colour is chosen separately, so for selectCube 1 or 2 only the
        // matching label takes the selected colour.
        if (selectCube == 2) {
            paint.setColor(tvSelectedColor);
        }
        else {
            paint.setColor(tvDefaultColor);
        }
        paint.setTextSize(45);  // 根据按钮大小，定义字符的大小
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect txtBounds1 = new Rect();
        String txtString1 = MjI18N.getInstance().getI18NString("confirm");
        paint.getTextBounds(txtString1, 0, txtString1.length(), txtBounds1);
        Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();
        float txtPosX1 = confimRect.left + (confimRect.right - confimRect.left) / 2;
        float txtPosY1 = confimRect.top + (confimRect.bottom - confimRect.top) / 2
                -fontMetrics1.descent + (fontMetrics1.descent - fontMetrics1.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("confirm"), txtPosX1, txtPosY1, paint);

        //返回参数
        return bitmap;
    }


    /**
     * Same layout as the landscape renderer but with a different box: 80% of the width, and the
     * height minus six eighths of it in integer division. For example, 1080x1920 gives 864x480,
     * and a height of 1001 gives 1001 - 125*6 = 251. mSelectCube works like selectCube.
     */
    public static Bitmap drawValidationForPortrait(int width, int height, String validation, int mSelectCube) {
        Typeface typeface;
        /////////////////////////////////////////////////////////////////////////---绘制背景色---/////////////////////////////////////////////////////////////////////////

        final int KCornerRadius = 20;

        int bgWidth = width - width / 5;
        int bgHeight = height - height / 8 * 6;        // 背景宽度、长度

        //创建背景Bitmap
        Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // 绘制背景色
        canvas.drawColor(Color.parseColor("#00000000"));

        ///////////////////////////////////////////////////////////////////////// 绘制中央的提示框  /////////////////////////////////////////////////////////////////////////
        // 绘制背景的R
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#083241"));		// 默认色
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        // The bitmap was cleared to fully transparent instead of tinted, so the pixels outside
        // this rounded box stay see-through.
        RectF bgRect = new RectF();
        bgRect.left = 0;
        bgRect.top = 0;
        bgRect.right = bgWidth;
        bgRect.bottom = bgHeight;
        canvas.drawRoundRect(bgRect, KCornerRadius, KCornerRadius, paint);

        //// 绘制文本内容

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);
        textPaint.setAntiAlias(true);

        // 绘制多行文本
        StaticLayout staticLayout = new StaticLayout(validation, textPaint, bitmap.getWidth() - 8, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // The message wraps to the bitmap width less 8 pixels and starts one fifth of the way
        // down, 96 pixels for a 480-pixel box. The translate is undone before the buttons, whose
        // rectangles are in untranslated coordinates.
        int textHeight = (int) (bgRect.top + (bgRect.bottom - bgRect.top) / 5);

        canvas.translate(0, textHeight);

        staticLayout.draw(canvas);

        // 平移画布到原始状态
        canvas.translate(0, -textHeight);

        /////////////////////////////////////////////////////////////////////////绘制Cancel的按钮
        /////////////////////////////////////////////////////////////////////////绘制Cancel的按钮

        if (mSelectCube == 1) {

            paint.setColor(btnBorderdSelectedColor);
        }else {

            paint.setColor(btnBorderdDefaultColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);

        RectF cancelRect = new RectF();

        // Same proportions as landscape: for an 864x480 box, cancel spans x 86.4 to 388.8 and y
        // 288 to 384.
        cancelRect.left = bgRect.left + (bgRect.right - bgRect.left) / 10;
        cancelRect.top = bgRect.bottom - (bgRect.bottom - bgRect.top )/5*2;
        cancelRect.right = cancelRect.left + (bgRect.right - bgRect.left) / 10.0f * 7 / 2;
        cancelRect.bottom = cancelRect.top + (bgRect.bottom - bgRect.top) / 5.0f;

        canvas.drawRoundRect(cancelRect, KCornerRadius, KCornerRadius, paint);
        btnCancelLeft = cancelRect.left;
        btnCancelTop = cancelRect.top;
        btnCancelRight = cancelRect.right;
        btnCancelBottom = cancelRect.bottom;


        // 绘制按钮背景色
        paint.setStyle(Paint.Style.FILL);
        if (mSelectCube == 1) {
            paint.setColor(btnSelectedColor);
            canvas.drawRoundRect(cancelRect, KCornerRadius, KCornerRadius, paint);
        }else {
            paint.setColor(btnDefaultColor);
            RectF cancelRectTrim = new RectF(cancelRect);
            cancelRectTrim.left = cancelRectTrim.left + 3f;
            cancelRectTrim.top = cancelRectTrim.top + 3f;
            cancelRectTrim.right = cancelRectTrim.right - 3f;
            cancelRectTrim.bottom = cancelRectTrim.bottom - 3f;
            canvas.drawRoundRect(cancelRectTrim, KCornerRadius, KCornerRadius, paint);
        }

        //绘制Confirm的按钮

        if (mSelectCube == 2) {
            paint.setColor(btnBorderdSelectedColor);
        }else {

            paint.setColor(btnBorderdDefaultColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(3.0f);

        RectF confimRect = new RectF();
        // Confirm mirrors cancel from the right edge, spanning x 475.2 to 777.6 for the 864-wide
        // box.
        confimRect.right = bgRect.right - (bgRect.right - bgRect.left) / 10.0F;
        confimRect.top = bgRect.bottom - (bgRect.bottom - bgRect.top )/5*2;
        confimRect.left = confimRect.right - (bgRect.right - bgRect.left) / 10.0f * 7 / 2;
        confimRect.bottom = confimRect.top + (bgRect.bottom - bgRect.top) / 5.0f;

        canvas.drawRoundRect(confimRect, KCornerRadius, KCornerRadius, paint);
        btnConfirmLeft = confimRect.left;
        btnConfirmTop = confimRect.top;
        btnConfirmRight = confimRect.right;
        btnConfirmBottom = confimRect.bottom;

        // 绘制按钮背景色
        paint.setStyle(Paint.Style.FILL);
        if (mSelectCube == 2) {
            paint.setColor(btnSelectedColor);
            canvas.drawRoundRect(confimRect, KCornerRadius, KCornerRadius, paint);
        }else {
            paint.setColor(btnDefaultColor);
            RectF confirRectTrim = new RectF(confimRect);
            confirRectTrim.left = confirRectTrim.left + 3f;
            confirRectTrim.top = confirRectTrim.top + 3f;
            confirRectTrim.right = confirRectTrim.right - 3f;
            confirRectTrim.bottom = confirRectTrim.bottom - 3f;
            canvas.drawRoundRect(confirRectTrim, KCornerRadius, KCornerRadius, paint);
        }

        // The typeface is created once, after the button shapes, and set on the paint for both
        // labels.
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        
        // 绘制按钮text
        if (mSelectCube == 1) {
            paint.setColor(tvSelectedColor);
        }
        else {
            paint.setColor(tvDefaultColor);
        }
        paint.setTextSize(45);  // 根据按钮大小，定义字符的大小
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect txtBounds = new Rect();
        String txtString = MjI18N.getInstance().getI18NString("cancel");
        paint.getTextBounds(txtString, 0, txtString.length(), txtBounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the label in the cancel rectangle; Align.CENTER makes x the text's middle, and
        // the ascent/descent term turns the vertical centre into a baseline.
        float txtPosX = cancelRect.left + (cancelRect.right - cancelRect.left) / 2;
        float txtPosY = cancelRect.top + (cancelRect.bottom - cancelRect.top) / 2
                -fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("cancel"), txtPosX, txtPosY, paint);

        // The confirm label colour follows mSelectCube == 2, independent of the cancel label's
        // colour.
        if (mSelectCube == 2) {
            paint.setColor(tvSelectedColor);
        }
        else {
            paint.setColor(tvDefaultColor);
        }
        paint.setTextSize(45);  // 根据按钮大小，定义字符的大小
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect txtBounds1 = new Rect();
        String txtString1 = MjI18N.getInstance().getI18NString("confirm");
        paint.getTextBounds(txtString1, 0, txtString1.length(), txtBounds1);
        Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();
        float txtPosX1 = confimRect.left + (confimRect.right - confimRect.left) / 2;
        // The same baseline rule, applied to the confirm rectangle.
        float txtPosY1 = confimRect.top + (confimRect.bottom - confimRect.top) / 2
                -fontMetrics1.descent + (fontMetrics1.descent - fontMetrics1.ascent) / 2;
        canvas.drawText(MjI18N.getInstance().getI18NString("confirm"), txtPosX1, txtPosY1, paint);

        // Each call returns a newly created bitmap and leaves the six button-bound fields
        // describing this portrait dialog.
        return bitmap;

    }
}
