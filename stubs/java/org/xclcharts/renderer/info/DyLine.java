// Stand-in for the XCL-Charts library: the settings of the cross-hair line (kept, not drawn).
package org.xclcharts.renderer.info;

import org.xclcharts.renderer.XEnum;

public class DyLine {
    private XEnum.DyLineStyle dyLineStyle;
    private XEnum.LineStyle lineDrawStyle;

    public void setDyLineStyle(XEnum.DyLineStyle style) {
        dyLineStyle = style;
    }

    public XEnum.DyLineStyle getDyLineStyle() {
        return dyLineStyle;
    }

    public void setLineDrawStyle(XEnum.LineStyle style) {
        lineDrawStyle = style;
    }

    public XEnum.LineStyle getLineDrawStyle() {
        return lineDrawStyle;
    }
}
