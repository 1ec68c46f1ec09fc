/*
 * Builds the form-options JSON for an action command from two sources: the definition's global
 * form, and the main version of that form held by the form service. A LinkedHashMap keeps
 * insertion order, so the JSON keys come out as type, formKey, formId, formName, boCode.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程表单：流程定义的全局表单
 */
@Service
public class DefaultBpmFormService implements BpmFormService {

	private IBpmDefineReader bpmDefineReader;
	private IFormDefService formDefService;

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setFormDefService(IFormDefService formDefService) {
		this.formDefService = formDefService;
	}

	/**
	 * 表单选项（JSON）：全局表单的类型、表单key，以及表单服务中该表单主版本的ID、名称和绑定的业务对象编码
	 */
	@Override
	public void setFormOptions(BaseActionCmd cmd, String defId) {
		IExtForm form = ((BpmProcExtendDefine) bpmDefineReader.getBpmProcDefine(defId).getBpmProcExtendDefine()).getGlobalForm();
		Map<String, Object> options = new LinkedHashMap<String, Object>();
		options.put("type", form.getType().value());
		options.put("formKey", form.getFormValue());
		// A failed call throws. A successful call that finds no form leaves only type and formKey
		// in the options.
		APIResult<FormDefPo> result = formDefService.getMainByFormKey(form.getFormValue(), true);
		if (!result.isSuccess()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		FormDefPo formDef = result.getData();
		// When no main form exists, the formId, formName and boCode keys are left out entirely
		// rather than set to null.
		if (formDef != null) {
			options.put("formId", formDef.getId());
			options.put("formName", formDef.getName());
			// A form with no bound business object still gets a boCode key, with a null value.
			options.put("boCode", formDef.getFormBo() == null ? null : formDef.getFormBo().getBoCode());
		}
		cmd.setFormOptions(JacksonUtil.toJsonString(options));
	}
}
