/*
 * Schema variant that holds an embedded list of attribute definitions. Its constructor stamps
 * schemaType with "ComplexSchema", which is the name SchemaDefinition's Jackson subtype mapping
 * uses to rebuild this class from JSON.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@NodeEntity(name = "GlossaryGlossarySchemaDefinition")
@XmlType(name = "ComplexSchemaDefinition")
@XmlRootElement
public class ComplexSchemaDefinition extends SchemaDefinition implements Serializable {

    /**
     * Every instance made by the no-arg constructor, including those made by JSON or XML binding,
     * carries the matching discriminator.
     */
    public ComplexSchemaDefinition() {
        this.schemaType = SCHEMA_TYPE;
    }

    public static final String SCHEMA_TYPE = "ComplexSchema";

    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<AttributeDefinition> attributes;

    public List<AttributeDefinition> getAttributes() {
        return attributes;
    }

    public void setAttributes( List<AttributeDefinition> attributes ) {
        this.attributes = attributes;
    }
}
