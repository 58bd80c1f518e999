/*
 * Exercises the glossary entity service as steward, approver, reader, guest and system. An entity
 * starts as a draft keyed NAME_Draft at version 1.0, moves to PendingApproval through the pending
 * helper, and on approval is stored under the upper-case key while the draft key disappears.
 * Revising a published entity puts a next-version draft beside it. Rule breaks are checked through
 * the error code that failure yields, and missing permissions through AccessDeniedException. Each
 * test works on its own entity names.
 */
package com.pb.spectrum.platform.server.config.glossary;

import static com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException.ErrorCode.*;
import static org.junit.Assert.*;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

/**
 * The entity jobs: create, import, read, revise, approve, delete, list, next actions, history and
 * edit locks.
 */
public class GlossaryEntityTest extends GlossaryTestSupport {

    /**
     * Reduces entities to names for membership checks.
     */
    private static List<String> names(List<EntityDefinition> entities) {
        return entities.stream().map(EntityDefinition::getName).collect(Collectors.toList());
    }

    /**
     * Reads the tag list afresh on each call, so assertions see tags removed by earlier steps.
     */
    private static List<String> tagKeys() {
        return glossary.listGlossaryTags().stream().map(TagDefinition::getKey).collect(Collectors.toList());
    }

    @Test
    public void createStoresADraftWithItsTagsAndAce() throws Exception {
        signIn("steward");
        // The third argument gives one attribute of type String, which is stored with the type key
        // STRING.
        EntityDefinition created = glossary.createGlossaryEntity(entity("Invoice", List.of("Billing"), "String"));

        EntityDefinition stored = glossary.getGlossaryEntity("INVOICE_Draft", "Invoice");
        // The returned entity already carries the draft key, the upper-cased name plus _Draft.
        assertEquals("INVOICE_Draft", created.getEntityKey());
        assertEquals("1.0", stored.getWorkflowEntity().getVersion());
        assertEquals("Draft", stored.getWorkflowEntity().getStatus());
        assertEquals("STRING", stored.getSchemaDefinition().getAttributes().get(0).getAttributeType().getKey());
        assertTrue(tagKeys().contains("BILLING"));
        // Creation also registers an access entry for the entity name in the security table, which
        // strict delete removes again.
        assertTrue(securityTable.hasAce(ENTITY_TYPE, "Invoice"));
    }

    @Test
    public void createRefusesBadNamesDuplicatesDraftsAndUsersWithoutCreate() throws Exception {
        // Ledger is published and Voucher left as a draft, which sets up the duplicate and
        // in-progress cases below.
        published(entity("Ledger", List.of(), "String"));
        glossary.createGlossaryEntity(entity("Voucher", List.of(), "String"));

        // A leading digit and an inner space are each refused with BAD_REQUEST.
        assertEquals(BAD_REQUEST, failure(() -> glossary.createGlossaryEntity(entity("9Lives", List.of()))));
        assertEquals(BAD_REQUEST, failure(() -> glossary.createGlossaryEntity(entity("Two words", List.of()))));
        // The duplicate check ignores case: "ledger" clashes with the published Ledger.
        assertEquals(DUPLICATE, failure(() -> glossary.createGlossaryEntity(entity("ledger", List.of()))));
        // Creating a name that already has a draft gives IN_PROGRESS, not DUPLICATE.
        assertEquals(IN_PROGRESS, failure(() -> glossary.createGlossaryEntity(entity("Voucher", List.of()))));
        signIn("reader");
        // reader lacks the create right, so the security layer refuses the call instead of
        // returning a glossary error code.
        assertThrows(AccessDeniedException.class, () -> glossary.createGlossaryEntity(entity("Receipt", List.of())));
    }

