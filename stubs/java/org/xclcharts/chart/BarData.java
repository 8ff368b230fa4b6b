// Stand-in for the XCL-Charts library: one bar series (legend key, values, colour).
package org.xclcharts.chart;

import java.util.List;

public class BarData {
    private final String key;
    private final List<Double> dataSet;
    private final Integer color;

    public BarData(String key, List<Double> dataSet, Integer color) {
        this.key = key;
        this.dataSet = dataSet;
        this.color = color;
    }

    public String getKey() {
        return key;
    }

    public List<Double> getDataSet() {
        return dataSet;
    }

    public Integer getColor() {
        return color;
    }
}
