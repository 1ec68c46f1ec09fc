/*
 * Stores the reminder (催办) settings of a process definition, together with the supervise (督办)
 * record and supervise users hung under each reminder. save replaces the reminders of each node.
 * copyReminder, importReminder and the copy branch of removeReminders write new rows under another
 * definition id. They give fresh ids to the loaded objects and link children to parents in order:
 * reminder, then supervise, then users. When no old definition id is given, removeReminders works
 * on the current definition instead, keeping, relinking or deleting each reminder by matching its
 * node ids against the two node sets. Deleting a reminder removes its supervise data first, and
 * evicting a key also evicts every key that starts with it.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.ExtractUserVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程催办关联领域模型。
 */

@Service
public class BpmTaskReminder extends AbstractDomain<String, BpmTaskReminderPo> {

	private static final long serialVersionUID = -9066794006766961926L;

	private BpmTaskReminderDao bpmTaskReminderDao;
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	/**
	 * Supervise domain: used to delete supervise data by reminder id, and to create or save
	 * supervise records linked to a reminder.
	 */
	private BpmTaskSupervise serpervise;
	private BpmTaskSuperviseUser bpmTaskSuperviseUser;
	/**
	 * Used only by importReminder, to turn the party aliases of supervise users into party ids.
	 */
	private IPartyEntityService partyEntityService;

	@Autowired
	public void setPartyEntityService(IPartyEntityService partyEntityService) {
		this.partyEntityService = partyEntityService;
	}

	@Autowired
	public void setBpmTaskReminderDao(BpmTaskReminderDao bpmTaskReminderDao) {
		this.bpmTaskReminderDao = bpmTaskReminderDao;
	}

	@Autowired
	public void setBpmTaskReminderQueryDao(BpmTaskReminderQueryDao bpmTaskReminderQueryDao) {
		this.bpmTaskReminderQueryDao = bpmTaskReminderQueryDao;
	}

