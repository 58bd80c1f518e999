/*
 * Base class of the glossary tests. The first time any subclass runs, it starts one Spring context
 * from host-context.xml and glossary-context.xml and keeps the managers the tests call in static
 * fields. Before the refresh it swaps the notification manager bean's class for RecordingMailer,
 * so every mail the module sends is also kept for awaitMail to find. The helpers sign users in,
 * build entities, move them through the publish workflow and turn an expected
 * GlossaryConfigurationException into its error code. The fields are static and set once, so
 * whatever one test stores stays visible to later tests in the same JVM.
 */
package com.pb.spectrum.platform.server.config.glossary;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.platform.server.common.security.SecurityTable;
import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;
import com.pb.spectrum.platform.server.config.core.notification.NotificationConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryCollaborationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryDashboardManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryNotificationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryTemplateManager;
import com.pb.spectrum.platform.server.config.glossary.rulesrepository.persistence.BusinessRulePersistenceManager;
import com.pb.spectrum.platform.server.config.workflow.approvalengine.ApprovalFlowConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Starts the host's and the module's contexts once per JVM, as the example does, with a mail
 * stand-in that also keeps what the module hands it.
 */
public abstract class GlossaryTestSupport {

    /**
     * ACL type names that the tests pass to securityTable.hasAce.
     */
    protected static final String ENTITY_TYPE = GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE;

    protected static final String SEMANTIC_TYPE = GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE;

    /**
     * Null until the first startContext; once set, later test classes reuse the running context.
     */
    private static ClassPathXmlApplicationContext context;

    protected static GlossaryConfigurationManager glossary;
    protected static GlossaryCollaborationManager collaboration;
    protected static GlossaryNotificationManager notifications;
    protected static GlossaryDashboardManager dashboard;
    protected static GlossaryTemplateManager templates;
    protected static BusinessRulePersistenceManager businessRules;
    protected static SecurityTable securityTable;
    protected static ApprovalFlowConfigurationManager approvalFlows;
    protected static RecordingMailer mailer;

    /**
     * The real send runs first, so a notification that send rejects with an exception is never
     * recorded.
     */
    public static class RecordingMailer extends NotificationConfigurationManager {
        /**
         * A copy-on-write list, so awaitMail can iterate on the test thread while the module's
         * mail thread adds to it, without a ConcurrentModificationException. It is never cleared,
         * so mails from earlier tests stay in it.
         */
        final List<Notification> sent = new CopyOnWriteArrayList<>();

        @Override
        public void send(Notification notification) throws NotificationConfigurationException {
            super.send(notification);
            sent.add(notification);
        }
    }

    /**
     * BeforeClass runs once for each subclass; the synchronized null check makes the first one
     * build the context and the rest return at once.
     */
    @BeforeClass
    public static synchronized void startContext() {
        if (context != null) {
            return;
        }
        // The false argument leaves the context unrefreshed, so the post-processor can still
        // change a bean definition before any bean is created.
        context = new ClassPathXmlApplicationContext(new String[] {"host-context.xml", "glossary-context.xml"}, false);
        // Renames the class of the notificationConfigurationManager bean, which is how
        // getBean(RecordingMailer.class) below finds it.
        context.addBeanFactoryPostProcessor(factory -> ((BeanDefinitionRegistry) factory)
                .getBeanDefinition("notificationConfigurationManager").setBeanClassName(RecordingMailer.class.getName()));
        context.refresh();
        glossary = context.getBean(GlossaryConfigurationManager.class);
        collaboration = context.getBean(GlossaryCollaborationManager.class);
        notifications = context.getBean(GlossaryNotificationManager.class);
        dashboard = context.getBean(GlossaryDashboardManager.class);
        templates = context.getBean(GlossaryTemplateManager.class);
        businessRules = context.getBean(BusinessRulePersistenceManager.class);
        securityTable = context.getBean(SecurityTable.class);
        approvalFlows = context.getBean(ApprovalFlowConfigurationManager.class);
        mailer = context.getBean(RecordingMailer.class);
    }

    /**
     * Sets an authenticated token carrying only the user name, with no credentials and no
     * authorities. The token stays on the current thread's security context until the next signIn.
     */
    protected static void signIn(String userName) {
        SecurityContextHolder.getContext()
                .setAuthentication(UsernamePasswordAuthenticationToken.authenticated(userName, null, List.of()));
    }

    /** A new entity with the tags and one attribute of each named type. */
    protected static EntityDefinition entity(String name, List<String> tags, String... attributeTypes) {
        // Attributes are named after their type plus "Value", and each type carries only its name:
        // entity("Article", List.of(), "Sku") gives one attribute SkuValue of type Sku.
        EntityDefinition entity = new EntityDefinition();
        entity.setName(name);
        entity.setDescription("About " + name);
        for (String tagName : tags) {
            TagDefinition tag = new TagDefinition();
            tag.setName(tagName);
            entity.getTags().add(tag);
        }
        List<AttributeDefinition> attributes = new ArrayList<>();
        for (String typeName : attributeTypes) {
            AttributeTypeDefinition type = new AttributeTypeDefinition();
            type.setName(typeName);
            AttributeDefinition attribute = new AttributeDefinition();
            attribute.setName(typeName + "Value");
            attribute.setAttributeType(type);
            attributes.add(attribute);
        }
        ComplexSchemaDefinition schema = new ComplexSchemaDefinition();
        schema.setAttributes(attributes);
        entity.setSchemaDefinition(schema);
        return entity;
    }

    /** Created by the steward, published with comments and approved: the steward is signed in after. */
    protected static EntityDefinition published(EntityDefinition entity) throws GlossaryConfigurationException {
        // The steward creates the draft and sends it for approval with comments, and the approver
        // approves it. The steward is signed in again at the end, so callers carry on as the
        // steward.
        signIn("steward");
        EntityDefinition draft = glossary.createGlossaryEntity(entity);
        pending(draft, "comments on " + entity.getName());
        signIn("approver");
        EntityDefinition published = glossary.publishGlossaryEntity(draft.getEntityKey(), entity.getName(),
                WorkflowEntityAction.Approve, 1, null);
        signIn("steward");
        return published;
    }

    protected static EntityDefinition pending(EntityDefinition draft, String comments)
            throws GlossaryConfigurationException {
        // Moves a draft to pending approval, using the draft's own key and name with the Publish
        // action.
        return glossary.publishGlossaryEntity(draft.getEntityKey(), draft.getName(), WorkflowEntityAction.Publish, 0,
                comments);
    }

    protected static GlossaryConfigurationException.ErrorCode failure(ThrowingRunnable call) {
        // Fails the test when the call throws nothing or throws another type of exception.
        return assertThrows(GlossaryConfigurationException.class, call).getErrorCode();
    }

    /** The mail whose subject holds the text, once the module's mail thread has handed it on. */
    protected static Notification awaitMail(String subjectPart) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), scanning every recorded mail on
        // each round. The first subject that matches wins, so a matching mail left by an earlier
        // test can be returned.
        for (int i = 0; i < 100; i++) {
            for (Notification notification : mailer.sent) {
                if (notification.getSubject().contains(subjectPart)) {
                    return notification;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the null return after it is never reached.
        fail("No mail with subject " + subjectPart);
        return null;
    }
}
