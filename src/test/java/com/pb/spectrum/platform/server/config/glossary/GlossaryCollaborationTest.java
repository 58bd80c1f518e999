/*
 * Drives the collaboration services as different signed-in users and checks what each one sees.
 * Comments added to a conversation feed the tagged users' notification lists. Workflow actions on
 * entities produce mail that the tests pick out by subject fragment, and the dashboard lists each
 * user's tasks. The steward and approver act as editor and approver, while reader lacks both
 * rights.
 */
package com.pb.spectrum.platform.server.config.glossary;

import static com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException.ErrorCode.*;
import static org.junit.Assert.*;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.platform.server.config.api.notification.Notification;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

/**
 * The collaboration jobs: users to tag, conversations, dashboard notifications, e-mail on workflow
 * actions and the user's tasks.
 */
public class GlossaryCollaborationTest extends GlossaryTestSupport {

    /**
     * Builds an unsaved comment with only text, entity key and tagged users; id and author are
     * left for the add call to fill in.
     */
    private static GlossaryConversationComment comment(String text, String entityKey, String... taggedUsers) {
        GlossaryConversationComment comment = new GlossaryConversationComment();
        comment.setComment(text);
        comment.setCommentOnEntityKey(entityKey);
        comment.setTaggedUserNames(List.of(taggedUsers));
        return comment;
    }

    /**
     * Reduces entities to names so that assertions check membership without depending on the other
     * fields.
     */
    private static List<String> names(List<EntityDefinition> entities) {
        return entities.stream().map(EntityDefinition::getName).collect(Collectors.toList());
    }

    @Test
    public void usersToTagHoldAnEditOrApprovePermissionAndNeverIncludeSystem() {
        // Exact set match: only steward and approver qualify, and reader is refused with
        // AccessDeniedException rather than given an empty set.
        signIn("steward");
        assertEquals(Set.of("steward", "approver"), collaboration.getGlossaryCollaborationUsersList(ENTITY_TYPE));
        signIn("reader");
        assertThrows(AccessDeniedException.class, () -> collaboration.getGlossaryCollaborationUsersList(ENTITY_TYPE));
    }

    @Test
    public void conversationGrowsWithNumberedCommentsThatOnlyTheirAuthorDeletes() throws Exception {
        signIn("steward");
        // No conversation exists before the first comment, so the read returns null rather than an
        // empty conversation.
        assertNull(collaboration.getGlossaryConversation(ENTITY_TYPE, "Dispatch"));
        assertEquals("comment1", collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Dispatch",
                comment("First", "DISPATCH_Draft")).getCommentId());
        signIn("approver");
        collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Dispatch", comment("Second", "DISPATCH_Draft"));

        // Read as approver: the conversation reports the reader as logged-in user, and the second
        // entry has id comment2, author approver taken from the session, and its text.
        GlossaryConversation conversation = collaboration.getGlossaryConversation(ENTITY_TYPE, "Dispatch");
        assertEquals("approver", conversation.getLoggedinUserName());
        GlossaryConversationComment second = conversation.getGlossaryConversationComments().get(1);
        assertEquals("comment2", second.getCommentId());
        assertEquals("approver", second.getCommentBy());
        assertEquals("Second", second.getComment());
        // Only the author may delete a comment: approver removing steward's comment1 fails with
        // FORBIDDEN.
        assertEquals(FORBIDDEN, failure(() -> collaboration.deleteGlossaryConversationComment(ENTITY_TYPE, "Dispatch",
                "comment1")));

