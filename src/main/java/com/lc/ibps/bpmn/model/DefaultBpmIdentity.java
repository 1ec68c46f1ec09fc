/*
 * Identity bean whose equality and hash use only id and type, so name and groupType have no effect
 * on set or map membership.
 */
package com.lc.ibps.bpmn.model;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.Objects;

/**
 * 流程参与者的默认实现：以ID和类型区分
 */
public class DefaultBpmIdentity implements BpmIdentity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String type;

	private String groupType;

	public DefaultBpmIdentity() {
	}

	public DefaultBpmIdentity(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Accepts any BpmIdentity implementation, so it matches another type with the same id and
		// type.
		if (!(obj instanceof BpmIdentity)) {
			return false;
		}
		BpmIdentity other = (BpmIdentity) obj;
		// ("u1","A","user") equals ("u1","B","user") but not ("u1","A","org"); two null ids count
		// as equal.
		return Objects.equals(id, other.getId()) && Objects.equals(type, other.getType());
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal identities always get the same
		// hash.
		return Objects.hash(id, type);
	}

	@Override
	public String toString() {
		return "DefaultBpmIdentity[id=" + id + ", name=" + name + ", type=" + type + ", groupType=" + groupType + "]";
	}
}
