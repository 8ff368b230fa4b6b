/*
 * Pairs a station id and a value with a ChartEntity through getters and setters.
 */
package com.fenrivel.entity;

public class SubstEnergyEntity {
    private int substId;
    public int getSubstId() {
        return substId;
    }

    public void setSubstId(int substId) {
        this.substId = substId;
    }

    private double aheadVal;
    public double getAheadVal() {
        return aheadVal;
    }

    public void setAheadVal(double aheadVal) {
        this.aheadVal = aheadVal;
    }

    private ChartEntity chartObj;
    /**
     * The accessors use a lowercase obj while the field is chartObj, so JavaBeans naming reads the
     * property as chartobj.
     */
    public ChartEntity getChartobj() {
        return chartObj;
    }

    public void setChartobj(ChartEntity chartObj) {
        this.chartObj = chartObj;
    }
}
