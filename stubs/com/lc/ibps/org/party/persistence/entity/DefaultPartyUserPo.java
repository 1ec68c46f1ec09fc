/*
 * Stand-in for the IBPS organisation server's API (com.lc.ibps.org.*), which runs as a separate
 * service in the product and cannot be had here: a user as party look-ups return it.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * A user found through a party (the user itself, or a group it belongs to): the user plus the id and type of
 * that party.
 */
public class DefaultPartyUserPo extends PartyUserPo {

	private static final long serialVersionUID = 1L;

	private String partyId;
	private String partyType;

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}
}
