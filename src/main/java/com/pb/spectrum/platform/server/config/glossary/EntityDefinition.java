/*
 * Represents one glossary entity as a persisted node: key, descriptive texts, edit-lock holder,
 * incoming tag links, an embedded attribute schema and the workflow state that carries version,
 * status and next actions. One name can exist as two nodes at once, a draft and a published copy,
 * told apart only by the key.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;

import java.util.ArrayList;
import java.util.List;

@NodeEntity(name = "GlossaryEntityDefinition")
public class EntityDefinition {

    /**
     * Separates a draft from its published copy: in the tests Payment is stored as PAYMENT_Draft
     * until approved and as PAYMENT afterwards, and a read fails with NOT_FOUND if key or name
     * does not match.
     */
    @Id
    private String entityKey;

    @Property
    private String name;

    @Property
    private String description;

    @Property
    private String businessrule;

    @Property
    private String documentlink;

    @Property
    private String image;

    /**
     * User name of the edit-lock holder, or null when unlocked; the tests show it set to the
     * locking user and cleared only when that same user releases it.
     */
    @Property
    private String lockedBy;

    /**
     * Starts as an empty list so a new instance never returns null, but setTags stores whatever it
     * is given, including null, and getTags hands back the same list object.
     */
    @Relationship(type = "tags", direction = Relationship.Direction.INCOMING)
    private List<TagDefinition> tags = new ArrayList<>();

    /**
     * Embedded with the entity rather than shared; the tests reach attributes through
     * getSchemaDefinition().getAttributes().
     */
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private ComplexSchemaDefinition schemaDefinition;

    /**
     * Workflow state kept as a property; the tests read version (1.0 for a new draft, 2.0 for the
     * draft made from a published copy), status and next actions from it.
     */
    @Property
    private WorkflowEntity workflowEntity;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBusinessrule() {
        return businessrule;
    }

    public void setBusinessrule(String businessrule) {
        this.businessrule = businessrule;
    }

    public String getDocumentlink() {
        return documentlink;
    }

    public void setDocumentlink(String documentlink) {
        this.documentlink = documentlink;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public List<TagDefinition> getTags() {
        return tags;
    }

    public void setTags(List<TagDefinition> tags) {
        this.tags = tags;
    }

    public ComplexSchemaDefinition getSchemaDefinition() {
        return schemaDefinition;
    }

    public void setSchemaDefinition(ComplexSchemaDefinition schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }

    public WorkflowEntity getWorkflowEntity() {
        return workflowEntity;
    }

    public void setWorkflowEntity(WorkflowEntity workflowEntity) {
        this.workflowEntity = workflowEntity;
    }
}
