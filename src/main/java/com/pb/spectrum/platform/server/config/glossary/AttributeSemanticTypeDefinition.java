/*
 * Persisted, XML-mapped definition of a semantic type for glossary attributes. It extends
 * AttributeTypeDefinition with a description, tags, a schema, a modification time, two flags, an
 * identification rule and a business-rule string. Plain getters and setters expose this state, and
 * no method here checks or derives any value. Field-level JAXB access means the private fields
 * themselves are bound to XML, not the accessors.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.glossary.config.rule.SemanticTypeIdentificationRule;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@NodeEntity(name = "GlossaryAttributeSemanticTypeDefinition")
@XmlType(name = "AttributeSemanticTypeDefinition")
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeSemanticTypeDefinition extends AttributeTypeDefinition{

    @Property
    private String description;

    /**
     * Tags are stored as relationships pointing into this node. The list starts empty, so addTag
     * can append without a null check.
     */
    @Relationship(type = "tags", direction = Relationship.Direction.INCOMING)
    private List<TagDefinition> tags = new ArrayList<>();

    /**
     * May hold either a ComplexSchemaDefinition or a SimpleSchemaDefinition; JSON input tells them
     * apart by schemaType. Unlike tags, it is declared with the EMBEDDED lifecycle.
     */
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private SchemaDefinition schemaDefinition;

    @Property
    private Date lastModifiedDateTime;

    /**
     * A newly built definition starts with readonly false and requiresDefaultRule true.
     */
    @Property
    private boolean readonly = false;

    @Property
    private boolean requiresDefaultRule = true;

    @Property
    private SemanticTypeIdentificationRule semanticTypeRule;
    
    @Property
    private String businessrule;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TagDefinition> getTags() {
		return tags;
	}

	/**
	 * Replaces the list reference itself; after setTags(null), a later addTag throws
	 * NullPointerException.
	 */
	public void setTags(List<TagDefinition> tags) {
		this.tags = tags;
	}
	
	/**
	 * Appends without checking for duplicates, so adding the same tag twice stores it twice.
	 */
	public void addTag(TagDefinition tag) {
		this.tags.add(tag);
	}

	public SchemaDefinition getSchemaDefinition() {
        return schemaDefinition;
    }

    public void setSchemaDefinition(SchemaDefinition schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }

	public Date getLastModifiedDateTime() {
		return lastModifiedDateTime;
	}

	public void setLastModifiedDateTime(Date lastModifiedDateTime) {
		this.lastModifiedDateTime = lastModifiedDateTime;
	}

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isRequiresDefaultRule() {
        return requiresDefaultRule;
    }

    public void setRequiresDefaultRule(boolean requiresDefaultRule) {
        this.requiresDefaultRule = requiresDefaultRule;
    }

    public SemanticTypeIdentificationRule getSemanticTypeRule() {
        return semanticTypeRule;
    }

    public void setSemanticTypeRule(SemanticTypeIdentificationRule semanticTypeRule) {
        this.semanticTypeRule = semanticTypeRule;
    }
    
    public void setBusinessrule(String rule )
    {
    	this.businessrule = rule;
    }
    
    public String getBusinessrule()
    {
    	return this.businessrule;
    }
}
