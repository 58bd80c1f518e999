/*
 * Tests of the glossary's tag, attribute type and semantic type operations, run against the shared
 * context that GlossaryTestSupport starts once. Each test first signs in a user and creates its
 * objects through glossary. It then reads them back, or expects a GlossaryConfigurationException
 * whose error code failure returns. simpleType builds the unsaved semantic types, and tagKeys
 * reads back the keys of every tag the glossary lists. The context and its store are shared by all
 * test classes in the JVM, so type and entity names differ from test to test.
 */
package com.pb.spectrum.platform.server.config.glossary;

import static com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException.ErrorCode.*;
import static org.junit.Assert.*;

import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The tag, attribute type and semantic type jobs.
 */
public class GlossarySemanticTypeTest extends GlossaryTestSupport {

    /**
     * Builds an unsaved semantic type whose SimpleSchemaDefinition points at an
     * AttributeTypeDefinition carrying only a name, with one TagDefinition per tag name. Keys are
     * left unset so the tests can check that the manager derives them: "string" is read back with
     * key STRING.
     */
    private static AttributeSemanticTypeDefinition simpleType(String name, String dataTypeName, String... tags) {
        AttributeSemanticTypeDefinition semanticType = new AttributeSemanticTypeDefinition();
        semanticType.setName(name);
        for (String tagName : tags) {
            TagDefinition tag = new TagDefinition();
            tag.setName(tagName);
            semanticType.addTag(tag);
        }
        AttributeTypeDefinition dataType = new AttributeTypeDefinition();
        dataType.setName(dataTypeName);
        SimpleSchemaDefinition schema = new SimpleSchemaDefinition();
        schema.setDataType(dataType);
        semanticType.setSchemaDefinition(schema);
        return semanticType;
    }

    /**
     * Keys of every tag the glossary lists; the tests use it to see a tag appear after creation,
     * or disappear once nothing uses it.
     */
    private static List<String> tagKeys() {
        return glossary.listGlossaryTags().stream().map(TagDefinition::getKey).collect(Collectors.toList());
    }

    @Test
    public void entitiesAreFoundByTheirTags() throws Exception {
        signIn("steward");
        glossary.createGlossaryEntity(entity("Warehouse", List.of("Storage")));

        // The tag was named "Storage" but is expected under the upper-cased key STORAGE. The
        // lookup by "storage" on the next line still finds the entity, so tag lookups are expected
        // to ignore case.
        assertTrue(tagKeys().contains("STORAGE"));
        assertEquals("Warehouse", glossary.listGlossaryEntitiesForTag("storage").get(0).getName());
        // An unknown tag is expected to give an empty list rather than an exception.
        assertEquals(List.of(), glossary.listGlossaryEntitiesForTag("Nowhere"));
        // The same lookup is expected to come back empty for guest, so the result depends on who
        // is signed in.
        signIn("guest");
        assertEquals(List.of(), glossary.listGlossaryEntitiesForTag("storage"));
    }

    @Test
    public void attributeTypesListBaseAndSemanticTypes() throws Exception {
        signIn("steward");
        // Iban is built on the base type String; the listing below is expected to hold the base
        // types and the new semantic type together.
        glossary.createGlossarySemanticType(simpleType("Iban", "String"));

        List<String> names = glossary.listGlossaryAttributeTypes().stream().map(AttributeTypeDefinition::getName)
                .collect(Collectors.toList());
        assertTrue(names.containsAll(List.of("String", "Integer", "Date", "Boolean", "Iban")));
    }

    @Test
    public void createKeysTheTypeItsSchemaAndTagsAndMakesItsAce() throws Exception {
        signIn("steward");
        // The data type name is given in lower case, and the assertions below expect it keyed
        // STRING.
        glossary.createGlossarySemanticType(simpleType("Email", "string", "Contact"));
        AttributeSemanticTypeDefinition complex = new AttributeSemanticTypeDefinition();
        complex.setName("PostalAddress");
        // Borrows the schema that the entity helper builds: attributes StringValue of type String
        // and IntegerValue of type Integer. Index 1, read further down, is therefore the Integer
        // one, expected keyed INTEGER.
        complex.setSchemaDefinition(entity("PostalAddress", List.of(), "String", "Integer").getSchemaDefinition());
        glossary.createGlossarySemanticType(complex);

        // The type was created as "Email" and is looked up as "email", which is expected to find
        // it under key EMAIL.
        AttributeSemanticTypeDefinition email = glossary.getGlossarySemanticType("email");
        assertEquals("EMAIL", email.getKey());
        assertEquals("STRING", ((SimpleSchemaDefinition) email.getSchemaDefinition()).getDataType().getKey());
        assertEquals("CONTACT", email.getTags().get(0).getKey());
        // Create is expected to stamp a last-modified time on the stored type.
        assertNotNull(email.getLastModifiedDateTime());
        assertEquals("INTEGER", ((ComplexSchemaDefinition) glossary.getGlossarySemanticType("PostalAddress")
                .getSchemaDefinition()).getAttributes().get(1).getAttributeType().getKey());
        // An ACE of the semantic type ACL type is expected under the name as given, "Email", not
        // under its key.
        assertTrue(securityTable.hasAce(SEMANTIC_TYPE, "Email"));
    }