        collaboration.deleteGlossaryConversationComment(ENTITY_TYPE, "Dispatch", "comment2");
        // Deleting comment2 leaves comment1 as the only entry.
        assertEquals(List.of("comment1"), collaboration.getGlossaryConversation(ENTITY_TYPE, "Dispatch")
                .getGlossaryConversationComments().stream().map(GlossaryConversationComment::getCommentId)
                .collect(Collectors.toList()));
        // Third is added by approver; after steward deletes comment1, only Third remains, yet the
        // next id is comment3, so ids are not the count plus one.
        collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Dispatch", comment("Third", "DISPATCH_Draft"));
        signIn("steward");
        collaboration.deleteGlossaryConversationComment(ENTITY_TYPE, "Dispatch", "comment1");
        assertEquals("comment3", collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Dispatch",
                comment("Fourth", "DISPATCH_Draft")).getCommentId());
        // Deleting the whole conversation makes the read return null again, as before the first
        // comment.
        collaboration.deleteGlossaryConversation(ENTITY_TYPE, "Dispatch");
        assertNull(collaboration.getGlossaryConversation(ENTITY_TYPE, "Dispatch"));
        // reader cannot add comments at all, and the refusal comes as AccessDeniedException, not
        // as a glossary error code.
        signIn("reader");
        assertThrows(AccessDeniedException.class, () -> collaboration.addGlossaryConversationComment(ENTITY_TYPE,
                "Dispatch", comment("Third", "DISPATCH_Draft")));
    }

    @Test
    public void eachTaggedUserSeesAndClearsTheirOwnNotifications() throws Exception {
        // Clears both tagged users' lists first so that leftovers from other tests cannot change
        // the counts below.
        for (String user : List.of("approver", "reader")) {
            signIn(user);
            notifications.clearAllNotificationsForLoggedInUser();
            assertEquals(List.of(), notifications.getNotificationsForLoggedInUser());
        }
        signIn("steward");
        collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Cargo",
                comment("Look", "CARGO_Draft", "approver", "reader"));
        // The commenter is not notified of their own comment, even though they are the signed-in
        // user.
        assertEquals(List.of(), notifications.getNotificationsForLoggedInUser());

        signIn("approver");
        List<GlossaryNotification> approverNotifications = notifications.getNotificationsForLoggedInUser();
        assertEquals(1, approverNotifications.size());
        GlossaryNotification notification = approverNotifications.get(0);
        assertEquals("steward", notification.getSentBy());
        // The notified item is the comment id; the entity is identified separately by its name,
        // Cargo.
        assertEquals("comment1", notification.getNotifiedItemId());
        assertEquals("Cargo", notification.getNotificationOnEntityName());
        assertEquals(GlossaryConstants.NotificationType.UserTagged, notification.getNotificationType());
        // Deleting by notification key removes only approver's entry; reader's copy survives, as
        // the next block checks.
        notifications.deleteNotification(notification.getNotificationKey());
        assertEquals(List.of(), notifications.getNotificationsForLoggedInUser());

        signIn("reader");
        assertEquals(1, notifications.getNotificationsForLoggedInUser().size());
        // Clearing by entity key uses the comment's CARGO_Draft, the key the comment was made on.
        notifications.deleteNotificationsByEntityKey("CARGO_Draft");
        assertEquals(List.of(), notifications.getNotificationsForLoggedInUser());
    }

    @Test
    public void finalApprovalMailsEditorsAndApproversWithTheEntityLink() throws Exception {
        // Taking the entity through approval must send one mail addressed to both the editor and
        // the approver.
        published(entity("Tariff", List.of()));

        // The subject fragment picks out this entity's mail, and the full subject is then checked
        // exactly.
        Notification mail = awaitMail("[Tariff] is PUBLISHED");
        assertEquals("Business Glossary Entity [Tariff] is PUBLISHED", mail.getSubject());
        // Compared as sets so that destination order does not matter; reader, who neither edits
        // nor approves, is not addressed.
        assertEquals(Set.of("steward@localhost", "approver@localhost"), Set.copyOf(mail.getDestinations()));
        // The body links to the entity page by its published key and name, and quotes the comment
        // given when it was sent for approval.
        assertTrue(mail.getMessage().contains(
                "http://localhost:8080/discovery/#/viewDetailsGlossaryEntity/TARIFF/Tariff"));
        assertTrue(mail.getMessage().contains("comments on Tariff"));
    }

    @Test
    public void mailSubjectsAndBodiesFollowTheAction() throws Exception {
        signIn("steward");
        EntityDefinition draft = glossary.createGlossaryEntity(entity("Rebate", List.of()));
        // The comment passed when sending for approval shows up in the PENDINGAPPROVAL mail body.
        pending(draft, "Please check");
        assertTrue(awaitMail("[Rebate] is PENDINGAPPROVAL").getMessage().contains("Please check"));
        // Recall at level 0 takes the entity back from approval and mails a RECALLED subject.
        glossary.publishGlossaryEntity("REBATE_Draft", "Rebate", WorkflowEntityAction.Recall, 0, null);
        assertEquals("Business Glossary Entity [Rebate] has been RECALLED", awaitMail("[Rebate] has been").getSubject());
        pending(draft, null);
        signIn("approver");
        // ProposeChange at level 1 names that level in the subject and puts the proposal text
        // after a "Changes Proposed:" line.
        glossary.publishGlossaryEntity("REBATE_Draft", "Rebate", WorkflowEntityAction.ProposeChange, 1, "Fix it");
        assertTrue(awaitMail("[Rebate] has CHANGES PROPOSED by Approver Level-1").getMessage()
                .contains("Changes Proposed:\nFix it"));

        published(entity("Penalty", List.of()));
        // A delete of the published copy only requests deletion; the DELETED mail follows
        // approver's ApproveDelete at level 1.
        glossary.strictDeleteGlossaryEntity("PENALTY", "Penalty");
        signIn("approver");
        glossary.deleteGlossaryEntityInWorkflow("PENALTY", "Penalty", WorkflowEntityAction.ApproveDelete, 1);
        Notification deleted = awaitMail("[Penalty] has been DELETED");
        assertTrue(deleted.getMessage().contains("is now Deleted"));
        // The deleted entity has no page left, so its mail carries no link.
        assertFalse(deleted.getMessage().contains("http://"));
    }

    @Test
    public void myTasksListEntitiesAwaitingTheUsersApprovalThenDrafts() throws Exception {
        signIn("steward");
        glossary.createGlossaryEntity(entity("Levy", List.of()));
        // Levy stays a draft while Duty is sent for approval, so the two end up in different
        // users' task lists.
        pending(glossary.createGlossaryEntity(entity("Duty", List.of())), null);

        // steward's tasks hold its own drafts but not entities waiting on someone else's approval.
        List<String> stewardTasks = names(dashboard.getMyTasks());
        assertTrue(stewardTasks.contains("Levy"));
        assertFalse(stewardTasks.contains("Duty"));
        signIn("approver");
        // approver's tasks hold what awaits its approval, not other users' drafts.
        List<String> approverTasks = names(dashboard.getMyTasks());
        assertTrue(approverTasks.contains("Duty"));
        assertFalse(approverTasks.contains("Levy"));
        signIn("reader");
        // reader has neither drafts nor approvals, so the list is empty rather than refused.
        assertEquals(List.of(), dashboard.getMyTasks());
    }
}
