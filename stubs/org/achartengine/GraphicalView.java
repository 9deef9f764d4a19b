// Small replacement for the chart library with only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import java.text.DecimalFormat;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a dataset as a line chart: titles, axes, an optional grid, axis labels, one line per
 * series, paired with the series renderer at the same index, and below the X labels a legend of
 * each series' colour and title.
 */
public class GraphicalView extends View {
    private static final float TEXT_SIZE_DP = 10;
    private static final float PADDING_DP = 6;
    private static final float POINT_RADIUS_DP = 3;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final DecimalFormat mFormat = new DecimalFormat("0.##");
    private final float mDensity;

    // Plot area in pixels and the data ranges mapped onto it, set at the start of each draw.
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    private double mXMin;
    private double mXRange;
    private double mYMin;
    private double mYRange;

    /**
     * This view is built straight from the dataset and renderer. The library's own GraphicalView
     * is constructed from a chart object that its ChartFactory creates.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(TEXT_SIZE_DP * mDensity);
    }

    /**
     * No touch handling or zoom buttons are drawn here, unlike the library's view, which supports
     * panning and zooming.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = PADDING_DP * mDensity;
        float textSize = mPaint.getTextSize();
        String title = mRenderer.getChartTitle();
        String xTitle = mRenderer.getXTitle();
        String yTitle = mRenderer.getYTitle();
        int xLabels = mRenderer.getXLabels();
        int yLabels = mRenderer.getYLabels();

        // Axis limits are used exactly as the renderer holds them. The library's XY charts compute
        // any limit not set on the renderer from the series data, which this stub does not do.
        mXMin = mRenderer.getXAxisMin();
        mXRange = range(mXMin, mRenderer.getXAxisMax());
        mYMin = mRenderer.getYAxisMin();
        mYRange = range(mYMin, mRenderer.getYAxisMax());

        float labelWidth = 0;
        for (int i = 0; i <= yLabels && yLabels > 0; i++) {
            labelWidth = Math.max(labelWidth,
                    mPaint.measureText(mFormat.format(mYMin + mYRange * i / yLabels)));
        }
        mLeft = pad + labelWidth + pad + (TextUtils.isEmpty(yTitle) ? 0 : textSize + pad);
        mTop = pad + textSize + (TextUtils.isEmpty(title) ? 0 : textSize + pad);
        mRight = getWidth() - pad - textSize;
        mBottom = getHeight() - pad - textSize - pad - textSize - pad
                - (TextUtils.isEmpty(xTitle) ? 0 : textSize + pad);
        if (mRight <= mLeft || mBottom <= mTop) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mRenderer.getLabelsColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (!TextUtils.isEmpty(title)) {
            canvas.drawText(title, (mLeft + mRight) / 2, pad + textSize, mPaint);
        }
        if (!TextUtils.isEmpty(xTitle)) {
            canvas.drawText(xTitle, (mLeft + mRight) / 2, getHeight() - pad, mPaint);
        }
        if (!TextUtils.isEmpty(yTitle)) {
            float x = pad + textSize;
            float y = (mTop + mBottom) / 2;
            canvas.save();
            canvas.rotate(-90, x, y);
            canvas.drawText(yTitle, x, y, mPaint);
            canvas.restore();
        }

        boolean showGrid = mRenderer.isShowGrid();
        for (int i = 0; i <= xLabels && xLabels > 0; i++) {
            double value = mXMin + mXRange * i / xLabels;
            float x = toPixelX(value);
            if (showGrid) {
                canvas.drawLine(x, mTop, x, mBottom, mPaint);
            }
            canvas.drawText(mFormat.format(value), x, mBottom + pad + textSize, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= yLabels && yLabels > 0; i++) {
            double value = mYMin + mYRange * i / yLabels;
            float y = toPixelY(value);
            if (showGrid) {
                canvas.drawLine(mLeft, y, mRight, y, mPaint);
            }
            canvas.drawText(mFormat.format(value), mLeft - pad, y + textSize / 3, mPaint);
        }

        mPaint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);

        int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
        float legendX = mLeft;
        float legendY = mBottom + 2 * (pad + textSize);
        for (int i = 0; i < count; i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            drawSeries(canvas, series, mRenderer.getSeriesRendererAt(i), pad);
            mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
            canvas.drawRect(legendX, legendY - textSize * 3 / 4, legendX + textSize * 3 / 4, legendY,
                    mPaint);
            legendX += textSize + pad / 2;
            mPaint.setColor(mRenderer.getLabelsColor());
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(series.getTitle(), legendX, legendY, mPaint);
            legendX += mPaint.measureText(series.getTitle()) + pad * 2;
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, float pad) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        mPaint.setColor(renderer.getColor());
        mPaint.setStrokeWidth(mDensity);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath.reset();
        for (int i = 0; i < count; i++) {
            float x = toPixelX(series.getX(i));
            float y = toPixelY(series.getY(i));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);

        float radius = POINT_RADIUS_DP * mDensity;
        if (renderer.getPointStyle() == PointStyle.CIRCLE) {
            mPaint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(toPixelX(series.getX(i)), toPixelY(series.getY(i)), radius,
                        mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        if (mRenderer.isDisplayChartValues()) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                canvas.drawText(mFormat.format(series.getY(i)), toPixelX(series.getX(i)),
                        toPixelY(series.getY(i)) - radius - pad / 2, mPaint);
            }
        }
    }

    /** Returns the span from min to max, or 1 when they are equal so mapping never divides by 0. */
    private static double range(double min, double max) {
        double range = max - min;
        return range == 0 ? 1 : range;
    }

    private float toPixelX(double x) {
        return (float) (mLeft + (x - mXMin) / mXRange * (mRight - mLeft));
    }

    private float toPixelY(double y) {
        return (float) (mBottom - (y - mYMin) / mYRange * (mBottom - mTop));
    }
}
