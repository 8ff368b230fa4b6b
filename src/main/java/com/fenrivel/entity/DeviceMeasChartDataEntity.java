/*
 * Carries one measured value, aheadVal, keyed by a station id, a collector id and an inverter id,
 * through plain getters and setters.
 */
package com.fenrivel.entity;

public class DeviceMeasChartDataEntity {
    private int substId;
    public int getSubstId() {
        return substId;
    }

    public void setSubstId(int substId) {
        this.substId = substId;
    }

    private int collectorId;
    public int getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(int collectorId) {
        this.collectorId = collectorId;
    }

    private int inverterId;
    public int getInverterId() {
        return inverterId;
    }

    public void setInverterId(int inverterId) {
        this.inverterId = inverterId;
    }

    /**
     * A primitive double, so it reads 0.0 until it is set and can never be null.
     */
    private double aheadVal;
    public double getAheadVal() {
        return aheadVal;
    }

    public void setAheadVal(double aheadVal) {
        this.aheadVal = aheadVal;
    }
}
