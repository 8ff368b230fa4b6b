// Stand-in for the XCL-Charts library: turns a bar value into its item label text.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
