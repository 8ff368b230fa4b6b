/*
 * Serializable pair of a station's id and name, both held as text.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class HotSubstEntity  implements Serializable {
	/**
	 * 电站实体类
	 */
	private static final long serialVersionUID = -8374620964336972796L;
	public String substid;/// 电站标识
	public String substname;/// 电站名称
}
