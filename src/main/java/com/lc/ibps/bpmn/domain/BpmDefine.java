/*
 * Manages process definitions. It creates, updates, deploys, saves drafts of, imports, copies and
 * removes definition records, along with the XML row that shares each record's id and many
 * per-node side tables. Deploy and update turn design XML into BPMN through NatProDefineService,
 * merge it with any earlier BPMN, push it to the engine, then store it. updateData then reconciles
 * reminders, trigger flows, form rights, sub-processes, jump ranges, action settings and user
 * ranges against the nodes found in the new BPMN. Sub-processes are definitions of their own,
 * linked by parent def id, and are deployed, saved, copied and removed recursively. Cache entries
 * keyed by def id are evicted whenever a record changes.
 */
package com.lc.ibps.bpmn.domain;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.core.engine.def.DefXmlTransForm;
import com.lc.ibps.bpmn.core.engine.def.handler.AttributesBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.helper.BpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.bpmn.utils.BpmDefinitionXmlUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程定义 业务实现类
 * </pre>
 */
@Service
public class BpmDefine extends AbstractDomain<String, BpmDefinePo> {
	private static final Logger logger = LoggerFactory.getLogger(BpmDefine.class);
	private static final long serialVersionUID = -7180330515975111047L;
	/**
	 * Holds the clone made by cloneToMain while a republish is running, so copyCallActivity,
	 * reached through updateData, can set the clone's parent def id and save it. deployNew removes
	 * it once cloneToMain returns. The transmittable variant also hands the value to work run on
	 * other threads while it is set.
	 */
	private ThreadLocal<BpmDefinePo> currentDefineLocal = new TransmittableThreadLocal<>();

	/**
	 * Read from bpm.jump-range.open, with false as the default; every jump-range create, update,
	 * delete, import and copy call in this class is skipped unless it is true.
	 */
	@Value("${bpm.jump-range.open:false}")
	private boolean jumpRangeEnabled;
	private BpmDefineDao bpmDefineDao;
	private BpmDefineQueryDao bpmDefineQueryDao;
	private BpmDefineRepository bpmDefineRepository;
	private NatProDefineService natProDefineService;
	private DefXmlTransForm defXmlTransForm;
	private IBpmDefineReader bpmDefineReader;
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	private AttributesBpmnNodeXmlHandler attributesBpmnNodeXmlHandler;



	@Autowired
 	public void setBpmDefineDao(BpmDefineDao bpmDefineDao){
		this.bpmDefineDao = bpmDefineDao;
	}

	@Autowired
 	public void setBpmDefineQueryDao(BpmDefineQueryDao bpmDefineQueryDao){
		this.bpmDefineQueryDao = bpmDefineQueryDao;
	}

