package com.fenrivel.entity;

/**
 * A repair request row. The fields are those of SupportEntity; the list reads them through getters.
 */
public class RepairListEntity extends SupportEntity {
	private static final long serialVersionUID = 1L;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getResponse() {
		return response;
	}

	public String getCreate_date() {
		return create_date;
	}
}
