package com.fenrivel.entity;

public class SubstCheckTaskResultEntity {
	public String taskResult;//描述
	public String suggest;//建议
	/**
	 * The pass flag and the score are stored separately; the flag is not derived from the score
	 * here.
	 */
	public boolean result;//是否通过
	public float score;//得分
}