    @Test
    public void createRefusesBadNamesAndExistingTypes() throws Exception {
        signIn("steward");
        glossary.createGlossarySemanticType(simpleType("Phone", "String"));

        // Names are compared without case, so "PHONE" is expected to clash with the stored
        // "Phone".
        assertEquals(DUPLICATE, failure(() -> glossary.createGlossarySemanticType(simpleType("PHONE", "String"))));
        // A semantic type may not take a base type's name either: "string" is expected to clash
        // with String.
        assertEquals(DUPLICATE, failure(() -> glossary.createGlossarySemanticType(simpleType("string", "String"))));
        // A name with a hyphen is expected to be refused as BAD_REQUEST rather than stored.
        assertEquals(BAD_REQUEST, failure(() -> glossary.createGlossarySemanticType(simpleType("Phone-2", "String"))));
    }

    @Test
    public void semanticTypesAreReadListedAndLookedUp() throws Exception {
        signIn("steward");
        glossary.createGlossarySemanticType(simpleType("Currency", "String"));

        // The existence check is also expected to ignore case, and to give false instead of
        // throwing for an unknown name.
        assertTrue(glossary.glossarySemanticTypeExists("currency"));
        assertFalse(glossary.glossarySemanticTypeExists("Temperature"));
        assertEquals("Currency", glossary.getGlossarySemanticType("CURRENCY").getName());
        assertTrue(glossary.listGlossarySemanticTypes().stream().anyMatch(type -> type.getName().equals("Currency")));
        // Unlike listGlossaryAttributeTypes, this listing is expected to leave out base types such
        // as String.
        assertTrue(glossary.listGlossarySemanticTypes().stream().noneMatch(type -> type.getName().equals("String")));
        // Where the existence check gives false, a get of the same unknown name is expected to
        // throw with NOT_FOUND.
        assertEquals(NOT_FOUND, failure(() -> glossary.getGlossarySemanticType("Temperature")));
    }

    @Test
    public void reviseReplacesTheTypeAndDropsTagsNoLongerUsed() throws Exception {
        signIn("steward");
        glossary.createGlossarySemanticType(simpleType("Vat", "Double", "Tax"));
        AttributeSemanticTypeDefinition revised = simpleType("Vat", "Double", "Levy");
        revised.setDescription("Value added tax");
        // The update replaces the whole type: the tag Tax is replaced by Levy and the description
        // is added.
        glossary.updateGlossarySemanticType("Vat", revised);

        AttributeSemanticTypeDefinition stored = glossary.getGlossarySemanticType("Vat");
        assertEquals("Value added tax", stored.getDescription());
        assertEquals(List.of("LEVY"), stored.getTags().stream().map(TagDefinition::getKey).collect(Collectors.toList()));
        // Tax is no longer used by anything after the update, so it is expected to vanish from the
        // glossary's tags.
        assertFalse(tagKeys().contains("TAX"));
    }

    @Test
    public void reviseRefusesReadonlyAndUnknownTypes() throws Exception {
        signIn("steward");
        AttributeSemanticTypeDefinition fixed = simpleType("CountryCode", "String");
        // The readonly flag is set before create, so the stored type starts out readonly.
        fixed.setReadonly(true);
        glossary.createGlossarySemanticType(fixed);

        // An update of a readonly type is expected to be refused with IS_READONLY. An unknown name
        // is expected to be refused with NOT_FOUND.
        assertEquals(IS_READONLY, failure(() -> glossary.updateGlossarySemanticType("CountryCode",
                simpleType("CountryCode", "Integer"))));
        assertEquals(NOT_FOUND, failure(() -> glossary.updateGlossarySemanticType("Unheard",
                simpleType("Unheard", "String"))));
    }

    @Test
    public void deleteRefusesTypesInUseOrReadonlyUnlessForced() throws Exception {
        signIn("steward");
        glossary.createGlossarySemanticType(simpleType("Sku", "String", "Stock"));
        // Article has one attribute of type Sku, which puts Sku in use.
        glossary.createGlossaryEntity(entity("Article", List.of(), "Sku"));
        AttributeSemanticTypeDefinition fixed = simpleType("Gtin", "String");
        fixed.setReadonly(true);
        glossary.createGlossarySemanticType(fixed);

        GlossaryConfigurationException inUse = assertThrows(GlossaryConfigurationException.class,
                () -> glossary.deleteGlossarySemanticType("Sku", false));
        assertEquals(IN_USE, inUse.getErrorCode());
        // The IN_USE message is expected to end with the names of the entities that still use the
        // type.
        assertTrue(inUse.getMessage().endsWith("entities: Article"));
        assertEquals(IS_READONLY, failure(() -> glossary.deleteGlossarySemanticType("Gtin", false)));
        // Forcing does not hide an unknown name: NOT_FOUND is still expected.
        assertEquals(NOT_FOUND, failure(() -> glossary.deleteGlossarySemanticType("Unheard", true)));

        // Forcing deletes the readonly Gtin.
        glossary.deleteGlossarySemanticType("Gtin", true);
        // Sku is deleted without force, so Article's draft (key ARTICLE_Draft) has to go first.
        glossary.strictDeleteGlossaryEntity("ARTICLE_Draft", "Article");
        glossary.deleteGlossarySemanticType("Sku", false);
        assertFalse(glossary.glossarySemanticTypeExists("Gtin"));
        assertFalse(glossary.glossarySemanticTypeExists("Sku"));
        // Deleting Sku is expected to drop its now unused tag STOCK and its ACE as well.
        assertFalse(tagKeys().contains("STOCK"));
        assertFalse(securityTable.hasAce(SEMANTIC_TYPE, "Sku"));
    }
}
