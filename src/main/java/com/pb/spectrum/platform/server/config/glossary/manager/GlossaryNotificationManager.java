package com.pb.spectrum.platform.server.config.glossary.manager;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversationComment;
import com.pb.spectrum.platform.server.config.glossary.GlossaryNotification;

import java.util.List;

/**
 *
 * Spectrum Glossary Notification manager interface for all notifications in Glossary
 */
public interface GlossaryNotificationManager {

    /**
     * This method is used to get all notifications for logged in user
     *
     * @return list of notifications
     */
    List<GlossaryNotification> getNotificationsForLoggedInUser();


    /**
     * This method is used to add dashboard notifications for a conversation comment
     *
     * @param glossaryConversationComment
     * @param entityName
     */
    void createDashboardNotification(GlossaryConversationComment glossaryConversationComment, final String entityName);

    /**
     * Removes a single notification by its id. clearAllNotificationsForLoggedInUser removes every
     * notification of the logged in user, and deleteNotificationsByEntityKey removes every
     * notification of one entity.
     */
    void deleteNotification(final String id);

    /**
     * This method is used to clear all notifications for logged in user
     *
     */
    void clearAllNotificationsForLoggedInUser();

    /**
     * This method is used to send an email notification for a workflow action on an entity
     *
     * @param glossaryEntityAclType
     * @param entityDefinition
     * @param workflowEntityAction
     * @param returningApprovalLevel
     * @param comments
     */
    void sendEmailNotification(String glossaryEntityAclType,
            EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction,
            ApprovalLevel returningApprovalLevel, String comments);


    /**
     * This method is used to delete notifications for the entity.
     *
     * @param entityKey
     */
    void deleteNotificationsByEntityKey(String entityKey);
}