    @Test
    public void importMatchesDataTypesIgnoringCaseAndCarriesTagsAndRules() throws Exception {
        signIn("steward");
        // Import stores a draft just as create does, readable afterwards under SHIPMENT_Draft.
        glossary.importGlossaryEntity(imported("Shipment", "double"));

        EntityDefinition stored = glossary.getGlossaryEntity("SHIPMENT_Draft", "Shipment");
        AttributeDefinition attribute = stored.getSchemaDefinition().getAttributes().get(0);
        // Lower-case "double" matched the type named Double.
        assertEquals("Double", attribute.getAttributeType().getName());
        assertEquals("Weight rule", attribute.getBusinessrule());
        assertEquals("Ship it", stored.getBusinessrule());
        // Import tag Logistics becomes key LOGISTICS on the entity itself.
        assertEquals("LOGISTICS", stored.getTags().get(0).getKey());
        signIn("reader");
        assertThrows(AccessDeniedException.class, () -> glossary.importGlossaryEntity(imported("Crate", "String")));
    }

    @Test
    public void importRefusesAnUnknownDataTypeNamingTheProperty() {
        signIn("steward");
        GlossaryConfigurationException e = assertThrows(GlossaryConfigurationException.class,
                () -> glossary.importGlossaryEntity(imported("Parcel", "Money")));
        // The unknown type Money gives CONFLICT, and the message names the property Weight.
        assertEquals(CONFLICT, e.getErrorCode());
        assertTrue(e.getMessage().contains("Weight"));
    }

    /**
     * Builds an import request with one property Weight, one tag Logistics and entity rules "Ship
     * it"; only the name and the property's data type vary.
     */
    private static GlossaryEntityImport imported(String name, String dataType) {
        GlossaryEntityImport request = new GlossaryEntityImport();
        request.setName(name);
        request.setBusinessrules("Ship it");
        GlossaryImportTag tag = new GlossaryImportTag();
        tag.setName("Logistics");
        request.setTags(List.of(tag));
        GlossaryEntityImportProperty property = new GlossaryEntityImportProperty();
        property.setName("Weight");
        property.setBusinessrules("Weight rule");
        property.setDataType(dataType);
        request.setProperty(property);
        return request;
    }

