/*
 * Serves as the base for data stored per process definition and node. Lookups and deletes go
 * through the findByDefId and deleteByDefId statements of the subclass DAOs. Rows can be replaced,
 * copied to a new definition or gathered from node settings. sync keeps the stored rows in line
 * with the set of nodes a definition has.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.BpmDefNodePo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * 流程定义附属数据（按流程定义ID、节点ID保存）的领域基类：保存、复制、导入、删除、随定义的节点更新
 */
public abstract class BpmDefNodeDomain<P extends BpmDefNodePo> extends AbstractDomain<String, P> {

	private static final long serialVersionUID = 1L;

	@Override
	protected void init() {
	}

	/** 流程定义的全部数据 */
	public List<P> findByDefId(String defId) {
		return getInternalQueryDao().findByKey("findByDefId", defId);
	}

	/** 删除流程定义的全部数据 */
	public void removeByDefId(String defId) {
		getInternalDao().deleteByKey("deleteByDefId", b().a("procDefId", defId).p());
	}

	/** 以给出的数据替换流程定义的全部数据 */
	protected void replace(String defId, List<P> rows) {
		removeByDefId(defId);
		insert(defId, rows);
	}

	/** 把数据以新主键写到流程定义下 */
	protected void insert(String defId, Collection<? extends P> rows) {
		// A null collection is a no-op, while an empty one simply writes nothing.
		if (rows == null) {
			return;
		}
		for (P row : rows) {
			// The given rows are changed in place: the ID is cleared so create inserts new rows.
			row.setId(null);
			row.setProcDefId(defId);
			create(row);
		}
	}

	/** 复制流程定义的全部数据到新定义 */
	public void copy(String oldDefId, String newDefId) {
		insert(newDefId, findByDefId(oldDefId));
	}

	/** 取节点配置中的数据（节点ID取自节点），全局数据在前 */
	protected List<P> collect(List<P> global, List<BpmDefineNode> nodes, Function<BpmDefineNode, List<P>> getter) {
		List<P> rows = new ArrayList<P>();
		if (global != null) {
			// Global rows get a null node ID, which sync treats as belonging to the whole
			// definition.
			global.forEach(row -> row.setNodeId(null));
			rows.addAll(global);
		}
		if (nodes != null) {
			for (BpmDefineNode node : nodes) {
				List<P> list = getter.apply(node);
				if (list != null) {
					// Each node's rows are stamped with that node's ID, whatever they held before.
					list.forEach(row -> row.setNodeId(node.getId()));
					rows.addAll(list);
				}
			}
		}
		return rows;
	}

	/**
	 * 流程定义的节点变化后的处理：oldDefId为空（原定义更新）时删除已不存在节点的数据；
	 * 否则（新版本）复制旧版本中全局及仍存在节点的数据
	 */
	protected final void sync(String defId, String oldDefId, Set<String> nodeIds) {
		List<P> kept = new ArrayList<P>();
		// Nodes {A, B} with rows for A, C and a global row: with oldDefId blank, C's row is
		// deleted and the others stay. With oldDefId set, the old rows are read, the A and global
		// rows are copied to defId, C is skipped and the old rows stay.
		for (P row : findByDefId(StringUtil.isBlank(oldDefId) ? defId : oldDefId)) {
			if (StringUtil.isBlank(row.getNodeId()) || nodeIds.contains(row.getNodeId())) {
				kept.add(row);
			} else if (StringUtil.isBlank(oldDefId)) {
				delete(row.getId());
			}
		}
		if (StringUtil.isNotBlank(oldDefId)) {
			// insert clears the IDs, so the kept rows are written as new rows under the new
			// definition.
			insert(defId, kept);
		}
	}
}
