package com.fenrivel.entity;

import java.util.List;

/**
 * Chart data: the x labels, the series, and the overall max and min of all series.
 */
public class ChartEntity {
	private List<String> labels;
	private List<DataSeries> series;
	private double totalMaxData;
	private double totalMinData;

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public List<DataSeries> getSeries() {
		return series;
	}

	public void setSeries(List<DataSeries> series) {
		this.series = series;
	}

	public double getTotalMaxData() {
		return totalMaxData;
	}

	public void setTotalMaxData(double totalMaxData) {
		this.totalMaxData = totalMaxData;
	}

	public double getTotalMinData() {
		return totalMinData;
	}

	public void setTotalMinData(double totalMinData) {
		this.totalMinData = totalMinData;
	}
}
