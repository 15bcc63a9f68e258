// Stand-in for MPAndroidChart (not served): a chart's legend, which the stand-in chart does not draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
