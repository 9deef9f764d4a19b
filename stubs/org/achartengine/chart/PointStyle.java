// Small replacement for the chart library with only the members the app calls.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
