/*
 * Persisted record of one notification, keyed by a string id. It records the sender and recipient,
 * the time, a GlossaryConstants.NotificationType, the id of the notified item, and the name and
 * key of the entity it concerns. All fields are set and read through plain accessors, with no
 * checks.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

@NodeEntity
public class GlossaryNotification implements Serializable {

    /**
     * Unlike SchemaDefinition.key, this id is not marked autoGenerate and is taken as set by the
     * caller.
     */
    @Id
    private String notificationKey;

    @Property
    private String sentBy;

    @Property
    private String sentFor;

    @Property
    private Date notificationDateTime;

    /**
     * Holds one of the two NotificationType constants, UserTagged or ApprovalDeadlineMissed, or
     * null when unset.
     */
    @Property
    private GlossaryConstants.NotificationType notificationType;

    @Property
    private String notifiedItemId;

    /**
     * Both the entity's name and its key are stored, so a reader can show the name without
     * resolving the key.
     */
    @Property
    private String notificationOnEntityName;

    @Property
    private String notificationOnEntityKey;

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getSentBy() {
        return sentBy;
    }

    public void setSentBy(String sentBy) {
        this.sentBy = sentBy;
    }

    public String getSentFor() {
        return sentFor;
    }

    public void setSentFor(String sentFor) {
        this.sentFor = sentFor;
    }

    public GlossaryConstants.NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(GlossaryConstants.NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotifiedItemId() {
        return notifiedItemId;
    }

    public void setNotifiedItemId(String notifiedItemId) {
        this.notifiedItemId = notifiedItemId;
    }

    public String getNotificationOnEntityName() {
        return notificationOnEntityName;
    }

    public void setNotificationOnEntityName(String notificationOnEntityName) {
        this.notificationOnEntityName = notificationOnEntityName;
    }

    public String getNotificationOnEntityKey() {
        return notificationOnEntityKey;
    }

    public void setNotificationOnEntityKey(String notificationOnEntityKey) {
        this.notificationOnEntityKey = notificationOnEntityKey;
    }

    public Date getNotificationDateTime() {
        return notificationDateTime;
    }

    /**
     * Stores the caller's Date object itself, without copying it.
     */
    public void setNotificationDateTime(Date notificationDateTime) {
        this.notificationDateTime = notificationDateTime;
    }
}
