/*
 * Carries one attribute of a glossary entity's schema as a persisted node: free-text name,
 * description and business rule, plus a link to the type definition that says what kind of value
 * it holds. Entities reach their attributes through their schema definition.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;

@NodeEntity(name = "GlossaryAttributeDefinition")
public class AttributeDefinition {

    @Property
    private String name;

    @Property
    private String description;

    @Property
    private String businessrule;

    /**
     * Held as a relationship to a separate type node; in the tests an attribute of type "String"
     * resolves to key STRING, and an import asking for "double" resolves to name Double.
     */
    @Relationship
    private AttributeTypeDefinition attributeType;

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

    public AttributeTypeDefinition getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(AttributeTypeDefinition attributeType) {
        this.attributeType = attributeType;
    }
}
