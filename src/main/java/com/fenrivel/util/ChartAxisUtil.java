/*
 * Computes chart axis bounds. gfGet2 splits a value into a power of ten and a mantissa.
 * gfGetMaxMin applies that split to the data range, then rounds max up and min down to multiples
 * of a unit of 2, 5 or 10 times that power.
 */
package com.fenrivel.util;

public class ChartAxisUtil {

	/**
	 * 求出一个数的数量级,也即10的多少次方之内
	 * An infinite number has none (the loop below would never end): it is treated like 0.
	 * */
	public static double[] gfGet2(double num) {
		// ret[0] is the exponent and ret[1] the signed mantissa in (10, 100]. For example, 345
		// gives mantissa 34.5 with exponent 1, 7 gives 70 with exponent -1, and 0 gives {0, 0}.
		double[] ret = new double[] { 0, 0 };
		if (num != 0 && !Double.isInfinite(num)) {
			ret[1] = Math.abs(num);

			while (ret[1] > 100 || ret[1] <= 10) {
				if (ret[1] <= 10) {
					ret[1] = ret[1] * 10;
					ret[0] -= 1;
				} else {
					ret[1] = ret[1] / 10;
					ret[0] += 1;
				}
			}
			ret[1] = Math.signum(num) * ret[1];
		} else {
			ret[0] = 0;
		}
		return ret;
	}

	/**
	 * Rounds the axis bounds and returns { max, min, step }.
	 * */
	public static double[] gfGetMaxMin(double maxtemp, double mintemp,
			boolean min0) {
		if (min0) {
			if (mintemp > 0) {
				mintemp = 0;
			}

			if (maxtemp < 0) {
				maxtemp = 0;
			}
		} else {
			if (maxtemp == mintemp) {
				if (mintemp > 0) {
					mintemp = 0;
				}

				if (maxtemp < 0) {
					maxtemp = 0;
				}
			}
		}

		// A flat or small range that starts at zero is widened to 0..1.
		if (mintemp == 0 && maxtemp <= 1) {
			maxtemp = 1;
		}

		double[] n = gfGet2(Math.abs(maxtemp - mintemp));
		long ax3 = 2;

		if (n[1] > 50) {
			ax3 = 10;
		} else if (n[1] > 20) {
			ax3 = 5;
		}

		// Example: max 345, min 0 gives n = {1, 34.5}, so ax3 is 5. maxn = ceil(34.5 / 5) * 5 * 10
		// = 350, minn is 0, ax2 = 7, and the result is {350, 0, 50}.
		double maxn = Math.ceil(Math.ceil(maxtemp
				/ Math.pow(10, n[0])
				/ ax3)
				* ax3)
				* Math.pow(10, n[0]);
		// Floors min to a multiple of ax3 units of 10^n[0]; for example, -12 with exponent 1 and
		// ax3 5 gives floor(-0.24) * 5 * 10 = -50.
		double minn = (float) ((long) (Math.floor(mintemp
				/ Math.pow(10, n[0]) / ax3) * ax3) * Math.pow(10,
				n[0]));
		// ax2 is the number of steps, and the third returned value is the span divided by that
		// count.
		long ax2 = (long) Math.ceil((float) (Math.abs(maxn - minn) / (ax3 * Math
				.pow(10, n[0]))));

		return new double[] { maxn, minn,
				Math.abs(maxn - minn) / ax2 };
	}

}
