/*
 * Groups one category of face images with its icon and its entries.
 */
package com.fenrivel.entity;

import java.util.List;

public class FaceTypeEntity {    
    public String facetype;//表情类型
    public String type_url;//表情类型对应图片
    public List<FaceEntity> faceEntityList;
}