    @Test
    public void readFillsNextActionsAndRefusesWrongKeysNamesAndUsersWithoutRead() throws Exception {
        signIn("steward");
        glossary.createGlossaryEntity(entity("Quote", List.of()));

        EntityDefinition read = glossary.getGlossaryEntity("QUOTE_Draft", "Quote");
        // Reading the draft as its editor offers exactly Save, Publish and Delete.
        assertEquals(Set.of("Save", "Publish", "Delete"), read.getWorkflowEntity().getNextActions());
        // A draft is found only under its _Draft key, and the name must match the key as well.
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("QUOTE", "Quote")));
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("QUOTE_Draft", "Offer")));
        signIn("guest");
        // guest lacks the read right and is refused by the security layer.
        assertThrows(AccessDeniedException.class, () -> glossary.getGlossaryEntity("QUOTE_Draft", "Quote"));
    }

    @Test
    public void reviseReplacesADraftInPlaceAndDropsUnusedTags() throws Exception {
        signIn("steward");
        EntityDefinition draft = glossary.createGlossaryEntity(entity("Order", List.of("Purchasing"), "String"));
        EntityDefinition revised = entity("Order", List.of("Procurement"), "String");
        // The revised copy takes the draft's key and workflow state, so the update replaces that
        // draft instead of creating another.
        revised.setEntityKey(draft.getEntityKey());
        revised.setWorkflowEntity(draft.getWorkflowEntity());
        revised.setDescription("Revised");
        glossary.updateGlossaryEntity(revised);

        EntityDefinition stored = glossary.getGlossaryEntity("ORDER_Draft", "Order");
        assertEquals("Revised", stored.getDescription());
        // Revising a draft keeps version 1.0.
        assertEquals("1.0", stored.getWorkflowEntity().getVersion());
        // Purchasing, used only by Order, is dropped once the revise removes it, and Procurement
        // appears in its place.
        assertFalse(tagKeys().contains("PURCHASING"));
        assertTrue(tagKeys().contains("PROCUREMENT"));
    }

    @Test
    public void reviseOfAPublishedEntityMakesTheNextVersionBesideItAndRefusesLockedOrUnknownOnes() throws Exception {
        EntityDefinition published = published(entity("Contract", List.of(), "String"));
        published.setDescription("Second version");
        // Updating the published copy creates a draft at 2.0, while the published copy stays
        // Published.
        glossary.updateGlossaryEntity(published);

        assertEquals("2.0", glossary.getGlossaryEntity("CONTRACT_Draft", "Contract").getWorkflowEntity().getVersion());
        assertEquals("Published", glossary.getGlossaryEntity("CONTRACT", "Contract").getWorkflowEntity().getStatus());

        EntityDefinition draft = glossary.getGlossaryEntity("CONTRACT_Draft", "Contract");
        signIn("system");
        // system takes the edit lock on the new draft, so steward's update of it is a CONFLICT.
        glossary.updateGlossaryEntityLock("CONTRACT_Draft", "Contract", true);
        signIn("steward");
        assertEquals(CONFLICT, failure(() -> glossary.updateGlossaryEntity(draft)));
        // A key that matches no stored entity gives NOT_FOUND.
        draft.setEntityKey("NOTHING_Draft");
        assertEquals(NOT_FOUND, failure(() -> glossary.updateGlossaryEntity(draft)));
    }

    @Test
    public void approvalPublishesUnderThePublishedKeyKeepingComments() throws Exception {
        signIn("steward");
        EntityDefinition draft = glossary.createGlossaryEntity(entity("Payment", List.of(), "String"));
        // Sending for approval sets status PendingApproval with level 1 as the current level.
        EntityDefinition pending = pending(draft, "Ready");
        assertEquals("PendingApproval", pending.getWorkflowEntity().getStatus());
        assertEquals(1, pending.getWorkflowEntity().getCurrentApprovalLevel().getLevelNumber());

        signIn("approver");
        // Approving level 1 is enough to publish this entity.
        glossary.publishGlossaryEntity("PAYMENT_Draft", "Payment", WorkflowEntityAction.Approve, 1, null);

        EntityDefinition stored = glossary.getGlossaryEntity("PAYMENT", "Payment");
        assertEquals("Published", stored.getWorkflowEntity().getStatus());
        // The comment given when sending for approval carries over to the published copy.
        assertEquals("Ready", stored.getWorkflowEntity().getPublishComments());
        // Publishing removes the draft key.
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("PAYMENT_Draft", "Payment")));
        // Approving the gone draft again gives CONFLICT rather than NOT_FOUND.
        assertEquals(CONFLICT, failure(() -> glossary.publishGlossaryEntity("PAYMENT_Draft", "Payment",
                WorkflowEntityAction.Approve, 1, null)));
    }

    @Test
    public void approvalFollowsTheWorkflowsApproverRules() throws Exception {
        signIn("steward");
        EntityDefinition draft = glossary.createGlossaryEntity(entity("Refund", List.of()));
        pending(draft, null);
        // steward sent the entity for approval but is not its approver, so approving gives
        // FORBIDDEN.
        assertEquals(FORBIDDEN, failure(() -> glossary.publishGlossaryEntity("REFUND_Draft", "Refund",
                WorkflowEntityAction.Approve, 1, null)));
        // Recall uses level 0 and returns the entity to Draft, after which approving is a
        // CONFLICT.
        EntityDefinition recalled = glossary.publishGlossaryEntity("REFUND_Draft", "Refund",
                WorkflowEntityAction.Recall, 0, null);
        assertEquals("Draft", recalled.getWorkflowEntity().getStatus());
        assertEquals(CONFLICT, failure(() -> glossary.publishGlossaryEntity("REFUND_Draft", "Refund",
                WorkflowEntityAction.Approve, 1, null)));

        pending(recalled, null);
        signIn("approver");
        // approver may act only at its own level, so level 2 gives FORBIDDEN.
        assertEquals(FORBIDDEN, failure(() -> glossary.publishGlossaryEntity("REFUND_Draft", "Refund",
                WorkflowEntityAction.Approve, 2, null)));
        // ProposeChange sends the entity back to Draft and clears the current approval level.
        EntityDefinition proposed = glossary.publishGlossaryEntity("REFUND_Draft", "Refund",
                WorkflowEntityAction.ProposeChange, 1, "Add a reason");
        assertEquals("Draft", proposed.getWorkflowEntity().getStatus());
        assertNull(proposed.getWorkflowEntity().getCurrentApprovalLevel());
    }

    @Test
    public void historyListsThePublishedVersionThenArchivedOnes() throws Exception {
        EntityDefinition first = published(entity("Account", List.of()));
        first.setDescription("v2");
        // Revising the published 1.0 yields the 2.0 draft, which is then sent for approval and
        // approved.
        EntityDefinition second = glossary.updateGlossaryEntity(first);
        pending(second, "Second");
        signIn("approver");
        glossary.publishGlossaryEntity("ACCOUNT_Draft", "Account", WorkflowEntityAction.Approve, 1, null);

        // The published version comes first: 2.0 with order number 20 and its approval comment,
        // then the archived 1.0 with order 10 and the comment it was first published with.
        List<GlossaryEntityDefinitionHistory> history = glossary.getGlossaryEntityHistory("Account");
        assertEquals(2, history.size());
        assertEquals("2.0", history.get(0).getEntityHistoryKey().getVersion());
        assertEquals(20, history.get(0).getOrderNumber());
        assertEquals("Second", history.get(0).getChangeDescription());
        assertEquals("1.0", history.get(1).getEntityHistoryKey().getVersion());
        assertEquals(10, history.get(1).getOrderNumber());
        assertEquals("comments on Account", history.get(1).getChangeDescription());
        // Archived entries keep the whole entity as JSON, here still holding the 1.0 description.
        assertTrue(history.get(1).getEntityJSON().contains("\"description\":\"About Account\""));
    }

    @Test
    public void strictDeleteOfADraftCleansUp() throws Exception {
        signIn("steward");
        glossary.createGlossaryEntity(entity("Coupon", List.of("Promotion")));
        // Strict delete of a draft removes it at once, with no approval step.
        glossary.strictDeleteGlossaryEntity("COUPON_Draft", "Coupon");

        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("COUPON_Draft", "Coupon")));
        // Its only tag, Promotion, and its access entry go with it.
        assertFalse(tagKeys().contains("PROMOTION"));
        assertFalse(securityTable.hasAce(ENTITY_TYPE, "Coupon"));
    }

    @Test
    public void deleteOfAPublishedEntityWaitsForApprovalAndCanBeRejected() throws Exception {
        EntityDefinition published = published(entity("Budget", List.of("Finance")));
        // The update first creates BUDGET_Draft; strict delete of the published key removes that
        // draft and marks the published copy PendingApprovalForDelete.
        glossary.updateGlossaryEntity(published);
        glossary.strictDeleteGlossaryEntity("BUDGET", "Budget");
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("BUDGET_Draft", "Budget")));
        assertEquals("PendingApprovalForDelete",
                glossary.getGlossaryEntity("BUDGET", "Budget").getWorkflowEntity().getStatus());

        signIn("approver");
        // RejectDelete at level 1 restores the status to Published.
        glossary.deleteGlossaryEntityInWorkflow("BUDGET", "Budget", WorkflowEntityAction.RejectDelete, 1);
        assertEquals("Published", glossary.getGlossaryEntity("BUDGET", "Budget").getWorkflowEntity().getStatus());

        signIn("steward");
        // A comment tagging approver gives the entity a conversation and approver a notification,
        // both of which the approved delete must remove.
        GlossaryConversationComment comment = new GlossaryConversationComment();
        comment.setCommentOnEntityKey("BUDGET");
        comment.setTaggedUserNames(List.of("approver"));
        collaboration.addGlossaryConversationComment(ENTITY_TYPE, "Budget", comment);
        glossary.strictDeleteGlossaryEntity("BUDGET", "Budget");
        signIn("approver");
        glossary.deleteGlossaryEntityInWorkflow("BUDGET", "Budget", WorkflowEntityAction.ApproveDelete, 1);

        // ApproveDelete removes the entity together with its tag, notifications, conversation and
        // access entry.
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("BUDGET", "Budget")));
        assertFalse(tagKeys().contains("FINANCE"));
        assertTrue(notifications.getNotificationsForLoggedInUser().stream()
                .noneMatch(notification -> "Budget".equals(notification.getNotificationOnEntityName())));
        assertNull(collaboration.getGlossaryConversation(ENTITY_TYPE, "Budget"));
        assertFalse(securityTable.hasAce(ENTITY_TYPE, "Budget"));
    }

    @Test
    public void listingShowsDraftsToEditorsAndPublishedEntitiesToReaders() throws Exception {
        published(entity("Catalog", List.of()));
        glossary.createGlossaryEntity(entity("Brochure", List.of()));

        // steward sees both the published entity and the draft in the full and plain listings,
        // while the published-only list leaves out the draft.
        assertTrue(names(glossary.getAllGlossaryEntities()).containsAll(List.of("Catalog", "Brochure")));
        assertTrue(names(glossary.listGlossaryEntities()).containsAll(List.of("Catalog", "Brochure")));
        assertTrue(names(glossary.listPublishedGlossaryEntities()).contains("Catalog"));
        assertFalse(names(glossary.listPublishedGlossaryEntities()).contains("Brochure"));
        // reader is shown published entities only.
        signIn("reader");
        assertTrue(names(glossary.listGlossaryEntities()).contains("Catalog"));
        assertFalse(names(glossary.listGlossaryEntities()).contains("Brochure"));
        // guest gets an empty list rather than an error.
        signIn("guest");
        assertEquals(List.of(), glossary.listGlossaryEntities());
    }

    @Test
    public void listingPublishesAnEntityWhoseApprovalDelayHasPassed() throws Exception {
        signIn("steward");
        pending(glossary.createGlossaryEntity(entity("Memo", List.of())), null);
        // Setting the first level's auto-approval delay to zero makes the pending Memo overdue;
        // the finally block resets the delay to null so that other tests keep the unchanged level.
        ApprovalLevel level = approvalFlows.getApprovalFlow(ENTITY_TYPE).getApprovalLevels().get(0);
        level.setAutoApprovalDelaySeconds(0);
        try {
            // The full listing itself publishes the overdue entity; its result is not checked.
            glossary.getAllGlossaryEntities();
        } finally {
            level.setAutoApprovalDelaySeconds(null);
        }
        assertEquals("Published", glossary.getGlossaryEntity("MEMO", "Memo").getWorkflowEntity().getStatus());
    }

    @Test
    public void nextActionsForADraftComeFromTheWorkflow() throws Exception {
        signIn("steward");
        // The next actions for a draft match those filled in when a draft is read.
        assertEquals(Set.of("Save", "Publish", "Delete"), glossary.getNextActionsForDraft());
    }

    @Test
    public void onlyTheHolderReleasesAnEditLock() throws Exception {
        signIn("steward");
        glossary.createGlossaryEntity(entity("Receipt", List.of()));
        // Locking records the caller's user name and returns the entity.
        assertEquals("steward", glossary.updateGlossaryEntityLock("RECEIPT_Draft", "Receipt", true).getLockedBy());
        // A lock held by the caller does not count as another steward's lock.
        assertFalse(glossary.isGlossaryEntityLockedByOtherSteward("RECEIPT_Draft", "Receipt"));

        signIn("system");
        // system sees steward's lock as foreign; its release attempt leaves the lock in place
        // without failing.
        assertTrue(glossary.isGlossaryEntityLockedByOtherSteward("RECEIPT_Draft", "Receipt"));
        glossary.releaseGlossaryEntityLock("RECEIPT_Draft", "Receipt");
        assertEquals("steward", glossary.getGlossaryEntity("RECEIPT_Draft", "Receipt").getLockedBy());

        signIn("steward");
        // The holder's own release clears lockedBy back to null.
        glossary.releaseGlossaryEntityLock("RECEIPT_Draft", "Receipt");
        assertNull(glossary.getGlossaryEntity("RECEIPT_Draft", "Receipt").getLockedBy());
    }
}
