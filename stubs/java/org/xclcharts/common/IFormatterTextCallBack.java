// Stand-in for the XCL-Charts library: turns an axis label text into the text to draw.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
