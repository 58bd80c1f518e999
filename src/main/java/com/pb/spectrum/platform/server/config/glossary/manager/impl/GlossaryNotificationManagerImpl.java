/*
 * Stores in-app glossary notifications and emails users about workflow changes to glossary
 * entities. When a conversation comment tags users, one GlossaryNotification per tagged user is
 * persisted; these rows are later listed, deleted by key or entity key, or cleared for the
 * logged-in user. Email sending runs on a separate single-thread executor, which resolves
 * recipients from permissions and approval levels and builds a subject from the action and status.
 * It then fills a classpath template through StrSubstitutor with placeholder values and hands the
 * resulting Notification to the notification configuration manager. initialize registers the
 * GlossaryNotification entity with the entity manager that every persistence call here goes
 * through.
 */
package com.pb.spectrum.platform.server.config.glossary.manager.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.platform.server.common.cluster.ClusterInfo;
import com.pb.spectrum.platform.server.common.security.acl.SpectrumPermission;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.core.acl.impl.ProductSecurityConfigurationManager;
import com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConstants;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConstants.NotificationEmailPlaceholder;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConversationComment;
import com.pb.spectrum.platform.server.config.glossary.GlossaryNotification;
import com.pb.spectrum.platform.server.config.glossary.GlossaryUtils;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryNotificationManager;
import com.pb.spectrum.platform.server.config.workflow.approvalengine.ApprovalFlowConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class GlossaryNotificationManagerImpl implements GlossaryNotificationManager {
	
	private static final Logger log = LoggerFactory.getLogger(GlossaryNotificationManagerImpl.class);
	
	private ProductSecurityConfigurationManager productSecurityConfigurationManager;
	private EntityManager entityManager;
	private NotificationConfigurationManager notificationConfigurationManager;
	/**
	 * Used only in getDestinationEmailIds, to read the approval levels below a returning level.
	 */
	ApprovalFlowConfigurationManager approvalFlowConfigurationManager;
	private GlossaryUtils glossaryUtils;
	/**
	 * Supplies the configuration address and default HTTP port used to build the entity link in
	 * emails.
	 */
	private ClusterInfo clusterInfo;

	public void initialize() {
		entityManager.registerEntity(GlossaryNotification.class);
	}
	
	@Override
	public List<GlossaryNotification> getNotificationsForLoggedInUser() {
		// Filters on sentFor with the current user name, so each user receives only the
		// notifications addressed to them.
		Select select = entityManager.createStatementBuilder().select(GlossaryNotification.class)
				.where(StatementBuilder.eq("sentFor", productSecurityConfigurationManager.getCurrentLoggedInUsername()));
		Query<GlossaryNotification> query = entityManager.createQuery(select);
		return query.execute().asList();
	}

	@Override
	@Transactional
	public void createDashboardNotification(GlossaryConversationComment glossaryConversationComment, String entityName) {
		// A null or empty tagged list persists nothing.
		if(glossaryConversationComment.getTaggedUserNames()!=null && glossaryConversationComment.getTaggedUserNames().size()>0) {
			// The sender is read once before the loop, so every notification created from one
			// comment carries the same sentBy.
			String currentUserName =productSecurityConfigurationManager.getCurrentLoggedInUsername();
			glossaryConversationComment.getTaggedUserNames().forEach(taggedUserName-> {
				GlossaryNotification glossaryNotification = new GlossaryNotification();
				// The key joins the prefix, the tagged user and the comment id with underscores,
				// e.g. <prefix>_jdoe_42 for user jdoe on comment 42, so deleteNotification can
				// remove one user's notification for one comment; a user tagged twice in the same
				// comment yields the same key twice.
				glossaryNotification.setNotificationKey(GlossaryConstants.NOTIFICATION_KEY_PREFIX+"_"+taggedUserName+"_"+glossaryConversationComment.getCommentId());
				glossaryNotification.setSentBy(currentUserName);
				glossaryNotification.setSentFor(taggedUserName);
				glossaryNotification.setNotificationDateTime(new Date());
				glossaryNotification.setNotificationType(GlossaryConstants.NotificationType.UserTagged);
				glossaryNotification.setNotifiedItemId(glossaryConversationComment.getCommentId());
				glossaryNotification.setNotificationOnEntityName(entityName);
				glossaryNotification.setNotificationOnEntityKey(glossaryConversationComment.getCommentOnEntityKey());
				entityManager.persist(glossaryNotification);
			});
		}
	}
	
	@Override
	public void sendEmailNotification(String glossaryEntityAclType, EntityDefinition entityDefinition,
			WorkflowEntityAction workflowEntityAction, ApprovalLevel returningApprovalLevel,String comments) {
		
		// A new executor is created per call and holds exactly this one task.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		
		executorService.execute(new Runnable() {
			@Override
			public void run() {				
				try {
					// Recipients are resolved first; when none are found the task ends without
					// building a subject, body or message.
					List<String> destinationEmailIds = getDestinationEmailIds(entityDefinition, workflowEntityAction, returningApprovalLevel);
					if (destinationEmailIds.size() == 0) {
						return;
					}
					
					Notification message = new Notification();					
					
					message.setSubject(getEmailSubject(entityDefinition, workflowEntityAction, glossaryEntityAclType, returningApprovalLevel));
					
					// The body is null when the template could not be read, and that null is set
					// on the message as is.
					message.setMessage(getEmailMessageBody(entityDefinition, workflowEntityAction, glossaryEntityAclType, comments));
					
					message.setDestinations(destinationEmailIds);
					
					notificationConfigurationManager.send(message);
					
				} catch (NotificationConfigurationException | WorkflowConfigurationException e) {
					// Only these two checked exceptions are caught and logged; because the work
					// runs on the executor thread, no failure here ever reaches the caller of
					// sendEmailNotification.
					log.error("Error sending the email notitication...");
					log.error(e.getMessage());
				}
			}
		});
		
		// shutdown lets the already submitted task run to completion but accepts no more, so the
		// thread ends after this single email.
		executorService.shutdown();
		
	}

	@Override
	@Transactional
	public void deleteNotification(String notificationKey) {
		// Removes one notification by its primary key, as built in createDashboardNotification.
		entityManager.remove(GlossaryNotification.class, notificationKey);
	}

	@Override
	@Transactional
	public void deleteNotificationsByEntityKey(String entityKey) {
		// Deletes the notifications of every user that point at the given entity key, not only the
		// current user's.
		Delete delete = entityManager.createStatementBuilder().delete(GlossaryNotification.class)
				.where(StatementBuilder.eq("notificationOnEntityKey", entityKey));
		entityManager.remove(delete);		
	}

	@Override
	@Transactional
	public void clearAllNotificationsForLoggedInUser() {
		// Unlike deleteNotificationsByEntityKey, this removes only rows whose sentFor is the
		// current user.
		Delete delete = entityManager.createStatementBuilder().delete(GlossaryNotification.class)
				.where(StatementBuilder.eq("sentFor", productSecurityConfigurationManager.getCurrentLoggedInUsername()));
		entityManager.remove(delete);
	}

	/**
	 * Keys are the placeholder enum names, which the template refers to by those names.
	 */
	private Map<String, String> getEmailPlaceHolderValues(EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction, String glossaryEntityAclType, String comments) {
		
		Map<String, String> emailPlaceHolderValues = new HashMap<>();
		
		// The entity type is the text after the first dot of the ACL type, e.g. "Glossary.Term"
		// gives "Term"; with no dot, substringAfter yields an empty string.
		emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityType.toString(), StringUtils.substringAfter(glossaryEntityAclType, "."));
		
		emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityKey.toString(), entityDefinition.getEntityKey());
		
		emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityName.toString(), entityDefinition.getName());
		
		emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityVersion.toString(), entityDefinition.getWorkflowEntity().getVersion());
		
		emailPlaceHolderValues.put(NotificationEmailPlaceholder.statusUpdateDateTime.toString(), entityDefinition.getWorkflowEntity().getStatusUpdateDateTime().toString());
		
		// For a DeleteApproved entity the status reads Deleted and both the link and its label are
		// blanked, so the template shows no link.
		if(entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.DeleteApproved.getStatus())){
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.currentStatus.toString(), "Deleted");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityLinkLabelWithColon.toString(), "");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.link.toString(), "");
		}else {
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.currentStatus.toString(), entityDefinition.getWorkflowEntity().getStatus());
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.entityLinkLabelWithColon.toString(), GlossaryConstants.ENTITY_LINK_LABEL);
			// The link is formatted from the configuration address, the default port as text, the
			// view page mapped to the ACL type, the entity key and the name.
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.link.toString(), String.format(GlossaryConstants.ENTITY_LINK_FORMAT, clusterInfo.getConfigurationAddress(),
					String.valueOf(clusterInfo.getHttpInfo().getDefaultPort()), GlossaryConstants.viewDetailsPageNameMap.get(glossaryEntityAclType),  entityDefinition.getEntityKey(), entityDefinition.getName()));
		}
		
		// The comments argument is used only for ProposeChange; Publish and Approve take the
		// stored publish comments instead, and every other action blanks the label, colon and
		// comments so the template prints nothing for them.
		if(workflowEntityAction.equals(WorkflowEntityAction.ProposeChange)){
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.commentsLabelWithColon.toString(), GlossaryConstants.PROPOSE_CHANGE_COMMENT_LABEL);
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.colon.toString(), ":");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.comments.toString(), comments);
		}else if(workflowEntityAction.equals(WorkflowEntityAction.Publish)||workflowEntityAction.equals(WorkflowEntityAction.Approve)) {
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.commentsLabelWithColon.toString(), GlossaryConstants.PUBLISHING_COMMENTS_LABEL);
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.colon.toString(), ":");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.comments.toString(), entityDefinition.getWorkflowEntity().getPublishComments());
		}else{
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.commentsLabelWithColon.toString(), "");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.colon.toString(), "");
			emailPlaceHolderValues.put(NotificationEmailPlaceholder.comments.toString(), "");
		}
		
		return emailPlaceHolderValues;
	}
	
	/**
	 * Subject format: "<type> [<name>] <status>". The action checks come before the status check,
	 * so a Recall on a deleted entity still reads RECALLED. returningApprovalLevel is read only for
	 * ProposeChange and RejectDelete.
	 */
	private String getEmailSubject(EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction, String glossaryEntityAclType, ApprovalLevel returningApprovalLevel) {
		String status;
		if (workflowEntityAction.equals(WorkflowEntityAction.Recall)) {
			status = "has been RECALLED";
		} else if (workflowEntityAction.equals(WorkflowEntityAction.ProposeChange)) {
			status = "has CHANGES PROPOSED by Approver Level-" + returningApprovalLevel.getLevelNumber();
		} else if (workflowEntityAction.equals(WorkflowEntityAction.RejectDelete)) {
			status = "has been REJECTED for Delete by Approver Level-" + returningApprovalLevel.getLevelNumber();
		} else if (entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.DeleteApproved.getStatus())) {
			status = "has been DELETED";
		} else {
			status = "is " + entityDefinition.getWorkflowEntity().getStatus().toUpperCase();
		}
		// Example: ACL type "Glossary.Term", name "Revenue" and status "Published" with an Approve
		// action give "Term [Revenue] is PUBLISHED".
		return String.format("%s [%s] %s", StringUtils.substringAfter(glossaryEntityAclType, "."), entityDefinition.getName(), status);
	}

	/**
	 * Loads the template through the context class loader, reads it as UTF-8 and replaces ${name}
	 * placeholders with the map built by getEmailPlaceHolderValues; StrSubstitutor leaves
	 * placeholders without a value unchanged.
	 */
	private String getEmailMessageBody(EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction, String glossaryEntityAclType, String comments) {
		
		// try-with-resources closes the template stream on both the success and the error path.
		try (InputStream template = Thread.currentThread().getContextClassLoader().getResourceAsStream(GlossaryConstants.NOTIFICATION_EMAIL_TEMPLATE_PATH)) {
			Map<String, String> emailPlaceholderValues = getEmailPlaceHolderValues(entityDefinition, workflowEntityAction, glossaryEntityAclType, comments);
			
			StringWriter writer = new StringWriter();
			
			IOUtils.copy(template, writer, "UTF-8");
			
			StrSubstitutor sub = new StrSubstitutor(emailPlaceholderValues);
			
			return sub.replace(writer.toString());
		} catch (IOException e) {
			log.error("Error processing email template...");
			log.error(e.getMessage());
			// Returning null leaves sendEmailNotification to send a message with a null body.
			return null;
		}
		
	}
	
	private List<String> getDestinationEmailIds(EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction, ApprovalLevel returningApprovalLevel) throws WorkflowConfigurationException {
		
		// Users who may create, write or delete business glossary entities are the base recipients
		// of every email.
		Set<String> sendToUserNames = glossaryUtils.getUserNamesWithAnyPermission(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, Arrays.asList(SpectrumPermission.CREATE, SpectrumPermission.WRITE, SpectrumPermission.DELETE));
		
		// A Recall also notifies the approvers of the given approval level.
		if(workflowEntityAction.equals(WorkflowEntityAction.Recall)) {
			sendToUserNames.addAll(returningApprovalLevel.getApproverNames());
		}else if(workflowEntityAction.equals(WorkflowEntityAction.ProposeChange) || workflowEntityAction.equals(WorkflowEntityAction.RejectDelete)) {
			sendToUserNames.addAll(returningApprovalLevel.getApproverNames());
			// Returning from a level above 1 also notifies every user holding a role of any lower
			// level, e.g. returning from level 3 adds the roles of levels 1 and 2; level 1 has
			// none below it.
			if(returningApprovalLevel.getLevelNumber()>1) {
				sendToUserNames.addAll(glossaryUtils.getUserNamesHavingRoles(approvalFlowConfigurationManager
						.getApprovalFlow(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE).getApprovalLevels().stream()
						.filter(approvalLevel->approvalLevel.getLevelNumber()<returningApprovalLevel.getLevelNumber())
						.flatMap(approvalLevel->approvalLevel.getApproverRoles().stream())
						.collect(Collectors.toSet())));
			}
		}else {
			// The check uses contains rather than equals, so any status whose text includes the
			// pending-approval text reaches the approvers of the entity's current level.
			if(entityDefinition.getWorkflowEntity().getStatus().contains(WorkflowStatus.PendingApproval.getStatus())) {
				sendToUserNames.addAll(entityDefinition.getWorkflowEntity().getCurrentApprovalLevel().getApproverNames());
			}else if(entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Published.getStatus())||entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.DeleteApproved.getStatus())) {
				// Published and DeleteApproved entities also notify users with EXECUTE permission;
				// other statuses add nobody beyond the base set.
				sendToUserNames.addAll(glossaryUtils.getUserNamesWithAnyPermission(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, Arrays.asList(SpectrumPermission.EXECUTE)));
			}
		}
		
		// Collecting names in a Set means a user reached through several rules is listed only once
		// before the names are mapped to email addresses.
		return glossaryUtils.getEmailIdsByUserNames(sendToUserNames);
	}

	/**
	 * The setters inject the collaborators, and none of the methods above checks them for null, so
	 * each must be set before use.
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setProductSecurityConfigurationManager(ProductSecurityConfigurationManager productSecurityConfigurationManager) {
		this.productSecurityConfigurationManager = productSecurityConfigurationManager;
	}

	public void setNotificationConfigurationManager(NotificationConfigurationManager notificationConfigurationManager) {
		this.notificationConfigurationManager = notificationConfigurationManager;
	}

	public void setGlossaryUtils(GlossaryUtils glossaryUtils) {
		this.glossaryUtils = glossaryUtils;
	}

	public void setApprovalFlowConfigurationManager(ApprovalFlowConfigurationManager approvalFlowConfigurationManager) {
		this.approvalFlowConfigurationManager = approvalFlowConfigurationManager;
	}

	public void setClusterInfo(ClusterInfo clusterInfo) {
		this.clusterInfo = clusterInfo;
	}

}
