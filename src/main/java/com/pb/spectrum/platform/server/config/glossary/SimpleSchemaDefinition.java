/*
 * Schema variant that points at a single attribute type definition. Its constructor stamps
 * schemaType with "SimpleSchema" so SchemaDefinition's Jackson subtype mapping rebuilds this
 * class.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@NodeEntity(name = "GlossarySimpleSchemaDefinition")
@XmlType(name = "SimpleSchemaDefinition")
@XmlRootElement
public class SimpleSchemaDefinition extends SchemaDefinition implements Serializable {

    public SimpleSchemaDefinition() {
        this.schemaType = SCHEMA_TYPE;
    }

    public static final String SCHEMA_TYPE = "SimpleSchema";

    /**
     * Uses a relationship with default settings, unlike the EMBEDDED list in
     * ComplexSchemaDefinition; null until set.
     */
    @Relationship
    private AttributeTypeDefinition dataType;

    public AttributeTypeDefinition getDataType() {
        return dataType;
    }

    public void setDataType(AttributeTypeDefinition dataType) {
        this.dataType = dataType;
    }
}
