package com.fenrivel.entity;

import java.util.List;

/**
 * One chart series. Missing points are null entries in data, so each value keeps its label.
 */
public class DataSeries {
	private String seriesName;
	private List<Double> data;
	private int lineColor;
	private int fillColor;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public List<Double> getData() {
		return data;
	}

	public void setData(List<Double> data) {
		this.data = data;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}
}
