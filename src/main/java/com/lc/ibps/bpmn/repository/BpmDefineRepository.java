/*
 * The repository contract for process definitions on top of the generic IRepository. It provides
 * lookups by definition key, id, engine definition id, creator, bound business objects and parent
 * call activity. It also provides a permission-aware query, the next version number, and parsing
 * of exported definition files into a BpmDefinePo.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;

/**
 * 流程定义 仓库接口（get 连同定义XML）
 */
public interface BpmDefineRepository extends IRepository<String, BpmDefinePo, BpmDefine> {

	/**
	 * 流程定义Key的主版本，withData 为真时连同定义XML
	 */
	BpmDefinePo getByDefKey(String defKey, boolean withData);

	/**
	 * 流程定义Key的所有版本，版本号倒序
	 */
	List<BpmDefinePo> findByDefKey(String defKey);

	/**
	 * 按定义ID获取（不含定义XML）
	 */
	BpmDefinePo getByDefId(String defId);

	/**
	 * Like the one-argument lookup, but withData chooses whether the definition XML is loaded too.
	 */
	BpmDefinePo getByDefId(String defId, boolean withData);

	/**
	 * 按引擎的流程定义ID获取（不含定义XML）
	 */
	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	/**
	 * Returns only the id instead of a whole record. This is useful when just the mapping from
	 * engine id to definition id is needed.
	 */
	String getDefIdByBpmnDefId(String bpmnDefId);

	/**
	 * 用户创建的流程定义
	 */
	List<BpmDefinePo> findByCreatorId(String userId);

	/**
	 * 父流程定义的外部子流程（调用活动复制出的定义）
	 */
	List<BpmDefinePo> findCallActivity(String parentDefId);

	/**
	 * 父流程定义某调用活动节点的外部子流程，defKey 为空时不按Key过滤
	 */
	BpmDefinePo getCallActivity(String parentDefId, String nodeId, String defKey);

	/**
	 * 流程定义Key的下一个版本号（最大版本号加一）
	 */
	Integer getMaxVersion(String defKey);

	/**
	 * 绑定这些业务对象的主版本流程定义
	 */
	List<BpmDefinePo> findByBoCodes(String... codes);

	/**
	 * Unlike findByBoCodes, this matches a business object at one given version.
	 */
	List<BpmDefinePo> findByBoCodeVersion(String code, int version);

	/**
	 * 查询流程定义；非超级管理员只看到自己创建的和被授予管理权限的定义
	 */
	List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper);

	/**
	 * 解析导出的流程定义文件：设计器的BPMN文件（definitions），或 bpmDefine 文件（子元素 data 为定义属性与附属数据的JSON，key 即 BpmDefinePo 的属性名；defXml、bpmnXml）
	 */
	BpmDefinePo parse(String xml, DataFormat format);
}
