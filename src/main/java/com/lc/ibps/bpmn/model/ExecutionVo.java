/*
 * Serializable value object carrying an array of procDefId values with a dsAlias string; it can be
 * filled by the two-argument constructor or by the setters.
 */
package com.lc.ibps.bpmn.model;

import java.io.Serializable;

public class ExecutionVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] procDefId;
    private String dsAlias;

    public ExecutionVo() {
    }

    public ExecutionVo(String[] procDefId, String dsAlias) {
        this();
        this.procDefId = procDefId;
        this.dsAlias = dsAlias;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller's changes to its elements
     * show up in this object.
     */
    public String[] getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String[] procDefId) {
        this.procDefId = procDefId;
    }

    public String getDsAlias() {
        return dsAlias;
    }

    public void setDsAlias(String dsAlias) {
        this.dsAlias = dsAlias;
    }
}
