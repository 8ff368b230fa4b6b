/*
 * Models an axis-aligned rectangle in double coordinates, with top as the smaller y value, and
 * answers point, corner and overlap queries. setRect stores four edges and then calls normalize so
 * that left <= right and top <= bottom. The single-edge setters skip that step, so the tests below
 * rely on the order being kept. Overlap and containment are judged only by which corners of the
 * other rectangle fall inside this one.
 */
package com.fenrivel.entity;

public class MapRectEntity {
    private double left;

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    private double top;
    private double right;
    private double bottom;

    /**
     * Example: setRect(5, 8, 1, 2) ends with left 1, right 5, top 2 and bottom 8.
     */
    public void setRect(double aleft, double atop, double aright, double abottom)
    {
        left = aleft;
        top = atop;
        right = aright;
        bottom = abottom;

        normalize();
    }

    /**
     * Swaps each reversed pair. Equal edges stay as they are, which gives zero width or zero
     * height.
     */
    public void normalize() {
        double temp;
        if(left > right){
            temp = left;
            left = right;
            right = temp;
        }

        if(top > bottom){
            temp = top;
            top = bottom;
            bottom = temp;
        }
    }

    /**
     * Points on an edge count as inside, because all four comparisons are inclusive.
     */
    public boolean isPointInRect(double x,double y){
         return (x >= left && x <= right && y >= top && y <= bottom ? true : false);
    }

    /**
     * True when any corner of rc lies in this rectangle. A crossing rectangle with no corner
     * inside, or one that encloses this one, yields false.
     */
    public boolean isIntersectRect(MapRectEntity rc){
        return (isPointInRect(rc.left, rc.top)
                || isPointInRect(rc.right, rc.top)
                || isPointInRect(rc.right, rc.bottom)
                || isPointInRect(rc.left, rc.bottom)
                ? true : false);
    }

    /**
     * All four corners inside means rc lies wholly within this rectangle; the edges may touch.
     */
    public boolean isContainRect(MapRectEntity rc){
        return (isPointInRect(rc.left, rc.top)
                && isPointInRect(rc.right, rc.top)
                && isPointInRect(rc.right, rc.bottom)
                && isPointInRect(rc.left, rc.bottom)
                ? true : false);
    }

    //人为约定：围绕当前矩形四点，逆时针寻找交点，交点优先，选用逆时针为判断标准
    public MapRectEntity intersectRect(MapRectEntity src){

        // An enclosed src comes back as the same object, not a copy.
        if(this.isContainRect(src))
        {
            return src;
        }

        MapRectEntity dst =new MapRectEntity();

        if(this.isPointInRect(src.left, src.top)) //左上进入
        {
            if(this.isPointInRect(src.left, src.bottom))     //左下进入
            {
                // Example: this spans 0..10 on both axes and src is left 2, top 3, right 15,
                // bottom 6. Both left corners are inside, so the result is 2, 3, 10, 6.
                dst.setRect(src.left, src.top, this.right, src.bottom);
            }
            else                                            //左下不进入
            {
                // Left-top corner inside but left-bottom outside: the right edge is the smaller of
                // the two rights and the bottom comes from this rectangle.
                dst.setRect(src.left, src.top, Math.min(src.right, this.right), this.bottom);
            }
        }
        else                                            //左上不进入
        {
            if(this.isPointInRect(src.left, src.bottom))     //左下进入
            {
                if(this.isPointInRect(src.right, src.bottom))//右下进入
                {
                    dst.setRect(src.left, this.top, src.right, src.bottom);
                }
                else                                        //右下不进入
                {
                    dst.setRect(src.left, this.top, this.right, src.bottom);
                }
            }
            else                                        //左下不进入
            {
                if(this.isPointInRect(src.right, src.bottom))//右下进入
                {
                    if(this.isPointInRect(src.right, src.top))       //右上进入
                    {
                        dst.setRect(this.left, src.top, src.right, src.bottom);
                    }
                    else                                    //右上不进入
                    {
                        dst.setRect(this.left, this.top, src.right, src.bottom);
                    }
                }
                else
                {
                    // If no corner of src lies inside, the method returns null, even when src
                    // fully covers this rectangle.
                    if(this.isPointInRect(src.right, src.top))              //右上进入
                    {
                        if(this.isPointInRect(src.left, src.top))       //左上进入
                        {
                            dst.setRect(src.left, src.top, src.right, this.bottom);
                        }
                        else                                        //左上不进入
                        {
                            // Only the right-top corner is inside, so the result runs from this
                            // left edge to src right and from src top to this bottom edge.
                            dst.setRect(this.left, src.top, src.right, this.bottom);
                        }
                    }
                    else                                                    //右上不进入
                    {
                        //四角均不进入,返回null
                        return null;
                    }
                }
            }
        }

        return dst;
    }
}
