/*
 * Holds the file name of one station photo under a relative path.
 */
package com.fenrivel.entity;

public class SubstDetailsImageEntity {
	public String photoname;//相对路径下图片名称
}
