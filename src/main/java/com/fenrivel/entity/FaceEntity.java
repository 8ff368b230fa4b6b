package com.fenrivel.entity;

/**
 * One emoticon; FaceTypeEntity groups these per facetype in faceEntityList.
 */
public class FaceEntity {
    public String name;//表情名称
    public String url;//表情图片
    public String type;//类型
    public String content;//内容
}