	@Autowired
	@Lazy
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository) {

		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}

	@Autowired
	public void setSerpervise(BpmTaskSupervise serpervise) {

		this.serpervise = serpervise;
	}

	@Autowired
	public void setBpmTaskSuperviseUser(BpmTaskSuperviseUser bpmTaskSuperviseUser) {

		this.bpmTaskSuperviseUser = bpmTaskSuperviseUser;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	protected IDao<String, BpmTaskReminderPo> getInternalDao() {
		return bpmTaskReminderDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getInternalQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	protected void deleteInternal(String id) {
		// The supervise data linked to the reminder is removed before the reminder row itself.
		serpervise.deleteByReminderId(id);
		super.deleteInternal(id);
	}

	/**
	 * The reminders of every node are replaced as a whole: the node's stored reminders are
	 * deleted, then its current ones are created.
	 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		if (BeanUtils.isEmpty(nodes)) {
			return;
		}
		List<IReminderDef> reminders = null;
		for (BpmDefineNode node : nodes) {
			reminders = node.getReminders();
			List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefIdAndNodeId(defId, node.getId());
			for (BpmTaskReminderPo po : list) {
				// This runs before the empty check below, so a node with no reminders still loses
				// any it had before.
				delete(po.getId());
			}
			if (BeanUtils.isEmpty(reminders)) {
				continue;
			}
			for (IReminderDef reminder : reminders) {
				// Only reminders that are BpmTaskReminderPo objects are stored; any other
				// IReminderDef is skipped without a message.
				if (reminder instanceof BpmTaskReminderPo) {
					this.create((BpmTaskReminderPo) reminder);
					BpmTaskSupervisePo bpmTaskSupervise = ((BpmTaskReminderPo) reminder).getSupervise();
					if (BeanUtils.isNotEmpty(bpmTaskSupervise)) {
						// The reminder id is read after create, so the supervise record is linked
						// using whatever id the reminder holds once it is created.
						bpmTaskSupervise.setReminderId(reminder.getId());
						serpervise.saveCascade(bpmTaskSupervise);
					}
				}
			}
		}
	}

	public void copyReminder(String oldDefId, String newDefId) {
		// The for-update flag covers only the findByDefId call.
		bpmTaskReminderRepository.setForUpdate();
		List<BpmTaskReminderPo> reminders = bpmTaskReminderRepository.findByDefId(oldDefId);
		bpmTaskReminderRepository.removeForUpdate();
		if (BeanUtils.isEmpty(reminders)) {
			return;
		}
		// 复制催办数据
		for (BpmTaskReminderPo reminder : reminders) {
			// The loaded objects are changed in place and written as new rows; the rows of
			// oldDefId are left untouched.
			reminder.setId(UniqueIdUtil.getId());
			reminder.setProcDefId(newDefId);
			create(reminder);

			BpmTaskSupervisePo supervise = reminder.getSupervise();
			if (BeanUtils.isNotEmpty(supervise)) {
				// The new ids are set top-down, so each child gets its parent's new id: supervise
				// to reminder, then user to supervise.
				supervise.setId(UniqueIdUtil.getId());
				supervise.setReminderId(reminder.getId());
				serpervise.create(supervise);
				if (BeanUtils.isNotEmpty(supervise.getBpmTaskSuperviseUserList())) {
					List<BpmTaskSuperviseUserPo> users = supervise.getBpmTaskSuperviseUserList();
					for (BpmTaskSuperviseUserPo po : users) {
						po.setId(UniqueIdUtil.getId());
						po.setSuperviseId(supervise.getId());
						bpmTaskSuperviseUser.create(po);
					}
				}
			}
		}
	}

	/**
	 * 催办数据导入
	 * 
	 * @param bpmDef
	 *            根据最新流程定义数据
	 * @param defId
	 *            导入流程新流程定义id
	 */
	public void importReminder(BpmDefinePo bpmDef, String defId) {
		List<BpmTaskReminderPo> reminders = bpmDef.getReminders();
		if (BeanUtils.isNotEmpty(reminders)) {
			for (BpmTaskReminderPo reminder : reminders) {
				// The id is cleared so the reminder is stored as a new row under defId, and not
				// matched to the id it had in the imported data.
				reminder.setId(null);
				reminder.setProcDefId(defId);
				this.save(reminder);
				if (BeanUtils.isNotEmpty(reminder.getSupervise())) {
					BpmTaskSupervisePo supervisePo = reminder.getSupervise();
					supervisePo.setReminderId(reminder.getId());
					serpervise.save(supervisePo);
					List<BpmTaskSuperviseUserPo> userList = reminder.getSupervise().getBpmTaskSuperviseUserList();
					if (BeanUtils.isNotEmpty(userList)) {
						List<ExtractUserVo> list = new ArrayList<>();
						ExtractUserVo vo = null;
						// One ExtractUserVo is built per user, in list order, so the ids that come
						// back can be matched to the users by position.
						for (BpmTaskSuperviseUserPo userPo : userList) {
							vo = new ExtractUserVo();
							vo.setType(userPo.getPartyType());
							vo.setKeyStr(userPo.getPartyAlias());
							list.add(vo);
						}
						APIResult<List<String>> result = partyEntityService.transAlias2Id(list);
						List<String> partyIds = new ArrayList<>();
						if (result.isSuccess()) {
							partyIds = result.getData();
							// This needs the service to return one id per user, in the same order;
							// a shorter list makes get(i) throw.
							for (int i = 0; i < userList.size(); i++) {
								BpmTaskSuperviseUserPo userPo = userList.get(i);
								userPo.setSuperviseId(supervisePo.getId());
								userPo.setPartyId(partyIds.get(i));
								bpmTaskSuperviseUser.save(userPo);
							}
						} else {
							// If the lookup fails, the service's state and cause are passed on as
							// the exception. The reminder and supervise rows were already saved by
							// this point.
							throw new NotRequiredI18nException(result.getState(), result.getCause());
						}
					}
				}
			}
		}
	}

	/**
	 * 流程保存后扫描历史催办数据，旧watchdog有数据，新节点id不存在，则copy节点数据到新的流程定义下<br/>
	 * 旧watchdog节点改名，旧节点有数据无节点id，则保存旧id<br/>
	 * 旧节点删除，旧watchdog有数据有节点id，新节点id中不存在，则删除<br/>
	 * 新增节点，新节点有数据，但历史watchdog无该节点，无操作
	 * 
	 * @param defId
	 *            新流程定义id
	 * @param oldDefId
	 *            旧流程定义id
	 * @param nodeIdSetAll
	 *            旧锁定节点
	 * @param nodeIdSet
	 *            新锁定节点
	 */
	public void removeReminders(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		List<BpmTaskReminderPo> reminders = null;
		// With no old definition id, the reminders of defId are cleaned up in place; otherwise the
		// reminders of oldDefId are copied into defId.
		if (StringUtil.isBlank(oldDefId)) {
			bpmTaskReminderRepository.setForUpdate();
			reminders = bpmTaskReminderRepository.findByDefId(defId);
			bpmTaskReminderRepository.removeForUpdate();
			if (BeanUtils.isEmpty(reminders)) {
				return;
			}
			removeReminders(nodeIdSetAll, nodeIdSet, reminders);
		} else {
			bpmTaskReminderRepository.setForUpdate();
			reminders = bpmTaskReminderRepository.findByDefId(oldDefId);
			bpmTaskReminderRepository.removeForUpdate();
			if (BeanUtils.isEmpty(reminders)) {
				return;
			}
			copyReminders(defId, nodeIdSetAll, nodeIdSet, reminders);
		}
	}

	/**
	 * Worked case with nodeIdSet {A, B} and nodeIdSetAll {A, X}. A reminder with nodeId A and
	 * relNodeId A is kept as it is. One with nodeId B and relNodeId Y gets relNodeId B and is
	 * updated. One with nodeId C is deleted.
	 */
	private void removeReminders(Set<String> nodeIdSetAll, Set<String> nodeIdSet, List<BpmTaskReminderPo> reminders) {
		for (BpmTaskReminderPo reminder : reminders) {
			// 下面两种情况不需要处理
			// 旧的和新节点数据都存在
			if (nodeIdSet.contains(reminder.getNodeId()) && nodeIdSetAll.contains(reminder.getRelNodeId())) {
			} else if (nodeIdSet.contains(reminder.getNodeId()) && !nodeIdSetAll.contains(reminder.getRelNodeId())) {
				// 旧的存在，新的节点id不存在
				if (StringUtil.isNotBlank(reminder.getRelNodeId())) {
					// 保存旧的id到新的节点
					reminder.setRelNodeId(reminder.getNodeId());
					// This is reached only when relNodeId is not blank; a matching node with a
					// blank relNodeId is left unchanged.
					this.update(reminder);
				}
			} else {
				this.delete(reminder.getId());
			}
		}
	}

	/**
	 * The kept cases are the same as in the private removeReminders. In the second case relNodeId
	 * is set to nodeId before create. Every other reminder is skipped, and the source rows under
	 * the old definition stay as they are.
	 */
	private void copyReminders(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet, List<BpmTaskReminderPo> reminders) {
		for (BpmTaskReminderPo reminder : reminders) {
			if (nodeIdSet.contains(reminder.getNodeId()) && nodeIdSetAll.contains(reminder.getRelNodeId())) {
				// 旧的节点在新的节点都存在
				reminder.setId(UniqueIdUtil.getId());
				reminder.setProcDefId(defId);
				this.create(reminder);
			} else if (nodeIdSet.contains(reminder.getNodeId()) && !nodeIdSetAll.contains(reminder.getRelNodeId())) {
				// 旧的节点存在新的节点不存在
				reminder.setId(UniqueIdUtil.getId());
				reminder.setProcDefId(defId);
				reminder.setRelNodeId(reminder.getNodeId());
				this.create(reminder);
			} else {
				// This continue also skips the supervise copy, so supervise data is copied only
				// for reminders that were themselves copied.
				continue;
			}
			// 复制督办设置与督办人（同 copyReminder）
			BpmTaskSupervisePo supervise = reminder.getSupervise();
			if (BeanUtils.isNotEmpty(supervise)) {
				supervise.setId(UniqueIdUtil.getId());
				supervise.setReminderId(reminder.getId());
				serpervise.create(supervise);
				// Unlike copyReminder, the user list is iterated without an empty check.
				for (BpmTaskSuperviseUserPo po : supervise.getBpmTaskSuperviseUserList()) {
					po.setId(UniqueIdUtil.getId());
					po.setSuperviseId(supervise.getId());
					bpmTaskSuperviseUser.create(po);
				}
			}
		}
	}

	@Override
	public void evict(String pk) {
		super.evict(pk);
		// Removes the entry for pk and also every cache key that starts with pk.
		super.evictByKeyPrefix(pk);
	}

}
