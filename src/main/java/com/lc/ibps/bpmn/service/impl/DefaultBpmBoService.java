/*
 * Reads and saves the business-object data bound to a process definition. It first looks up the
 * definition's ProcBoDefine, then calls the form-side business-object service. Both lookups return
 * null when the definition has no bound object. The save runs as a Spring event listener on
 * BpmStartEvent. Every remote call passes through data(), which turns a failed APIResult into a
 * NotRequiredI18nException.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.utils.BpmCmdVariableUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * 流程的业务数据：由表单/业务对象服务读取流程定义绑定的业务对象数据
 */
@Service
public class DefaultBpmBoService implements BpmBoService {

	private BpmDefineService bpmDefineService;
	private IBoInstanceService boInstanceService;

	@Autowired
	@Lazy
	public void setBpmDefineService(BpmDefineService bpmDefineService) {
		this.bpmDefineService = bpmDefineService;
	}

	@Autowired
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	/**
	 * 实例业务主键对应的业务数据；流程没有绑定业务对象时返回null
	 */
	@Override
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst bpmProcInst) {
		// The bound object comes from the instance's procDefId. The stored data is then fetched by
		// the bound object's saveType, the instance's bizKey, and the bound object's key and
		// version.
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(bpmProcInst.getProcDefId());
		return bo == null ? null : data(boInstanceService.getDataObject(bo.getSaveType(), bpmProcInst.getBizKey(), bo.getKey(), bo.getVersion()));
	}

	/**
	 * 绑定业务对象的空数据对象；流程没有绑定业务对象时返回null
	 */
	@Override
	public DataObjectModel getDataObjectModelByDefId(String defId) {
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(defId);
		// Passes null data, so the service builds a fresh, unsaved data object for that key and
		// version.
		return bo == null ? null : data(boInstanceService.createDataObject(new DataObjectVo(bo.getKey(), bo.getVersion(), null)));
	}

	/**
	 * 启动前（含保存草稿）保存命令中的业务数据：isSaveBusinessData_ 为真、有数据且流程绑定了业务对象时，
	 * 以实例的业务主键按保存模式（add 新增，其余更新）交给业务对象服务
	 */
	@EventListener
	public void saveBusinessData(BpmStartEvent event) {
		BpmStartModel model = event.getBpmStartModel();
		ActionCmd cmd = model.getActionCmd();
		// All three must hold to continue: the PREV phase, the flag being exactly Boolean.TRUE (a
		// String "true" or a null flag fails), and non-blank busData.
		if (AopType.PREV != model.getAopType() || !Boolean.TRUE.equals(cmd.getVariable(BpmCmdVariableUtil.IS_SAVE_BUSINESS_DATA))
				|| StringUtil.isBlank(cmd.getBusData())) {
			return;
		}
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(model.getBpmProcInst().getProcDefId());
		if (bo != null) {
			// The mode string may be null when it was never set. The returned data is discarded,
			// and data() is called only so that a failed save throws.
			data(boInstanceService.saveDataObject((String) cmd.getVariable(BpmCmdVariableUtil.SAVE_BUSINESS_DATA_MODE),
					model.getBpmProcInst().getBizKey(), new DataObjectVo(bo.getKey(), bo.getVersion(), cmd.getBusData())));
		}
	}

	/**
	 * On failure it throws with the result's state and cause. On success it returns the payload,
	 * which may be null.
	 */
	private <T> T data(APIResult<T> result) {
		if (!result.isSuccess()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		return result.getData();
	}
}
