/*
 * Represents one process definition and exposes it to the engine API through IBpmDefine. The
 * definition id is the primary key itself, and the designer XML and BPMN XML live in a separate
 * BpmDefineXmlPo that is created lazily on the first XML write. The many list fields start empty
 * and bundle related settings that travel with a definition on import. clone gives the copy its
 * own XML holder and reminders list, while every other list and field stays shared with the
 * original.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程定义 对象（表 IBPS_BPM_DEFINE），主键即流程定义ID；XML 存于 IBPS_BPM_DEFINE_XML
 */
public class BpmDefinePo extends AbstractPo<String> implements IBpmDefine, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义Key
	 */
	protected String defKey;
	/**
	 * 流程名称
	 */
	protected String name;
	/**
	 * 分类ID
	 */
	protected String typeId;
	/**
	 * 状态：draft、deploy、suspend、forbidden ...
	 */
	protected String status;
	/**
	 * 测试状态：test、run
	 */
	protected String testStatus;
	/**
	 * 版本号
	 */
	protected Integer version;
	/**
	 * 是否主版本：Y、N
	 */
	protected String isMain;
	/**
	 * 主版本定义ID
	 */
	protected String mainDefId;
	/**
	 * 引擎的流程定义ID
	 */
	protected String bpmnDefId;
	/**
	 * 引擎的部署ID
	 */
	protected String bpmnDeployId;
	/**
	 * 父流程定义ID（子流程用）
	 */
	protected String parentDefId;
	/**
	 * 父流程的节点ID（子流程用）
	 */
	protected String parentNodeId;
	/**
	 * 原流程定义ID（子流程用）
	 */
	protected String srcDefId;
	/**
	 * 业务对象编码
	 */
	protected String boCode;
	/**
	 * 业务对象版本
	 */
	protected Integer boVersion;
	/**
	 * 表单Key
	 */
	protected String formKey;
	/**
	 * 图标
	 */
	protected String icon;
	/**
	 * 图标背景色
	 */
	protected String iconBgColor;
	/**
	 * 合并前的BPMN XML（非表字段）
	 */
	protected String primaryBpmnXml;
	/**
	 * 流程定义XML（非表字段）
	 */
	protected BpmDefineXmlPo bpmDefineXmlPo;
	/**
	 * 导入时的催办设置（非表字段）
	 */
	protected List<BpmTaskReminderPo> reminders = new ArrayList<BpmTaskReminderPo>();
	/**
	 * 导入时的自动启动设置（非表字段）
	 */
	protected List<BpmAutoStartPo> autoStarts = new ArrayList<BpmAutoStartPo>();
	/**
	 * 导入时的授权（含授权的流程定义）（非表字段）
	 */
	protected List<BpmAuthPo> auths = new ArrayList<BpmAuthPo>();
	/**
	 * 导入时的表单权限（非表字段）
	 */
	protected List<BpmFormRightsPo> formRights = new ArrayList<BpmFormRightsPo>();
	/**
	 * 导入时的触发流程（非表字段）
	 */
	protected List<BpmTrigerFlowPo> trigerFlows = new ArrayList<BpmTrigerFlowPo>();
	/**
	 * 导入时的动作设置（非表字段）
	 */
	protected List<BpmDefineActionSettingPo> actionSettings = new ArrayList<BpmDefineActionSettingPo>();
	/**
	 * 导入时的自定义人员范围（非表字段）
	 */
	protected List<BpmUserRangePo> userRanges = new ArrayList<BpmUserRangePo>();
	/**
	 * 导入时的签署设置（非表字段）
	 */
	protected List<BpmSignaturePo> signatures = new ArrayList<BpmSignaturePo>();
	/**
	 * 导入时的表单过滤（非表字段）
	 */
	protected List<BpmFormFilterPo> formFilters = new ArrayList<BpmFormFilterPo>();

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	/**
	 * version is an Integer, so a definition that was never given a version returns null rather
	 * than 0.
	 */
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getMainDefId() {
		return mainDefId;
	}

	public void setMainDefId(String mainDefId) {
		this.mainDefId = mainDefId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnDeployId() {
		return bpmnDeployId;
	}

	public void setBpmnDeployId(String bpmnDeployId) {
		this.bpmnDeployId = bpmnDeployId;
	}

	public String getParentDefId() {
		return parentDefId;
	}

	public void setParentDefId(String parentDefId) {
		this.parentDefId = parentDefId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getSrcDefId() {
		return srcDefId;
	}

	public void setSrcDefId(String srcDefId) {
		this.srcDefId = srcDefId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconBgColor() {
		return iconBgColor;
	}

	public void setIconBgColor(String iconBgColor) {
		this.iconBgColor = iconBgColor;
	}

	/**
	 * This field is separate from getBpmnXml: it sits on the definition itself, while getBpmnXml
	 * reads through the XML holder, so setting one does not change the other.
	 */
	public String getPrimaryBpmnXml() {
		return primaryBpmnXml;
	}

	public void setPrimaryBpmnXml(String primaryBpmnXml) {
		this.primaryBpmnXml = primaryBpmnXml;
	}

	public BpmDefineXmlPo getBpmDefineXmlPo() {
		return bpmDefineXmlPo;
	}

	public void setBpmDefineXmlPo(BpmDefineXmlPo bpmDefineXmlPo) {
		this.bpmDefineXmlPo = bpmDefineXmlPo;
	}

	/**
	 * Returns the live list, so a caller's additions change this object; clone is the one member
	 * that gives the copy its own reminders list.
	 */
	public List<BpmTaskReminderPo> getReminders() {
		return reminders;
	}

	public void setReminders(List<BpmTaskReminderPo> reminders) {
		this.reminders = reminders;
	}

	/**
	 * Unlike reminders, clone does not copy this list, so a clone and its source share it and
	 * changes through either are seen by both.
	 */
	public List<BpmAutoStartPo> getAutoStarts() {
		return autoStarts;
	}

	public void setAutoStarts(List<BpmAutoStartPo> autoStarts) {
		this.autoStarts = autoStarts;
	}

	public List<BpmAuthPo> getAuths() {
		return auths;
	}

	public void setAuths(List<BpmAuthPo> auths) {
		this.auths = auths;
	}

	public List<BpmFormRightsPo> getFormRights() {
		return formRights;
	}

	public void setFormRights(List<BpmFormRightsPo> formRights) {
		this.formRights = formRights;
	}

	public List<BpmTrigerFlowPo> getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(List<BpmTrigerFlowPo> trigerFlows) {
		this.trigerFlows = trigerFlows;
	}

	public List<BpmDefineActionSettingPo> getActionSettings() {
		return actionSettings;
	}

	public void setActionSettings(List<BpmDefineActionSettingPo> actionSettings) {
		this.actionSettings = actionSettings;
	}

	public List<BpmUserRangePo> getUserRanges() {
		return userRanges;
	}

	public void setUserRanges(List<BpmUserRangePo> userRanges) {
		this.userRanges = userRanges;
	}

	public List<BpmSignaturePo> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<BpmSignaturePo> signatures) {
		this.signatures = signatures;
	}

	public List<BpmFormFilterPo> getFormFilters() {
		return formFilters;
	}

	public void setFormFilters(List<BpmFormFilterPo> formFilters) {
		this.formFilters = formFilters;
	}

	/**
	 * 流程定义ID，即主键
	 */
	@Override
	public String getDefId() {
		// Id and definition id are one value: setDefId writes through setId, so changing either
		// changes the other.
		return getId();
	}

	public void setDefId(String defId) {
		setId(defId);
	}

	/**
	 * 设计器的流程定义XML（存于 BpmDefineXmlPo）
	 */
	@Override
	public String getDefXml() {
		// Returns null when no XML holder exists yet instead of creating one, so reading never
		// allocates; xmlPo is private and called only by the two XML setters.
		return bpmDefineXmlPo == null ? null : bpmDefineXmlPo.getDefXml();
	}

	@Override
	public void setDefXml(String defXml) {
		// Creates the holder on demand, so the first write on a fresh definition also fixes the
		// holder's id.
		xmlPo().setDefXml(defXml);
	}

	/**
	 * 发布到引擎的BPMN XML（存于 BpmDefineXmlPo）
	 */
	@Override
	public String getBpmnXml() {
		return bpmDefineXmlPo == null ? null : bpmDefineXmlPo.getBpmnXml();
	}

	public void setBpmnXml(String bpmnXml) {
		// Like setDefXml, this writes through xmlPo, so whichever setter runs first creates the
		// shared holder and the other reuses it.
		xmlPo().setBpmnXml(bpmnXml);
	}

	private BpmDefineXmlPo xmlPo() {
		// The holder copies the definition's id only when it is made. Example: calling setDefXml
		// before setId leaves the holder's id null, and a later setDefId does not update it, so
		// set the id first.
		if (bpmDefineXmlPo == null) {
			bpmDefineXmlPo = new BpmDefineXmlPo();
			bpmDefineXmlPo.setId(getId());
		}
		return bpmDefineXmlPo;
	}

	/**
	 * 复制定义，XML对象和催办列表也复制一份
	 */
	@Override
	public BpmDefinePo clone() throws CloneNotSupportedException {
		// super.clone is a shallow copy, so every reference field starts out shared with the
		// original.
		BpmDefinePo po = (BpmDefinePo) super.clone();
		// A new holder replaces the shared one so that XML edits on the copy leave the original
		// untouched; the id is copied as is, so both holders carry the original id until the
		// caller changes it.
		if (bpmDefineXmlPo != null) {
			BpmDefineXmlPo xml = new BpmDefineXmlPo();
			xml.setId(bpmDefineXmlPo.getId());
			xml.setDefXml(bpmDefineXmlPo.getDefXml());
			xml.setBpmnXml(bpmDefineXmlPo.getBpmnXml());
			po.bpmDefineXmlPo = xml;
		}
		// reminders gets a new list whose elements are still the same objects; a null list stays
		// null, and autoStarts, auths and the other lists still point at the original's lists.
		po.reminders = reminders == null ? null : new ArrayList<BpmTaskReminderPo>(reminders);
		return po;
	}
}
