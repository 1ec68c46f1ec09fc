package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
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
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(bpmProcInst.getProcDefId());
		return bo == null ? null : data(boInstanceService.getDataObject(bo.getSaveType(), bpmProcInst.getBizKey(), bo.getKey(), bo.getVersion()));
	}

	/**
	 * 绑定业务对象的空数据对象；流程没有绑定业务对象时返回null
	 */
	@Override
	public DataObjectModel getDataObjectModelByDefId(String defId) {
		ProcBoDefine bo = bpmDefineService.getProcBoDefineByDefId(defId);
		return bo == null ? null : data(boInstanceService.createDataObject(new DataObjectVo(bo.getKey(), bo.getVersion(), null)));
	}

	private DataObjectModel data(APIResult<DataObjectModel> result) {
		if (!result.isSuccess()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		return result.getData();
	}
}
