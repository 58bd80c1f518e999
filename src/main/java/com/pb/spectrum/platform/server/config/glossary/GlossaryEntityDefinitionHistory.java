/*
 * Persisted record of one change to a glossary entity. It holds a key, an order number, who made
 * the change and when, a change description and the entity content as a single string. It has only
 * plain accessors; nothing here assigns order numbers or builds the stored string.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

@NodeEntity(name="GlossaryEntityDefinitionHistory")
public class GlossaryEntityDefinitionHistory implements Serializable {

    @Id
    private GlossaryEntityDefinitionHistoryKey entityHistoryKey;

    /**
     * A primitive int, so a record whose order was never set reads as 0, not null.
     */
    @Property
    private int orderNumber;

    @Property
    private String lastModifiedBy;

	@Property
    private Date lastModifiedDateTime;

    @Property
    private String changeDescription;

    /**
     * Holds the entity snapshot as one string; this class neither builds nor parses it.
     */
    @Property
    private String entityJSON;

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this record.
     */
    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getChangeDescription() {
        return changeDescription;
    }

    public void setChangeDescription(String changeDescription) {
        this.changeDescription = changeDescription;
    }

    public String getEntityJSON() {
        return entityJSON;
    }

    public void setEntityJSON(String entityJSON) {
        this.entityJSON = entityJSON;
    }

    public GlossaryEntityDefinitionHistoryKey getEntityHistoryKey() {
        return entityHistoryKey;
    }

    public void setEntityHistoryKey(GlossaryEntityDefinitionHistoryKey entityHistoryKey) {
        this.entityHistoryKey = entityHistoryKey;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
