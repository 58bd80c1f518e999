/*
 * Tests of the template manager, the business rule store and the mapping of exceptions to HTTP
 * status codes, on the shared context from GlossaryTestSupport. The template test moves the
 * Address entity through draft, pending and approved states between the steward and approver
 * users. Its steps therefore depend on running in the order written.
 */
package com.pb.spectrum.platform.server.config.glossary;

import static com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException.ErrorCode.*;
import static org.junit.Assert.*;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.rulesrepository.entities.BusinessRuleEntity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

/**
 * The template, business rule and HTTP status jobs.
 */
public class GlossaryTemplateAndRuleTest extends GlossaryTestSupport {

    @Test
    public void templatesAreListedByTag() throws Exception {
        // Party is expected to yield Customer and Supplier. The names are sorted because the test
        // does not rely on the listing's order.
        assertTrue(templates.listTemplateTags().containsAll(List.of("Party", "Sales", "Location")));
        assertEquals(List.of("Customer", "Supplier"), templates.listTemplateEntitiesForTag("Party").stream()
                .map(EntityDefinition::getName).sorted().collect(Collectors.toList()));
    }

    @Test
    public void templatesCreateEntitiesKeepOrOverwriteExistingOnesAndReportThoseInApproval() throws Exception {
        signIn("steward");
        // With overwrite false and no Address yet, the Location template creates the Address
        // draft.
        templates.createEntitiesFromTemplates(List.of("Location"), false);
        EntityDefinition address = glossary.getGlossaryEntity("ADDRESS_Draft", "Address");
        assertEquals("STRING", address.getSchemaDefinition().getAttributes().get(0).getAttributeType().getKey());
        // Publishing, then approving as approver, leaves Address published with no draft
        // remaining.
        pending(address, null);
        signIn("approver");
        glossary.publishGlossaryEntity("ADDRESS_Draft", "Address", WorkflowEntityAction.Approve, 1, null);
        signIn("steward");

        // With overwrite false the published Address is kept, so no new draft appears.
        templates.createEntitiesFromTemplates(List.of("Location"), false);
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossaryEntity("ADDRESS_Draft", "Address")));
        // With overwrite true a new draft of the published entity is made, expected as version
        // 2.0.
        templates.createEntitiesFromTemplates(List.of("Location"), true);
        EntityDefinition revision = glossary.getGlossaryEntity("ADDRESS_Draft", "Address");
        assertEquals("2.0", revision.getWorkflowEntity().getVersion());

        // Once that revision waits for approval, even overwrite true is refused with IN_PROGRESS.
        // The message names the template and the entities held up.
        pending(revision, null);
        GlossaryConfigurationException inProgress = assertThrows(GlossaryConfigurationException.class,
                () -> templates.createEntitiesFromTemplates(List.of("Location"), true));
        assertEquals(IN_PROGRESS, inProgress.getErrorCode());
        assertTrue(inProgress.getMessage().contains("Location entities: [Address]"));
        signIn("reader");
        // A reader is expected to be stopped by Spring's AccessDeniedException, not by a glossary
        // error code.
        assertThrows(AccessDeniedException.class, () -> templates.createEntitiesFromTemplates(List.of("Party"), false));
    }

    @Test
    public void businessRulesAreKeptByName() {
        BusinessRuleEntity rule = new BusinessRuleEntity();
        rule.setName("PositiveAmount");
        rule.setDefinition("amount > 0");
        businessRules.save(rule);
        // Changing the caller's object after save is expected to leave the stored definition as it
        // was until update is called.
        rule.setDefinition("amount >= 0");
        assertEquals("amount > 0", businessRules.findByName("PositiveAmount").getDefinition());
        businessRules.update(rule);

        assertEquals("amount >= 0", businessRules.findByName("PositiveAmount").getDefinition());
        // findAll is expected to hold only this rule, so no test sharing the context may leave
        // other business rules behind.
        assertEquals(List.of("PositiveAmount"), businessRules.findAll().stream().map(BusinessRuleEntity::getName)
                .collect(Collectors.toList()));
        businessRules.delete("PositiveAmount");
        assertNull(businessRules.findByName("PositiveAmount"));
    }

    @Test
    public void failuresMapToHttpStatuses() {
        // Expected mapping: NOT_FOUND to 404, IN_USE to 412, AccessDeniedException to 401, and
        // anything else, such as IllegalStateException, to 500.
        assertEquals(404, GlossaryUtils.getHttpStatusCode(new GlossaryConfigurationException(NOT_FOUND, "gone")));
        assertEquals(412, GlossaryUtils.getHttpStatusCode(new GlossaryConfigurationException(IN_USE)));
        assertEquals(401, GlossaryUtils.getHttpStatusCode(new AccessDeniedException("no")));
        assertEquals(500, GlossaryUtils.getHttpStatusCode(new IllegalStateException()));
    }
}