	@Autowired
	@Lazy
 	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository){
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
 	public void setNatProDefineService(NatProDefineService natProDefineService){
		this.natProDefineService = natProDefineService;
	}

	@Autowired
 	public void setDefXmlTransForm(DefXmlTransForm defXmlTransForm){
		this.defXmlTransForm = defXmlTransForm;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader){
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmDefineXmlRepository(BpmDefineXmlRepository bpmDefineXmlRepository){
		this.bpmDefineXmlRepository = bpmDefineXmlRepository;
	}

	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository){
		this.bpmInstRepository = bpmInstRepository;
	}

	@Autowired
	@Lazy
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository){
		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}

	@Autowired
	public void setAttributesBpmnNodeXmlHandler(AttributesBpmnNodeXmlHandler attributesBpmnNodeXmlHandler){
		this.attributesBpmnNodeXmlHandler = attributesBpmnNodeXmlHandler;
	}

	///////////////////////domain引用//////////////////////////

	private BpmAuth bpmAuth;
	private BpmDefineXml bpmDefineXml;
	private BpmAuthDef bpmAuthDef;
	private BpmInst bpmInst;
	private BpmInstHis bpmInstHis;
	private BpmTask bpmTask;
	private BpmTaskReminder bpmTaskReminder;
	private BpmDefineJumpRange bpmDefineJumpRange;
	private BpmTrigerFlow bpmTrigerFlow;
	private BpmFormRights bpmFormRightsDomain;
	private BpmDefineActionSetting bpmDefineActionSetting;
	private BpmUserRange bpmUserRange;
	private BpmTaskRepository bpmTaskRepository;
	private IBoDefService boDefService;
	private IFormDefService formDefService;
	private BpmSignature bpmSignature;
	private BpmFormFilter bpmFormFilter;
 	private BpmAutoStart bpmAutoStart;

	@Autowired
	public void setBpmAuth(BpmAuth bpmAuth){
		this.bpmAuth=bpmAuth;
	}

	@Autowired
	public void setBpmDefineXml(BpmDefineXml bpmDefineXml){
		this.bpmDefineXml=bpmDefineXml;
	}

	@Autowired
	public void setBpmAuthDef(BpmAuthDef bpmAuthDef){
		this.bpmAuthDef=bpmAuthDef;
	}

	@Autowired
	public void setBpmInst(BpmInst bpmInst){
		this.bpmInst=bpmInst;
	}

	@Autowired
	public void setBpmInstHis(BpmInstHis bpmInstHis){
		this.bpmInstHis=bpmInstHis;
	}

	@Autowired
	public void setBpmTask(BpmTask bpmTask){
		this.bpmTask=bpmTask;
	}

	@Autowired
	public void setBpmTaskReminder(BpmTaskReminder bpmTaskReminder){
		this.bpmTaskReminder=bpmTaskReminder;
	}

	@Autowired
	public void setBpmDefineJumpRange(BpmDefineJumpRange bpmDefineJumpRange){
		this.bpmDefineJumpRange=bpmDefineJumpRange;
	}

	@Autowired
	public void setBpmTrigerFlow(BpmTrigerFlow bpmTrigerFlow){
		this.bpmTrigerFlow=bpmTrigerFlow;
	}

	@Autowired
	public void setBpmFormRightsDomain(BpmFormRights bpmFormRightsDomain){
		this.bpmFormRightsDomain=bpmFormRightsDomain;
	}

	@Autowired
	public void setBpmDefineActionSetting(BpmDefineActionSetting bpmDefineActionSetting){
		this.bpmDefineActionSetting=bpmDefineActionSetting;
	}

	@Autowired
	public void setBpmUserRange(BpmUserRange bpmUserRange){
		this.bpmUserRange=bpmUserRange;
	}

	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository){
		this.bpmTaskRepository=bpmTaskRepository;
	}

	@Autowired
	@Lazy
	public void setBoDefService(IBoDefService boDefService){
		this.boDefService=boDefService;
	}

	@Autowired
	@Lazy
	public void setFormDefService(IFormDefService formDefService){
		this.formDefService=formDefService;
	}

	@Autowired
	public void setBpmSignature(BpmSignature bpmSignatureDomain){
		this.bpmSignature=bpmSignatureDomain;
	}

	@Autowired
	public void setBpmFormFilter(BpmFormFilter bpmFormFilter){
		this.bpmFormFilter=bpmFormFilter;
	}

	@Autowired
	public void setBpmAutoStart(BpmAutoStart bpmAutoStart){
		this.bpmAutoStart=bpmAutoStart;
	}

	/**
	 * Nothing to initialise; the base class hook is left empty.
	 */
	@Override
	protected void init() {
	}

	@Override
	public Class<BpmDefinePo> getPoClass(){
		return BpmDefinePo.class;
	}

	@Override
	protected IDao<String, BpmDefinePo> getInternalDao() {
		return bpmDefineDao;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getInternalQueryDao() {
		return bpmDefineQueryDao;
	}

	/**
	 * Loader the base class uses on a cache miss: it reads a definition by def id through the
	 * repository, passing true as the second flag.
	 */
	private transient Function<String, BpmDefinePo> functionGet = new Function<String, BpmDefinePo>() {
		@Override
		public BpmDefinePo apply(String defId) {
			return bpmDefineRepository.getByDefId(defId, true);
		}
	};

	@Override
	protected Function<String, BpmDefinePo> getInternalFunctionGet() {
		// Registers the loader with the base class on each call before handing it back.
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName(){
		// Name of the cache region that holds definitions keyed by id.
		return "ibps.bpm.def";
	}

	@Override
	public void evict(String pk){
		super.evict(pk);

		// Three derived keys are also dropped. For pk "123" they are "setting.builder.data.123",
		// "setting.builder.data.var.123" and "setting.builder.data.layout123", the last with no
		// dot before the id.
		super.evict(StringUtil.build("setting.builder.data.", pk));
		super.evict(StringUtil.build("setting.builder.data.var.", pk));
		super.evict(StringUtil.build("setting.builder.data.layout", pk));
		// The XML domain keeps its own cache entry under the same id, so it must be evicted too or
		// stale BPMN could be served.
		bpmDefineXml.evict(pk);
	}

	@Override
	public void create(BpmDefinePo data) {
		super.create(data);
		// The XML row is keyed by the definition's id, so it is copied only after super.create has
		// run; getBpmDefineXmlPo must not be null here.
		data.getBpmDefineXmlPo().setId(data.getId());
		bpmDefineXml.create(data.getBpmDefineXmlPo());
	}

	@Override
	protected void updateInternal(BpmDefinePo data) {
		super.updateInternal(data);
		// The XML row is rewritten only when both bpmnXml and defXml are non-blank; a record-only
		// update keeps the stored XML as is.
		if(BeanUtils.isNotEmpty(data.getBpmDefineXmlPo()) && StringUtil.isNotBlank(data.getBpmDefineXmlPo().getBpmnXml()) && StringUtil.isNotBlank(data.getBpmDefineXmlPo().getDefXml())){
			data.getBpmDefineXmlPo().setId(data.getId());
			bpmDefineXml.update(data.getBpmDefineXmlPo());
		}

		// Authorisation entries follow the definition name through its key, and the reader cache
		// is cleared so the next read sees the new record.
		bpmAuthDef.updateNameByDefKey(data.getDefKey(), data.getName());
		bpmDefineReader.cleanCache(data.getId());
	}

	@Override
	protected void deleteInternal(String id) {
		super.deleteInternal(id);
		// Deletes the XML row with the same id right after the record.
		bpmDefineXml.delete(id);
	}

	/**
	 * 发布 定义
	 * @param bpmDefine
	 * @return
	 */
	public boolean deploy(IBpmDefine bpmDefine) {
		// Runs the full deploy and keeps only the success flag, dropping the resulting def id.
		return deployNew(bpmDefine).getFirst();
	}

	/**
	 * 新发布 定义
	 * 
	 * @param bpmDefine
	 * @return
	 */
	public Pair<Boolean, String> deployNew(IBpmDefine bpmDefine) {

		// A definition that fails the availability check is reported as a failure with no id,
		// before anything is read or written.
		if (BpmDefinitionXmlUtil.isNotAvailable(bpmDefine)) {
			return Pair.of(false, null);
		}

		// Three paths follow. A blank status means a brand-new definition. A stored record with a
		// blank bpmnDefId is a draft being deployed for the first time. Any other record is
		// republished as a new main version by cloneToMain.
		boolean isNewDef = false;
		boolean isDraft = false;
		String oldBpmnXml = "";
		if (StringUtil.isBlank(bpmDefine.getStatus())) {
			isNewDef = true;
			BpmDefinePo mainBpmDefine = bpmDefineRepository.getByDefKey(bpmDefine.getDefKey(), false);
			if (mainBpmDefine != null) {
				// A new definition whose version equals the version of the stored main for the
				// same key is refused; e.g. incoming 3 against stored main 3 returns false.
				if (bpmDefine.getVersion().intValue() == mainBpmDefine.getVersion().intValue()) {
					return Pair.of(false, null);
				}
				// Gathers the def id of every version under the key and passes them, with the new
				// def id and key, to updateNotMainVersion2, so earlier drafts and edited versions
				// stop being main.
				List<BpmDefinePo> mainDefines = bpmDefineRepository.findByDefKey(bpmDefine.getDefKey());
				List<String> ids = new ArrayList<String>();
				for (BpmDefinePo po : mainDefines) {
					ids.add(po.getDefId());
				}
				// 更新之前编辑的所有草稿和编辑中的版本为非主版本
				update("updateNotMainVersion2", ids, b().a("defId", bpmDefine.getDefId())
						.a("defKey", mainBpmDefine.getDefKey()).p());
			}
		} else {
			BpmDefinePo tempDef = bpmDefineRepository.get(bpmDefine.getDefId());
			if (tempDef != null) {
				// The stored BPMN is kept so its plugins and vendor sections can be carried into
				// the new BPMN below.
				oldBpmnXml = tempDef.getBpmnXml();
				if (StringUtil.isBlank(tempDef.getBpmnDefId())) {
					isDraft = true;
				}
			}
		}

		// Namespaces are normalised before conversion; a blank BPMN result aborts with failure
		// before any engine call.
		bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);

		if (StringUtil.isBlank(bpmnXml)) {
			return Pair.of(false, null);
		}
		
		// 更新插件
		Document doc = Dom4jUtil.loadXml(bpmnXml);

		Document oldDoc = null;
		// For a new definition oldBpmnXml stays "", so oldDoc stays null and both
		// updateBpmnPlugins and mergeBpmn get no earlier document.
		if (StringUtil.isNotBlank(oldBpmnXml)) {
			oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		}

		BpmDefineXmlUtil.checkBpmNode(doc);
		// A brand-new definition that already has a parent, meaning it is a sub-process, gets its
		// call-activity settings initialised in the document.
		if (isNewDef && StringUtil.isNotBlank(bpmDefine.getParentDefId())) {
			BpmDefineXmlUtil.initCallActivitySetting(doc);
		}

		// 运行态的发布保存前需要对插件更新动作插件
		doc = updateBpmnPlugins(doc, oldDoc);

		// 合并供应商xml
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		// The merged XML is captured before call-activity elements are rewritten. This snapshot is
		// stored as the primary BPMN and fed to updateData, while the engine receives the
		// rewritten version.
		String primaryBpmnXml = new String(doc.asXML());
		
		// 先更新子流程并部署
		doc = BpmDefineXmlUtil.updateCallActivityElement(bpmDefine, doc);
		bpmnXml = doc.asXML();
		
		// 发布
		String deployId = null;
		String bpmnDefId = null;
		try {
			// An encoding failure during deployment ends the method with failure, and no record is
			// created or changed.
			deployId = natProDefineService.deploy("", bpmDefine.getName(), bpmnXml);
			bpmnDefId = natProDefineService.getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			return Pair.of(false, null);
		}

		BpmDefinePo defNew = null;
		BpmDefinePo def = (BpmDefinePo) bpmDefine;
		if (isNewDef) {
			// A new definition gets version 1 unless it already carries more; e.g. null or 0
			// becomes 1, 4 stays 4.
			if (def.getVersion() == null || def.getVersion() <= 1) {
				def.setVersion(1);
			}
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setStatus("deploy");
			def.setTestStatus("test");
			def.setBpmnDefId(bpmnDefId);

			def.setBpmnDeployId(deployId);
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			// The record is stored first, then the sub-processes referenced in its design XML are
			// looked up and deployed.
			create(def);
			deployCallActivity(bpmDefine);
			
			// 重新创建流程跳转数据
			if(jumpRangeEnabled){
				// Jump-range rows are built from the rewritten BPMN, keyed by the stored record's
				// id.
				bpmDefineJumpRange.createJumpRange(def.getId(), bpmnXml);
			}
			defNew = def;
		} else if (isDraft) {
			// A draft's first deploy always becomes version 1 and main, and updates its own record
			// in place.
			def.setStatus("deploy");
			def.setTestStatus("test");
			def.setVersion(1);
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setBpmnDefId(bpmnDefId);
			def.setBpmnDeployId(deployId);
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			update(def);
			// With a null old def id, updateData compares the side tables against this same
			// definition rather than copying them from another one.
			updateData(def.getId(), null, primaryBpmnXml);

			defNew = def;
		} else {
			// A deployed definition is not overwritten; cloneToMain stores a copy under a new def
			// id, and the source keeps its own record.
			BpmDefinePo oldBpmDefinition = (BpmDefinePo) bpmDefine;
			oldBpmDefinition.setStatus("deploy");
			oldBpmDefinition.setTestStatus("test");
			oldBpmDefinition.setBpmnDefId(bpmnDefId);
			oldBpmDefinition.setBpmnDeployId(deployId);
			oldBpmDefinition.setPrimaryBpmnXml(primaryBpmnXml);
			oldBpmDefinition.setBpmnXml(bpmnXml);
			oldBpmDefinition.setUpdateTime(new Date());
			defNew = cloneToMain(oldBpmDefinition);
			currentDefineLocal.remove();
		}

		// On the republish path the returned def id is the clone's, not the one passed in.
		return Pair.of(true, defNew.getDefId());
	}

	private void deployCallActivity(IBpmDefine bpmDefine) {
		// Only a top-level definition walks its call activities here; a sub-process passed back
		// through deploy returns at once, so the walk covers one level per call.
		if (StringUtil.isNotBlank(bpmDefine.getParentDefId())) {
			return;
		}
		String defXml = bpmDefine.getDefXml();
		// 解析字符串
		Document doc = null;
		try {
			doc = DocumentHelper.parseText(defXml);
		} catch (DocumentException e) {
			throw new BaseException(e);
		}
		// Reads the design XML rather than the BPMN, so the process element must be a direct child
		// of its root.
		Element process = doc.getRootElement().element("process");
		// 取得节点
		List<Element> callActivitys = process.elements("callActivity");
		if (BeanUtils.isNotEmpty(callActivitys)) {
			for (Element callActivity : callActivitys) {
				String callActivityDefKey = callActivity.attributeValue("calledElement");
				// 查询子流程定义信息
				bpmDefineRepository.setForUpdate();
				BpmDefinePo callActivityBpmDefine = bpmDefineRepository.getByDefKey(callActivityDefKey, true);
				bpmDefineRepository.removeForUpdate();
				// A call activity that names a key with no stored definition aborts the whole
				// deploy with the sub-process-not-existed error.
				if (BeanUtils.isEmpty(callActivityBpmDefine)) {
					throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getText(), callActivityDefKey),
							callActivityDefKey);
				}

				BpmDefineXmlUtil.updateNewCallActivity(bpmDefine, callActivity.attributeValue("id"), callActivityDefKey,
						callActivityBpmDefine);
				// Deploying the sub-process recurses into deployNew with the linked definition.
				deploy(callActivityBpmDefine);
			}
		}
	}

	/**
	 * 只更新流程的bpmn xml, 不保存主版本
	 * 
	 * @param defId
	 * @param bpmnXml
	 */
	public void updateBpmnXml(String defId, String bpmnXml) {
		// The XML row is read with the for-update flag; if no row exists for the id, nothing is
		// written and the engine copy is left alone.
		bpmDefineXmlRepository.setForUpdate();
		BpmDefineXmlPo bpmDefineXml = bpmDefineXmlRepository.get(defId);
		bpmDefineXmlRepository.removeForUpdate();
		if(bpmDefineXml == null) return;

		bpmDefineXml.setBpmnXml(bpmnXml);
		innerUpdateBpmXmlPo(bpmDefineXml);
	}

	/**
	 * 只保存流程XML po对象，用来还原旧版本数据使用。
	 * @param bpmXmlPo
	 */
	public void updateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		// Skips the lookup done in updateBpmnXml and writes the given row as is.
		innerUpdateBpmXmlPo(bpmXmlPo);
	}

	/**
	 * 保存流程xml po
	 * @param bpmXmlPo
	 */
	private void innerUpdateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		// The definition record must exist, since its deployment id selects the engine deployment
		// whose XML is overwritten with the same BPMN.
		bpmDefineXml.update(bpmXmlPo);
		BpmDefinePo bpmDefinePo = bpmDefineRepository.get(bpmXmlPo.getId());
		String deployId = bpmDefinePo.getBpmnDeployId();
		natProDefineService.writeDefXml(deployId, bpmXmlPo.getBpmnXml());
		// Clearing the reader cache makes later reads pick up the new BPMN.
		bpmDefineReader.cleanCache(bpmXmlPo.getId());
	}

	/**
	 * 更新主版本
	 * @param entityId
	 */
	public void updateMainVersion(String entityId) {
		// Runs the not-main statement before the to-main statement, each with the given id as key
		// and parameter, so the id's final state is whatever the second statement writes.
		update("updateNotMainVersion", entityId, entityId);
		update("updateToMainVersion", entityId, entityId);
	}

	/**
	 * 更新状态
	 * @param defId
	 * @param status
	 */
	public void updateStatus(String defId, String status) {
		// Writes a single status value for one definition.
		update("updateStatus", defId, b().a("defId", defId).a("status", status).p());
	}

	/**
	 * 更新流程定义
	 * @param bpmDefine
	 * @return
	 */
	public boolean update(IBpmDefine bpmDefine) {

		// Same checks as deployNew: an unusable definition or a blank converted BPMN returns false
		// with nothing written.
		if (BpmDefinitionXmlUtil.isNotAvailable(bpmDefine)) {
			return false;
		}

		bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);
		if (StringUtil.isBlank(bpmnXml)) {
			return false;
		}

		// The stored record supplies the BPMN against which plugins are updated and deleted nodes
		// are checked.
		BpmDefinePo oldBpmDefine = bpmDefineRepository.getByDefId(bpmDefine.getDefId(), true);
		String oldBpmnXml = oldBpmDefine.getBpmnXml();

		// 更新插件
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		// Unlike deployNew, plugins are updated before the node check here.
		doc = updateBpmnPlugins(doc, oldDoc);

		BpmDefineXmlUtil.checkBpmNode(doc);

		BpmDefinePo def = (BpmDefinePo) bpmDefine;

		// 合并供应商xml
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		// The merged XML is kept before the call-activity rewrite and is what updateData receives
		// below.
		String primaryBpmnXml = new String(doc.asXML());

		// 先更新子流程并部署
		doc = BpmDefineXmlUtil.updateCallActivityElement(bpmDefine, doc);
		bpmnXml = doc.asXML();

		def.setBpmnXml(bpmnXml);

		// The engine copy is overwritten only when the definition already has a deployment id; an
		// undeployed definition changes only in the database.
		if (StringUtil.isNotBlank(bpmDefine.getBpmnDeployId())) {
			natProDefineService.writeDefXml(bpmDefine.getBpmnDeployId(), bpmnXml);
		}

		// When earlier BPMN exists, the new document is checked, using the task and reminder
		// repositories, for removal of nodes that may not be removed; that check may throw before
		// anything is stored.
		if (BeanUtils.isNotEmpty(oldDoc)) {
			// 校验是否删除了不能删除的节点
			BpmDefinitionXmlUtil.validateDeleteedNode(bpmTaskRepository, bpmTaskReminderRepository, bpmDefine, doc,
					oldDoc);
		}
		// 更新po
		update(def);

		// Passing null as the old def id makes each side table reconcile against this definition
		// itself.
		updateData(def.getId(), null, primaryBpmnXml);

		return true;
	}

	/**
	 * Runs each per-node sync in a fixed order. With oldDefId null, every helper works within
	 * defId. With an old id, as from cloneToMain, they carry rows from the old definition over to
	 * the new one. Each helper parses the BPMN again and returns early when it finds no matching
	 * node.
	 */
	private void updateData(String defId, String oldDefId, String bpmnXml) {

		// 更新流程催办
		updateReminders(defId, oldDefId, bpmnXml);

		// 更新触发规则
		updateTrigerFlows(defId, oldDefId, bpmnXml);

		// 更新节点的权限映射
		updateFormRights(defId, oldDefId, bpmnXml);

		// 更新子流程
		updateCallActivity(defId, oldDefId, bpmnXml);

		// 更新流程跳转数据
		if(jumpRangeEnabled){
			bpmDefineJumpRange.updateJumpRange(defId, bpmnXml);
		}

		// 更新流程动作设置
		updateActionSetting(defId, oldDefId, bpmnXml);

		// 更新自定义人员节点
		updateUserRange(defId, oldDefId, bpmnXml);
	}

	/**
	 * 只保存到主版本，版本号为0
	 * @param bpmDefine
	 * @return
	 */
	public boolean saveDraft(IBpmDefine bpmDefine) {
		// A missing definition or a blank key returns false; no other availability check is made.
		if (bpmDefine == null || StringUtil.isBlank(bpmDefine.getDefKey())) {
			return false;
		}
		BpmDefinePo def = (BpmDefinePo) bpmDefine;

		bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		// Unlike deployNew, the converted BPMN is stored even when blank, and no engine deployment
		// happens.
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);

		def.setBpmnXml(bpmnXml);
		// 设置主版本标识为是
		def.setIsMain("Y");
		def.setTestStatus("test");
		// 草稿状态，版本为0
		def.setVersion(0);
		def.setMainDefId(bpmDefine.getDefId());
		def.setUpdateTime(new Date());

		// A blank status means the draft was never stored, so it is created with status "draft";
		// otherwise the existing record is updated and keeps its status.
		if (StringUtil.isBlank(def.getStatus())) {
			def.setStatus("draft");

			create(def);
		} else {
			update(def);
		}
		return true;
	}

	/**
	 * 更新流程分类且更新相关的任务和流程实例数据。
	 * @param typeId
	 * @param defIds
	 */
	public void updateDefineTypeAll(String typeId, List<String> defIds) {
		// 修改全部key的type_id
		updateDefineType(typeId, defIds);

		// 修改流程实例中的分类id
		bpmInst.updateTypeIdByDefId(typeId, defIds);

		// 修改历史流程实例中的分类id
		bpmInstHis.updateTypeIdByDefId(typeId, defIds);

		// 修改流程任务中的分类id
		bpmTask.updateTypeIdByDefId(typeId, defIds);
	}

	/**
	 * 更新定义xml的分类ID
	 * @param typeId
	 * @param defIds
	 */
	public void updateDefineType(String typeId, List<String> defIds) {
		// An empty or null list is a no-op, so no statement runs.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		update("updateDefineType", defIds, b().a("list", defIds).a("typeId", typeId).p());
	}

	/**
	 *  保存属性
	 * @param data
	 * @param defId
	 * @param attributes
	 */
	public void saveProperties(BpmDefinePo data, String defId, BpmDefineAttributes attributes) {
		String status = attributes.getStatus();
		// Node attributes are written into the node XML before the record is reloaded, so the
		// record update follows the XML change.
		attributesBpmnNodeXmlHandler.saveBpmnNodeXml(defId, attributes.toList());

		// The record is reloaded with the for-update flag and its current status kept before the
		// new one is set.
		bpmDefineRepository.setForUpdate();
		BpmDefinePo bpmDefine = bpmDefineRepository.get(defId);
		bpmDefineRepository.removeForUpdate();

		String oldStatus = bpmDefine.getStatus();
		// 设定测试状态
		bpmDefine.setTestStatus(attributes.getTestStatus());
		bpmDefine.setStatus(status);
		// The status change is decided from the data argument's status and the reloaded old
		// status, not from the attributes object.
		update(bpmDefine);
		// 更新定义状态
		updateBpmDefineStatus(data, oldStatus);

	}

	/**
	 * @param defId 流程定义主键id
	 */
	public void remove(String defId) {
		// 删除流程实例数据
		List<BpmInstPo> instList = bpmInstRepository.findByDefId(defId);
		// Removes, in order, instances, reminders, trigger flows, form rights, sub-processes
		// (recursively), engine deployment rows and the other per-node settings. The definition
		// itself goes last, and deleteInternal then takes its XML row too.
		for (BpmInstPo inst : instList) {
			bpmInst.remove(inst.getId());
		}

		// 删除流程催办
		List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefIdAndNodeId(defId, null);
		for (BpmTaskReminderPo bpmTaskReminderPo : list) {
			bpmTaskReminder.delete(bpmTaskReminderPo.getId());
		}

		// 删除触发流程
		bpmTrigerFlow.removeBpmTrigerFlow(defId);

		// 删除节点权限
		bpmFormRightsDomain.removeFormRights(defId, null, null);

		// 删除子流程
		removeByParent(defId);

		// 删除工作流的部署信息
		removeActvitiByDefId(defId);

		// 删除流程跳转优化数据
		if(jumpRangeEnabled){
			bpmDefineJumpRange.deleteJumpRange(defId);
		}
		// 删除流程动作设置优化数据
		bpmDefineActionSetting.removeBpmActionSetting(defId);
		// 删除自定义人员节点数据
		bpmUserRange.removeBpmUserRange(defId);
		// 删除签署设置
		bpmSignature.removeBpmSignature(defId);
		
		// 删除表单过滤
		bpmFormFilter.deleteByDefId(defId);
		
		// 删除自动启动
		bpmAutoStart.removeAutoStart(defId);
		
		// 删除定义
		delete(defId);
	}

	/**
	 * 删除子流程
	 * @param defId
	 */
	private void removeByParent(String defId) {
		// Each sub-process found goes through the full remove, so its own sub-processes, instances
		// and settings go with it.
		List<BpmDefinePo> callActivitys = bpmDefineRepository.findCallActivity(defId);
		if (BeanUtils.isEmpty(callActivitys)) {
			return;
		}
		// 递归删除
		for (BpmDefinePo callActivity : callActivitys) {
			remove(callActivity.getDefId());
		}
	}

	/**
	 * 根据defId批量删除流程数据
	 * @param defIds
	 */
	public void removeByDefIds(String... defIds) {
		// A null or empty argument is a no-op.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		BpmDefinePo tempDefine = null;
		List<BpmDefinePo> tempDefines = null;
		for (String defId : defIds) {
			tempDefine = bpmDefineRepository.getByDefId(defId);
			// Ids with no stored definition are skipped rather than failing the batch.
			if (BeanUtils.isEmpty(tempDefine)) {
				continue;
			}
			// 删除同一key下的所有版本
			tempDefines = bpmDefineRepository.findByDefKey(tempDefine.getDefKey());
			for (BpmDefinePo temp : tempDefines) {
				remove(temp.getDefId());
			}
		}
	}

	//////////////////////////////私有方法/////////////////////////////////////////////////////////

	private void updateReminders(String defId, String oldDefId, String bpmnXml) {
		// resolveReminders fills nodeIdSetAll and nodeIdSet from the process element's direct
		// children; the process element must be present or this throws.
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		Set<String> nodeIdSetAll = new HashSet<>();
		Set<String> nodeIdSet = new HashSet<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveReminders(idTag, newElements, nodeIdSetAll, nodeIdSet);
		// When nodeIdSet stays empty, the stored reminders are left untouched.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		// 根据nodeIdSetAll判断旧的催办是需要删除新增还是复制
		bpmTaskReminder.removeReminders(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	private void updateFormRights(String defId, String oldDefId, String bpmnXml) {
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		Set<String> nodeIdSetAll = new HashSet<>();
		Set<String> nodeIdSet = new HashSet<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveFormRights(idTag, newElements, nodeIdSetAll, nodeIdSet);
		// An empty nodeIdSet leaves the stored form rights as they are.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		// 根据nodeIdSetAll判断旧的权限映射是需要删除新增还是复制
		bpmFormRightsDomain.removeFormRights(defId, oldDefId, nodeIdSetAll, nodeIdSet);

	}

	private void updateCallActivity(String defId, String oldDefId, String bpmnXml) {
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		Set<String> nodeIdSetAll = new HashSet<>();
		Set<String> nodeIdSet = new HashSet<>();
		// Besides the two node-id sets, resolveCallActivity maps each node id to the key its call
		// activity now names.
		Map<String, String> nodeCallActivityMap = new HashMap<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveCallActivity(idTag, newElements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
		// With no qualifying node, the stored sub-processes are left untouched.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		// 根据nodeIdSetAll判断旧的子流程是需要删除新增还是复制
		removeCallActivity(defId, oldDefId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);

	}

	private void removeCallActivity(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap) {
		List<BpmDefinePo> defines = null;
		// 保存时修取出修改的子流程节点
		if (StringUtil.isBlank(oldDefId)) {
			defines = bpmDefineRepository.findCallActivity(defId);
			// No stored sub-processes becomes an empty list, so every mapped node is deployed as
			// new below.
			if (BeanUtils.isEmpty(defines)) {
				defines = new ArrayList<BpmDefinePo>();
			}
			removeCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);
		} else {
			defines = bpmDefineRepository.findCallActivity(oldDefId);
			if (BeanUtils.isEmpty(defines)) {
				defines = new ArrayList<BpmDefinePo>();
			}
			copyCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);
		}

	}

	private void removeCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		// 旧的子流程
		for (BpmDefinePo define : defines) {
			// Only sub-processes hung on a node that still qualifies are examined; others are left
			// as they are.
			if (nodeIdSet.contains(define.getParentNodeId())) {
				BpmDefinePo oldCallActivityDefine = bpmDefineRepository.getByDefId(define.getSrcDefId());
				// The source definition of a sub-process must still exist; if not, the whole save
				// aborts.
				if (BeanUtils.isEmpty(oldCallActivityDefine)) {
					throw new BaseException(
							StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getText(),
									define.getSrcDefId()),
									define.getSrcDefId());
				}
				// 如果发现对应节点的子流程是被修改过的，更新子流程和子流程节点
				if (!oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))) {
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());
					// 删除原来的子流程
					remove(define.getDefId());
				}
				// Handled nodes leave the map, so the entries left over are nodes that had no
				// sub-process yet.
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		// Each remaining node gets a newly deployed sub-process; e.g. a new node N2 naming key C
		// is deployed here.
		for (String nodeId : nodeSet) {
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}


	private void copyCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		// 版本复制时少数情况需要复制子流程节点
		for (BpmDefinePo define : defines) {
			// Mirrors removeCallActivity but keeps sub-processes whose key is unchanged instead of
			// leaving them alone.
			if (nodeIdSet.contains(define.getParentNodeId())) {
				BpmDefinePo oldCallActivityDefine = bpmDefineRepository.getByDefId(define.getSrcDefId());
				if (BeanUtils.isEmpty(oldCallActivityDefine)) {
					throw new BaseException(
							StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getText(),
									define.getSrcDefId()),
									define.getSrcDefId());
				}
				// 如果发现对应节点的子流程依然没有被修改过的，则重新获取一遍根据宿主版本来复制子流程,并部署子流程
				if (oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))) {
					// The kept sub-process needs its XML row to be redeployed; a missing row
					// aborts with an error.
					BpmDefineXmlPo xml = bpmDefineXmlRepository.get(define.getDefId());
					if (BeanUtils.isEmpty(xml)) {
						throw new BaseException(
								StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_NOT_EXISTED_IN_XML.getCode(),
								String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_NOT_EXISTED_IN_XML.getText(),
										define.getDefKey()),
										define.getDefKey());
					}
					define.setBpmDefineXmlPo(xml);
					// The sub-process is redeployed under the new parent def id; a failed deploy
					// aborts with the release error.
					define.setParentDefId(defId);
                    boolean succ = deploy(define);
                    if (!succ) {
                    	throw new BaseException(
                    			StateEnum.ERROR_BPMN_SUB_PROCESS_RELEASE_NEW_VERSION.getCode(),
                    			String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_RELEASE_NEW_VERSION.getText(),
                    					define.getDefKey()),
                    					define.getDefKey());
					}

					// 部署后更新ThreadLocal中的内容，避免被重初始化回去
					if (BeanUtils.isNotEmpty(currentDefineLocal.get()) && currentDefineLocal.get().getDefKey().equals(define.getDefKey())) {
						currentDefineLocal.get().setParentDefId(defId);
						update(currentDefineLocal.get());
					}
				} else {
					// A changed key deploys a fresh sub-process for the node; the old copy stays
					// with the old version.
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());
				}
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}
		// Nodes left in the map had no sub-process under the old definition and are deployed as
		// new.
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		for (String nodeId : nodeSet) {
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}

	/**
	 * 新增子流程
	 * @param defId
	 * @param nodeCallActivityMap
	 * @param nodeId
	 */
	private void deployNewCallActivity(String defId, Map<String, String> nodeCallActivityMap, String nodeId) {
		String defKey;
		// The parent definition is read so the new sub-process can be linked to it under this node
		// id.
		BpmDefinePo parentDefine = bpmDefineRepository.getByDefId(defId, true);
		BpmDefinePo callActivityDefine;
		defKey = nodeCallActivityMap.get(nodeId);
		callActivityDefine = bpmDefineRepository.getByDefKey(defKey, true);

		// A node naming a key with no stored definition aborts with the sub-process-not-existed
		// error.
		if (BeanUtils.isEmpty(callActivityDefine)) {
			throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getText(), defKey),
					defKey);
		}
		BpmDefineXmlUtil.updateNewCallActivity(parentDefine, nodeId, defKey, callActivityDefine);

		// Deploying recurses into deployNew for the sub-process.
		deploy(callActivityDefine);
	}

	private void updateTrigerFlows(String defId, String oldDefId, String bpmnXml) {
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		Set<String> nodeIdSetAll = new HashSet<>();
		Set<String> nodeIdSet = new HashSet<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveTrigerFlows(idTag, newElements, nodeIdSetAll, nodeIdSet);
		// An empty nodeIdSet leaves the stored trigger flows untouched.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmTrigerFlow.removeTrigerFlows(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	/**
	 * 更新动作设置
	 * @param defId
	 * @param oldDefId
	 * @param bpmnXml
	 */
	private void updateActionSetting(String defId, String oldDefId, String bpmnXml) {
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		// resolveActionSetting fills one set only; the action domain decides from it and the two
		// ids what to keep or copy.
		Set<String> nodeIdSet = new HashSet<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveActionSetting(idTag, newElements, nodeIdSet);
		// An empty set leaves the stored action settings as they are.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmDefineActionSetting.handleActionSetting(defId, oldDefId, nodeIdSet);
	}

	/**
	 * 更新自定义人员设置
	 * @param defId
	 * @param oldDefId
	 * @param bpmnXml
	 */
	private void updateUserRange(String defId, String oldDefId, String bpmnXml) {
		String idTag = "id";
		String processTag = "process";
		// 加载新的xml
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processTag);
		List<Element> newElements = newProcessElement.elements();

		// As with action settings, only one node set is built and passed on.
		Set<String> nodeIdSet = new HashSet<>();
		// 解析流程节点
		BpmDefinitionXmlUtil.resolveUserRange(idTag, newElements, nodeIdSet);
		// With no matching node, the stored user ranges stay as they are.
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmUserRange.handleUserRange(defId, oldDefId, nodeIdSet);
	}


	private BpmDefinePo cloneToMain(BpmDefinePo oldBpmDefinition) {
		BpmDefinePo newBpmDefine = null;
		try {
			// A failed clone returns null, and the clone then shares every value with the
			// republished definition except those set below.
			newBpmDefine = oldBpmDefinition.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}

		String oldDefId = oldBpmDefinition.getId();

		// 取得旧的XML更新mergeBpmn
		BpmDefineXmlPo oldBpmnXmlPo = bpmDefineXmlRepository.get(oldDefId);
		String oldBpmnXml = oldBpmnXmlPo.getBpmnXml();
		String bpmnXml = "";

		Document doc = Dom4jUtil.loadXml(oldBpmDefinition.getPrimaryBpmnXml());
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		// The merged XML before the call-activity rewrite is what updateData receives.
		String primaryBpmnXml = new String(doc.asXML());

		// 先更新子流程并部署
		doc = BpmDefineXmlUtil.updateCallActivityElement(newBpmDefine, doc);
		bpmnXml = doc.asXML();

		newBpmDefine.setBpmnXml(bpmnXml);
		// The clone gets a fresh def id, so the source record stays as it was.
		newBpmDefine.setDefId(UniqueIdUtil.getId());
		newBpmDefine.setIsMain("Y");


		// 获取最大的主版本号
		Integer maxVersion = bpmDefineRepository.getMaxVersion(oldBpmDefinition.getDefKey());
		// The value from getMaxVersion for the key is stored unchanged as the clone's version.
		newBpmDefine.setVersion(maxVersion);

		create(newBpmDefine);

		// 清空之前的缓存数据
		evict(oldDefId);

		// 更新之前的所有主版本为非主版本
		updateMainVersion(newBpmDefine.getDefId());

		// 记录新版本定义，供子流程复制时更新
		currentDefineLocal.set(newBpmDefine);

		updateData(newBpmDefine.getDefId(), oldDefId, primaryBpmnXml);

		// 清除旧缓存
		evict(oldDefId);


		return newBpmDefine;
	}

	/**
	 * 根据defId删除工作流中所有部署信息
	 * @param defId
	 */
	private void removeActvitiByDefId(String defId) {
		// 删除流程定义的字节
		bpmDefineDao.delActByteArrayByDefId(defId);
		// 删除流程定义的部署
		bpmDefineDao.delActDeployByDefId(defId);
		// 删除流程定义的定义
		bpmDefineDao.delActDefByDefId(defId);
	}

	/**
	 * 定义的状态更新
	 * @param bpmDefine
	 * @param oldStatus
	 */
	private void updateBpmDefineStatus(BpmDefinePo bpmDefine, String oldStatus) {
		// 判断状态
		String status = bpmDefine.getStatus();
		// Comparisons ignore case, and status must not be null. E.g. old "draft" and new "deploy"
		// first deploys the definition, then clears the forbidden flag on its instances.
		if ("draft".equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
			deploy(bpmDefine);
		}
		// Any change into "deploy" clears the forbidden flag on instances of the key; a status
		// that is unchanged touches no instance.
		if (!status.equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
			bpmInst.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_NO);
		}
		// A change into "forbidden_instance" sets the forbidden flag on every instance of the key.
		if (!status.equalsIgnoreCase(oldStatus) && "forbidden_instance".equalsIgnoreCase(status)) {
			bpmInst.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_YES);
		}
	}

	/**
	 * 更新插件
	 *
	 * @param newDoc
	 * @param oldDoc
	 * @return
	 */
	private Document updateBpmnPlugins(Document newDoc, Document oldDoc) {
		// 检查是否需要替换的插件
		if (BeanUtils.isEmpty(oldDoc)) {
			// With no earlier document there is nothing to carry over, so the new one is returned
			// unchanged.
			return newDoc;
		}

		// 替换后的流程文件
		return defXmlTransForm.transform(oldDoc, newDoc);
	}

	/**
	 * 导入流程定义
	 *
	 * @param unZipFilePath
	 * @param curUserId
	 */
	public void importBpm(String unZipFilePath, String curUserId) {
		File dir = new File(unZipFilePath);
		// listFiles returns null when the path is not a directory or cannot be read, and the
		// import then does nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		// 读取文件并保存数据
		for (int i = 0; i < files.length; i++) {
			// 目录的话继续递归
			if (files[i].isDirectory()) {
				// Subdirectories are walked recursively and each plain file is imported on its
				// own.
				importBpm(files[i].getAbsolutePath(), curUserId);
			} else {
				importBpmFile(files[i], curUserId);
			}
		}
	}

	/**
	 * Same walk as the two-argument import, passing isClear and typeId down to every file.
	 */
	public void importBpm(String unZipFilePath, String curUserId, Boolean isClear, String typeId) {
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		// 读取文件并保存数据
		for (int i = 0; i < files.length; i++) {
			// 目录的话继续递归
			if (files[i].isDirectory()) {
				importBpm(files[i].getAbsolutePath(), curUserId, isClear, typeId);
			} else {
				importBpmFile(files[i], curUserId, isClear, typeId);
			}
		}
	}

	/**
	 * 导入流程定义
	 *
	 * @param file
	 * @param curUserId
	 */
	private void importBpmFile(File file, String curUserId) {
		String fileName = file.getName();
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		// Only files whose suffix matches the XML format value, ignoring case, are accepted; any
		// other file throws and stops the rest of the walk.
		if (StringUtil.isBlank(fileSuffix) || !DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getText());
		}

		// 获取文件内容
		String filePath = file.getAbsolutePath();
		String xmlStr = FileUtil.readFile(filePath);
		// The file content is parsed into a definition record with its XML before anything is
		// written.
		BpmDefinePo bpmDef = bpmDefineRepository.parse(xmlStr, DataFormat.XML);
		if (logger.isDebugEnabled()) {
			// The whole file content is logged only at debug level.
			logger.debug(xmlStr);
		}
		importBpm(bpmDef, curUserId);
	}

	private void importBpmFile(File file, String curUserId, Boolean isClear, String typeId) {
		String fileName = file.getName();
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isBlank(fileSuffix) || !DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			throw new BaseException(
					StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getText());
		}

		// 获取文件内容
		String filePath = file.getAbsolutePath();
		String xmlStr = FileUtil.readFile(filePath);
		BpmDefinePo bpmDef = bpmDefineRepository.parse(xmlStr, DataFormat.XML);
		if (logger.isDebugEnabled()) {
			logger.debug(xmlStr);
		}
		importBpm(bpmDef, curUserId, isClear, typeId);
	}

	/**
	 * 导入流程
	 *
	 * @param bpmDef
	 * @param curUserId
	 */
	private void importBpm(BpmDefinePo bpmDef, String curUserId) { 
		// A parse that yields nothing is skipped silently.
		if (BeanUtils.isEmpty(bpmDef)) {
			return;
		}
		// 更新boCode
		String boCode = "";
		// boversion，如果业务模型未找到则设置为默认1
		int boVersion = 1;
		Document doc = Dom4jUtil.loadXml(bpmDef.getBpmnXml());
		Element root = doc.getRootElement();
		Element process = root.element("process");
		Element extensionElements = process.element("extensionElements");
		// The process element must have extensionElements, or the lookup below throws.
		Element boDefine = extensionElements.element("boDefine");

		// 更新业务对象版本
		if (BeanUtils.isNotEmpty(boDefine)) {
			boCode = Dom4jUtil.getString(boDefine, "key");
			if (StringUtil.isNotBlank(boCode)) {
				APIResult<BoDefPo> boResult = boDefService.getByCode(boCode);
				// A failed lookup of the business object aborts the import with the service's
				// state and cause.
				if (boResult.isFailed()) {
					throw new NotRequiredI18nException(boResult.getState(), boResult.getCause());
				}

				if (BeanUtils.isNotEmpty(boResult.getData())) {
					BoDefPo boDefPo = boResult.getData();
					boVersion = boDefPo.getVersion();
				}

				// The boDefine version is written back from the stored business object; e.g. a
				// stored version of 3 writes "3", and a missing object keeps the default "1".
				boDefine.addAttribute("version", StringUtil.build(boVersion));

				bpmDef.setBpmnXml(doc.asXML());
			}
		}

		// 更新全局表单
		String formKey = "";
		Element gformDefine = extensionElements.element("globalForm");
		if (BeanUtils.isNotEmpty(gformDefine)) {
			String formType = Dom4jUtil.getString(gformDefine, "type");
			// Only an inner global form sets formKey; other form types leave it "".
			if (StringUtil.isNotBlank(formType) && FormCategory.INNER.value().equals(formType)) {
				formKey = Dom4jUtil.getString(gformDefine, "formValue");
			}
		}

		// 重新部署
		reDeploy(bpmDef);

		// A fresh def id is used so the import never overwrites an existing definition; every side
		// import below is keyed by it.
		String defId = UniqueIdUtil.getId();
		bpmDef.setDefId(defId);
		// 更新版本
		BpmDefinitionXmlUtil.setVersion(bpmDefineRepository, bpmDef);

		// 插入流程催办
		bpmTaskReminder.importReminder(bpmDef, defId);

		// 插入触发流程
		bpmTrigerFlow.importTrigerFlow(bpmDef, defId);

		// 插入授权
		bpmAuth.importRights(bpmDef);
		
		// 插入节点权限
		bpmFormRightsDomain.importFormRights(bpmDef);

		// 插入流程动作设置
		bpmDefineActionSetting.importBpmActionSetting(bpmDef);

		// 导入自定义人员
		bpmUserRange.importBpmUserRange(bpmDef);
		// 导入流程跳转
		if(jumpRangeEnabled){
			bpmDefineJumpRange.importBpmJumpRanges(bpmDef);
		}

		// 导入签署设置
		bpmSignature.importBpmSignature(bpmDef);
		
		// 导入自动启动
		bpmAutoStart.importBpmAutoStart(bpmDef);

		// 设置基础数据
		bpmDef.setUpdateBy(curUserId);
		bpmDef.setUpdateTime(new Date());
		bpmDef.setBoCode(boCode);
		bpmDef.setFormKey(formKey);
		bpmDef.setBoVersion(boVersion);

		// 保存
		create(bpmDef);

		// The imported definition becomes the main version for its key.
		updateMainVersion(bpmDef.getDefId());
	}

	/**
	 * 导入流程
	 *
	 * @param bpmDef
	 * @param curUserId
	 */
	private void importBpm(BpmDefinePo bpmDef, String curUserId, Boolean isClear, String typeId) {
		// Differs from the two-argument import. It checks forms against the business object, can
		// strip business-object, user and condition data when isClear is true, imports form
		// filters, and can override the type id. It does not set formKey.
		if (BeanUtils.isEmpty(bpmDef)) {
			return;
		}

		// 更新boCode
		String boCode = "";
		// boversion，如果业务模型未找到则设置为默认1
		int boVersion = 1;
		Document doc = Dom4jUtil.loadXml(bpmDef.getBpmnXml());
		Element root = doc.getRootElement();
		Element process = root.element("process");
		Element extensionElements = process.element("extensionElements");
		Element boDefine = extensionElements.element("boDefine");

		// 更新业务对象版本
		if (BeanUtils.isNotEmpty(boDefine)) {
			boCode = Dom4jUtil.getString(boDefine, "key");
			if (StringUtil.isNotBlank(boCode)) {
				APIResult<BoDefPo> boResult = boDefService.getByCode(boCode);
				if (boResult.isFailed()) {
					throw new NotRequiredI18nException(boResult.getState(), boResult.getCause());
				}

				if (BeanUtils.isNotEmpty(boResult.getData())) {
					BoDefPo boDefPo = boResult.getData();
					boVersion = boDefPo.getVersion();
					// 校验表单与业务对象的关联
					formValueProcessing(process, boDefPo, isClear);
				} else if (!isClear) { // 如果不清除数据，则依赖该bo不能为空
					Assert.notNull(boResult.getData(), String.format(StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), boCode), 
							StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode());					
				}
				boDefine.addAttribute("version", StringUtil.build(boVersion));

				bpmDef.setBpmnXml(doc.asXML());
			}
		}
		if (isClear) {
			// 清除流程环节角色信息与业务相关信息
			BpmDefineXmlUtil.clearBoAndUser(bpmDef, doc);
			bpmDef.setBpmnXml(doc.asXML());
		}
		// 清除连线条件
		if (isClear) {
			// Each sequence flow with a condition loses its ruleType attribute, its condition and
			// its rule data, and gains an empty extensionElements element, so the flow no longer
			// has a condition.
			List<Element> sequenceFlows = process.elements("sequenceFlow");
			for (Element sequenceFlow : sequenceFlows) {
				Element conditionExpression = sequenceFlow.element("conditionExpression");
				if (BeanUtils.isNotEmpty(conditionExpression)) {
					sequenceFlow.addAttribute("ruleType", null);
					sequenceFlow.remove(conditionExpression);
					sequenceFlow.remove(sequenceFlow.element("conditionRuleData"));
					sequenceFlow.addElement("extensionElements");
				}
			}
			bpmDef.setBpmnXml(doc.asXML());
		}

		// 重新部署
		reDeploy(bpmDef);

		String defId = UniqueIdUtil.getId();
		bpmDef.setDefId(defId);
		// 更新版本
		BpmDefinitionXmlUtil.setVersion(bpmDefineRepository, bpmDef);

		// 插入流程催办
		bpmTaskReminder.importReminder(bpmDef, defId);

		// 插入触发流程
		bpmTrigerFlow.importTrigerFlow(bpmDef, defId);

		// 插入授权
		bpmAuth.importRights(bpmDef);
		
		// 插入节点权限
		bpmFormRightsDomain.importFormRights(bpmDef);

		// 插入流程动作设置
		bpmDefineActionSetting.importBpmActionSetting(bpmDef);

		// 导入自定义人员
		bpmUserRange.importBpmUserRange(bpmDef);
		// 导入流程跳转
		if(jumpRangeEnabled){
			bpmDefineJumpRange.importBpmJumpRanges(bpmDef);
		}

		// 导入签署设置
		bpmSignature.importBpmSignature(bpmDef);
		
		// 导入表单过滤
		bpmFormFilter.importFilters(bpmDef);

		// 导入自动启动
		bpmAutoStart.importBpmAutoStart(bpmDef);
		
		// 设置基础数据
		bpmDef.setUpdateBy(curUserId);
		bpmDef.setUpdateTime(new Date());
		bpmDef.setBoCode(boCode);
		bpmDef.setBoVersion(boVersion);
		// A blank typeId keeps the type from the imported file.
		if (StringUtil.isNotBlank(typeId)) {
			bpmDef.setTypeId(typeId);// 分类
		}

		// 保存
		create(bpmDef);

		updateMainVersion(bpmDef.getDefId());
	}

	private void formValueProcessing(Element process, BoDefPo boDefPo, boolean isClear) {
		Element globalExtensionElements = process.element("extensionElements");

		Element globalForm = globalExtensionElements.element("globalForm");
		// The global form is checked first, with no node id or name, so errors on it use the
		// global-form messages.
		innerFormElementVerification(boDefPo, isClear, globalForm, null, null);

		// With no user task only the global form is checked; each user task present must have
		// extensionElements.
		List<Element> userTasks = process.elements("userTask");
		if (BeanUtils.isEmpty(userTasks)) {
			return;
		}
		for (Element taskElement : userTasks) {
			String nodeId = Dom4jUtil.getString(taskElement, "id");
			String nodeName = Dom4jUtil.getString(taskElement, "name");
			Element nodeExtensionElements = taskElement.element("extensionElements");
			Element form = nodeExtensionElements.element("form");
			innerFormElementVerification(boDefPo, isClear, form, nodeId, nodeName);
		}
	}

	private void innerFormElementVerification(BoDefPo boDefPo, boolean isClear, Element form, String nodeId,
			String nodeName) {
		// A node with no form, or an import that clears data, skips the check.
		if (BeanUtils.isEmpty(form)) {
			return;
		}
		// 如果是清除数据则不验证
		if (isClear) {
			return;
		}

		// A form counts as global only when both nodeId and nodeName are blank, which picks the
		// error message used below.
		boolean isGlobalForm = true;
		if (StringUtil.isNotBlank(nodeId) || StringUtil.isNotBlank(nodeName)) {
			isGlobalForm = false;
		}

		String type = Dom4jUtil.getString(form, "type");
		// Only inner forms with a form value are checked; other types pass.
		if (StringUtil.isNotBlank(type) && FormCategory.INNER.value().equals(type)) {
			String formValue = Dom4jUtil.getString(form, "formValue");
			if (StringUtil.isNotBlank(formValue)) {
				APIResult<FormDefPo> formDefAPIResult = formDefService.getMainByFormKey(formValue, true);
				if (formDefAPIResult.isFailed()) {
					throw new NotRequiredI18nException(formDefAPIResult.getState(), formDefAPIResult.getCause());
				}
				// The form must exist as a main form under its key; a missing one throws with the
				// global or node message.
				if (BeanUtils.isEmpty(formDefAPIResult.getData())) {
					if (isGlobalForm) {
						throw new BaseException(StateEnum.ERROR_FORM_IMPORT_NOT_EXIST.getCode(),
								String.format(StateEnum.ERROR_FORM_IMPORT_NOT_EXIST.getText(),
										formValue), formValue);
					} else {
						throw new BaseException(StateEnum.ERROR_FORM_IMPORT_NODE_NOT_EXIST.getCode(),
								String.format(StateEnum.ERROR_FORM_IMPORT_NODE_NOT_EXIST.getText(),
										nodeId, nodeName, formValue),
								nodeId, nodeName, formValue);
					}
				} else {
					FormDefPo formDefPo = formDefAPIResult.getData();
					// 验证业务模型关联（bo的code和id需一致）
					FormBoPo formBo = formDefPo.getFormBo();
					// A form linked to a business object must match the imported object on both
					// code and id; a form with no link passes.
					if (BeanUtils.isNotEmpty(formBo) && (!boDefPo.getCode().equals(formBo.getBoCode()) || !formBo.getBoId().equals(boDefPo.getId()))) {
						if (isGlobalForm) {
							throw new BaseException(StateEnum.ERROR_FORM_IMPORT_NO_BO.getCode(),
									String.format(StateEnum.ERROR_FORM_IMPORT_NO_BO.getText(),
											formValue), formValue);
						} else {
							throw new BaseException(StateEnum.ERROR_FORM_IMPORT_NODE_NO_BO.getCode(),
									String.format(StateEnum.ERROR_FORM_IMPORT_NODE_NO_BO.getText(),
											nodeId, nodeName, formValue),
									nodeId, nodeName, formValue);
						}
					}
				}
			}
		}
	}

	private void reDeploy(BpmDefinePo bpmDef) {
		// 发布
		String deployId = null;
		String bpmnDefId = null;
		try {
			// Deploys with an empty first argument as deployNew does; an encoding failure returns
			// leaving the engine ids unchanged.
			deployId = natProDefineService.deploy("", bpmDef.getName(), bpmDef.getBpmnXml());
			bpmnDefId = natProDefineService.getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			return;
		}
		bpmDef.setBpmnDefId(bpmnDefId);
		bpmDef.setBpmnDeployId(deployId);
	}

	/**
	 * 保存流程设计的配置
	 * 
	 * @param defId
	 * @param data
	 * @param icon
	 * @param iconBgColor
	 */
	public void saveSetting(String defId, String data, String icon, String iconBgColor) {
		// 验证排他网关后面的条件是否正常
		BpmDefinitionXmlUtil.gatewayValidate(data);
		// Gateway conditions are validated before the setting is built; an invalid one stops the
		// save before anything is written.
		BpmDefineSetting setting = BpmDefineSettinglBuilder.build(data);
		// 更新bpmnxml
		String bpmnXml = BpmDefineXmlUtil.getNewXml(defId, setting);

		// 表单权限
		bpmFormRightsDomain.saveFormRights(defId, setting);

		// 更新催办
		bpmTaskReminder.save(defId, setting.getNodes());

		// 更新触发流程
		bpmTrigerFlow.save(defId, setting.getNodes());

		// 更新子流程
		updateCallActivityData(defId, setting, DataStatus.DEFAULT.getValue());

		// 更新动作设置
		bpmDefineActionSetting.save(defId, setting.getNodes());

		// 更新自定义人员
		bpmUserRange.save(defId, setting.getNodes());
		
		// 更新签署
		bpmSignature.save(defId, setting.getGlobal());
		
		// 更新表单过滤
		bpmFormFilter.save(defId, setting);
		// 更新自动启动
		bpmAutoStart.save(defId, setting.getGlobal());
		

		// 更新定义
		updateDefinition(defId, setting, bpmnXml ,icon ,iconBgColor ,DataStatus.DEFAULT.getValue());

		// 清理缓存
		bpmDefineReader.cleanCache(defId);
	}


	private void updateDefinition(String defId, BpmDefineSetting setting, String bpmnXml, String icon, String iconBgColor, String dataStatus) { 
		//更新定义
		BpmDefinePo oldBpmDefinePo = bpmDefineRepository.get(defId);
		// Only a main version may be edited here; otherwise the design-modified error is thrown
		// before any change to the record.
		if (!oldBpmDefinePo.getIsMain().equals("Y")) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DESIGN_MODIFIED.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_DESIGN_MODIFIED.getText()));
		}
		
		bpmDefineRepository.setForUpdate();
		BpmDefinePo po = bpmDefineRepository.get(defId);
		bpmDefineRepository.removeForUpdate();
		
		// If the row has gone by the time of the for-update read, the method returns without
		// writing the BPMN.
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		// Status, business object, form, other fields and icon are all taken from the global
		// attributes and setting before a single update.
		List<Attribute> attrs = setting.getGlobal().getAttributes();
		// 更新定义主要信息，状态，测试状态
		BpmDefinitionXmlUtil.updateStatusTestStatus(attrs, po);
		// 更新业务关系
		BpmDefinitionXmlUtil.updateBoInfo(setting, po);
		// 更新表单信息
		BpmDefinitionXmlUtil.updateFormInfo(setting, po);
		//更新其他信息
		BpmDefinitionXmlUtil.updateOtherInfo(attrs, po);
		// 更新图标信息以及背景颜色
		BpmDefinitionXmlUtil.updateIconSetting(po, icon, iconBgColor);
		// 更新定义
		update(po);
		
		// The BPMN is written after the record, through the XML row and the engine deployment.
		updateBpmnXml(defId, bpmnXml);
	}

	/**
	 * 更新子流程
	 * 
	 * @param parentDefId
	 * @param setting
	 * @param dataStatus
	 */
	private void updateCallActivityData(String parentDefId, BpmDefineSetting setting, String dataStatus) {
		if (BeanUtils.isNotEmpty(setting.getNodes())) {
			List<BpmDefineNode> nodes = setting.getNodes();
			BpmDefinePo callActivityDefine = null;
			for (BpmDefineNode node : nodes) {
				// Only call-activity nodes, matched ignoring case, are handled; every other node
				// type is skipped.
				if (NodeType.CALLACTIVITY.getKey().equalsIgnoreCase(node.getNodeType())) {
					bpmDefineRepository.setForUpdate();
					callActivityDefine = bpmDefineRepository.getCallActivity(parentDefId, node.getId(), null);
					bpmDefineRepository.removeForUpdate();
					// Each call-activity node must already have a sub-process for this parent and
					// node; otherwise the save aborts.
					if (BeanUtils.isEmpty(callActivityDefine)) {
						throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXISTED.getCode(),
								String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXISTED.getText(),
										node.getId()),
								node.getId());
					}
					// The sub-process's own setting supplies its icon and background colour, which
					// are passed to the recursive save.
					List<Attribute> attrs= BpmDefineSettinglBuilder.build(node.getCallActivity().getSetting()).getGlobal().getAttributes();
					if (logger.isDebugEnabled()) {
						logger.debug("node {}'s flow {}'s setting ==> {}", node.getId(), node.getCallActivity().getFlowKey(), node.getCallActivity().getSetting());

					}
					// Recursion follows nesting depth: a sub-process with its own call activities
					// repeats this walk.
					saveSetting(callActivityDefine.getDefId(), node.getCallActivity().getSetting(), BpmDefinitionXmlUtil.getAttrValue(attrs, "icon"), BpmDefinitionXmlUtil.getAttrValue(attrs, "iconBgColor"));
				}
			}
		}

	}

	/**
	 * 复制
	 * @param oldDefId
	 * @param newDefKey
	 * @param newDefName
	 * @param uid
	 * @param parentDefId
	 * @param srcDefId
	 */
	public void copy(String oldDefId, String newDefKey, String newDefName, String uid, String parentDefId, String srcDefId) {
		// 校验流程定义是否可复制
		BpmDefinePo bpmDefinePo = BpmDefinitionXmlUtil.validation(bpmDefineRepository, oldDefId, newDefKey);
		// The definition returned by validation is changed in place and stored as the new record
		// under a fresh def id.
		String newDefId = UniqueIdUtil.getId();
		// 旧的流程key
		String oldDefKey = bpmDefinePo.getDefKey();
		// 复制bpm_define数据
		copyBpmDefine(newDefKey, newDefName, bpmDefinePo, newDefId, oldDefKey, uid, parentDefId, srcDefId);

		// 复制流程催办
		bpmTaskReminder.copyReminder(oldDefId, newDefId);

		// 复制流程动作设置
		bpmDefineActionSetting.copyBpmActionSetting(oldDefId, newDefId);

		// 复制自定义人员
		bpmUserRange.copyBpmUserRange(oldDefId, newDefId);

		// 复制触发流程
		bpmTrigerFlow.copyTrigerFlow(oldDefId, newDefId);

		// 复制表单权限
		bpmFormRightsDomain.copyFormRights(oldDefId, newDefKey, newDefId, oldDefKey);

		// 复制子流程
		copyCallActivity(oldDefId, newDefName, newDefKey, newDefId, oldDefKey, uid);
		
		// 复制流程跳转
		if(jumpRangeEnabled){
			bpmDefineJumpRange.copyJumpRange(oldDefId, newDefId);
		}

		// 复制签署
		bpmSignature.copyBpmSignature(oldDefId, newDefId);
		
		// 复制表单过滤
		bpmFormFilter.copy(oldDefId,newDefId);
 		
		// 复制自动启动
		bpmAutoStart.copyAutoStart(oldDefId,newDefId);
	}

	/**
	 * 复制子流程
	 * @param oldDefId
	 * @param newDefName
	 * @param newDefKey
	 * @param newDefId
	 * @param oldDefKey
	 * @param uid
	 */
	private void copyCallActivity(String oldDefId, String newDefName, String newDefKey, String newDefId,
			String oldDefKey, String uid) {
		// Only sub-processes whose parent is the old definition are copied; none means nothing to
		// do.
		List<BpmDefinePo> defines = bpmDefineRepository.findCallActivity(oldDefId);
		if (BeanUtils.isEmpty(defines)) {
			return;
		}
		for (BpmDefinePo define : defines) {
			// 递归更新子流程  父流程defId
			copy(define.getDefId(), define.getDefKey().replace(oldDefKey, newDefKey), newDefName, uid, newDefId, null);
		}

	}

	/**
	 * 复制bpm_define数据
	 * @param newDefKey
	 * @param newDefName
	 * @param bpmDefinePo
	 * @param newDefId
	 * @param oldDefKey
	 * @param uid
	 * @param parentDefId
	 * @param srcDefId
	 */
	private void copyBpmDefine(String newDefKey, String newDefName, BpmDefinePo bpmDefinePo, String newDefId,
			String oldDefKey, String uid, String parentDefId, String srcDefId) {
		// Parent and source ids are overwritten only when given; otherwise the copy keeps the
		// source's values.
		if (StringUtil.isNotBlank(parentDefId)) {
			// 子流程父流程id
			bpmDefinePo.setParentDefId(parentDefId);
		}
		if (StringUtil.isNotBlank(srcDefId)) {
			// 原流程id
			bpmDefinePo.setSrcDefId(srcDefId);
		}
		// 更新流程定义数据
		bpmDefinePo.setDefId(newDefId);
		bpmDefinePo.setDefKey(newDefKey);
		bpmDefinePo.setName(newDefName);
		// Copies of forbidden, instance-forbidden or suspended definitions start as "deploy";
		// every other status is kept.
		if ("forbidden".equalsIgnoreCase(bpmDefinePo.getStatus())
				|| "forbidden_instance".equalsIgnoreCase(bpmDefinePo.getStatus())
				|| "suspend".equalsIgnoreCase(bpmDefinePo.getStatus())) {
			bpmDefinePo.setStatus("deploy");
		}

		// The source must carry its XML row, which is re-keyed to the new id and has its key and
		// name replaced in both the design XML and the BPMN.
		BpmDefineXmlPo bpmDefineXmlPo = bpmDefinePo.getBpmDefineXmlPo();

		// 设置流程定义ID
		bpmDefineXmlPo.setId(newDefId);
		// 替换流程定义xml中的key和名称
		BpmDefineXmlUtil.replaceDefXmlMsg(newDefKey, oldDefKey, bpmDefineXmlPo, newDefName);

		// 供应商流程xml重置流程的id和name
		BpmDefineXmlUtil.replaceBpmnXmlMsg(newDefKey, oldDefKey, bpmDefineXmlPo, newDefName);

		// 供应商流程xml更新子流程节点中的calledElement的值
		BpmDefinitionXmlUtil.replaceBpmnXmlCallActCalledElement(bpmDefineRepository, newDefKey, oldDefKey, bpmDefineXmlPo);
		// 草稿状态的流程不发布
		if ("draft".equals(bpmDefinePo.getStatus())) {
			// A draft copy gets draft attributes with version 0 and is not deployed; any other
			// status is deployed under the new key before the record is stored.
			BpmDefinitionXmlUtil.setDraftAttr(bpmDefinePo, null, null, null, uid, 0);// 版本
		} else {
			// 发布流程
			BpmDefinitionXmlUtil.setDeployAttr(natProDefineService, newDefKey, bpmDefinePo, newDefId, bpmDefineXmlPo, uid);
		}

		//保存新的定义
		create(bpmDefinePo);
	}	

}
