/*
 * Serializable value object that bundles a list of task ids with a typeId and a dsAlias string; it
 * holds these three values and has no other behaviour.
 */
package com.lc.ibps.bpmn.model;

import java.io.Serializable;
import java.util.List;

public class ExecutionUpdateVo implements  Serializable{
    private static final long serialVersionUID = 1L;
    private List<String> taskIds;
    private String typeId;
    private String dsAlias;

    public ExecutionUpdateVo() {
    }

    /**
     * Stores the list and strings as given, with no copying or checks, so a null or shared list
     * passes straight through.
     */
    public ExecutionUpdateVo(List<String> taskIds, String typeId, String dsAlias) {
        this();
        this.taskIds = taskIds;
        this.typeId = typeId;
        this.dsAlias = dsAlias;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<String> taskIds) {
        this.taskIds = taskIds;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDsAlias() {
        return dsAlias;
    }

    public void setDsAlias(String dsAlias) {
        this.dsAlias = dsAlias;
    }
}
