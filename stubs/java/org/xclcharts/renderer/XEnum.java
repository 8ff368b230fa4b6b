// Stand-in for the XCL-Charts library: the option enums, with only the constants the app uses.
package org.xclcharts.renderer;

public class XEnum {

    public enum DotStyle { HIDE, RECT }

    public enum DyInfoStyle { ROUNDRECT }

    public enum DyLineStyle { Horizontal }

    public enum LineStyle { DASH }

    public enum LegendType { COLUMN }

    public enum VerticalAlign { TOP }

    public enum HorizontalAlign { LEFT }

    public enum DataAxisPosition { LEFT, RIGHT }

    public enum Direction { HORIZONTAL }

    public enum CrurveLineStyle { BEELINE }
}
