/*
 * Spring application event whose source is a BpmStartModel; the constructor accepts only that
 * type, so getBpmStartModel can cast the source back.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 流程启动事件（启动前后各发布一次）
 */
public class BpmStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = -1409536476283946170L;

	public BpmStartEvent(BpmStartModel source) {
		super(source);
	}

	/**
	 * 事件数据
	 */
	public BpmStartModel getBpmStartModel() {
		return (BpmStartModel) getSource();
	}
}
