/*
 * Base class for glossary schemas, holding a generated key and a schemaType discriminator. When
 * reading JSON, Jackson uses schemaType to choose ComplexSchemaDefinition or
 * SimpleSchemaDefinition; each subclass constructor sets that value. For XML, this class is
 * transient and JAXB is pointed at both subclasses.
 */
package com.pb.spectrum.platform.server.config.glossary;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * EXISTING_PROPERTY makes the schemaType field itself the type marker instead of adding a separate
 * property. visible=true also binds the value to the field on read.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include= JsonTypeInfo.As.EXISTING_PROPERTY ,
        visible = true,
        property = "schemaType")
@JsonSubTypes({
        // The names come from each subclass's SCHEMA_TYPE constant. A new subclass needs its own
        // entry here and a constructor that sets schemaType to that name.
        @JsonSubTypes.Type(value = ComplexSchemaDefinition.class, name = ComplexSchemaDefinition.SCHEMA_TYPE),
        @JsonSubTypes.Type(value = SimpleSchemaDefinition.class, name = SimpleSchemaDefinition.SCHEMA_TYPE)
})
@XmlTransient
@XmlSeeAlso({ComplexSchemaDefinition.class, SimpleSchemaDefinition.class})
@NodeEntity(name = "GlossarySchemaDefinition")
public class SchemaDefinition {

    // Left out of JSON in both directions; its value comes from the persistence layer's
    // autoGenerate.
    @JsonIgnore
    @Id(autoGenerate = true)
    protected String key;

    @Property
    protected String schemaType;

    public String getKey() {
        return key;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    public String getSchemaType() {
        return schemaType;
    }

    // A value other than the subclass's SCHEMA_TYPE would make JSON output name a different type
    // than the object's class.
    public void setSchemaType( String schemaType ) {
        this.schemaType = schemaType;
    }
}
