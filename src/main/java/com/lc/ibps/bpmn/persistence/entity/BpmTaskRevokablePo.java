/*
 * Adds no fields or methods. Every column and accessor comes from BpmTaskRevokableTbl.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * 可撤回任务 对象
 */
public class BpmTaskRevokablePo extends BpmTaskRevokableTbl {

	private static final long serialVersionUID = 1L;
}
