/*
 * Defers saving a prepared process-instance record until its engine instance id is known, then
 * stamps that id on it and inserts or updates it through the BpmInst bean fetched from the
 * application context.
 */
package com.lc.ibps.bpmn.service.runner;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.nat.inst.CreateInstanceService;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.io.Serializable;

public class CreateInstanceFunction implements CreateInstanceService, Serializable {

    private static final long serialVersionUID = 4006368362307718881L;

    private BpmInstPo instance;

    private Boolean isAdd;

    public CreateInstanceFunction(BpmInstPo instance, Boolean isAdd) {
        this.instance = instance;
        this.isAdd = isAdd;
    }

    @Override
    public void create(String bpmnInstId) {
        instance.setBpmnInstId(bpmnInstId);

        BpmInst bpmInst = AppUtil.getBean(BpmInst.class);

        // isAdd is unboxed here, so it must be non-null; true inserts a new row, false updates the
        // existing one.
        if (isAdd) {
            bpmInst.create(instance);
        } else {
            bpmInst.update(instance);
        }
    }
}
