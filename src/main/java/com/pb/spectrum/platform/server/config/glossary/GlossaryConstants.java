/*
 * Shared constants for the glossary: ACL type names, message templates filled by String.format
 * with an entity or semantic-type name, configuration keys, default host values, labels and a
 * resource path for notification emails, and enums for glossary kinds, notification kinds and
 * email placeholders. Two static maps tie them together. viewDetailsPageNameMap maps each ACL type
 * to a web page name, and glossaryTypeACLMap maps each GlossaryType to its ACL type string.
 */
package com.pb.spectrum.platform.server.config.glossary;

import java.util.HashMap;
import java.util.Map;

public class GlossaryConstants {

	/**
	 * Both ACL type strings are keys in viewDetailsPageNameMap and values in glossaryTypeACLMap,
	 * so changing one changes both lookups.
	 */
	public static final String BUSINESS_GLOSSARY_ENTITY_ACL_TYPE = "Metadata Insights.Business Glossary Entity";
	public static final String BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE = "Metadata Insights.Business Glossary Semantic Type";
	/**
	 * Each '%s' template expects one String.format argument, the name; for example,
	 * ENTITY_ALREADY_EXISTS formatted with "Customer" names Customer in the message.
	 */
	public static final String ENTITY_ALREADY_EXISTS =
	    "Business Glossary Entity with name '%s' already exists.";
    public static final String ENTITY_DOES_NOT_EXIST =
        "Business Glossary Entity with name '%s' does not exist.";
    public static final String ENTITY_LOCKED =
        "Business Glossary Entity with name '%s' has been locked for editing by other steward";
    public static final String ENTITY_HISTORY_DOES_NOT_EXIST =
        "History for Business Glossary Entity with name '%s' does not exist.";
    public static final String SEMANTIC_TYPE_ALREADY_EXISTS =
        "Semantic Type with name '%s' already exists.";
    public static final String SEMANTIC_TYPE_DOES_NOT_EXIST =
        "Semantic with name '%s' does not exist.";

    public static final String SEMANTIC_TYPE_NAME_INVALID = "Semantic type name shouldn't begin with a number and can have alphanumeric characters and underscore only";
    /**
     * Takes two format arguments, in order: the semantic type name, then the entities that use it.
     */
    public static final String SEMANTIC_TYPE_IN_USE =
        "Semantic type with name '%s' cannot be deleted since it is being used by the following entities: %s";

    public static final String SEMANTIC_TYPE_IS_READONLY =
            "Semantic type with name '%s' is readonly.";

    /**
     * Formatted with one argument placed before the fixed text.
     */
    public static final String BG_TEMPLATE_VERSIONCOMMENTS = "%s entity created from template";

    public static final String DELETE_NOT_ALLOWED_BY_OTHER_USER = "You are not authorized to delete comments by other users";
    public static final String ENTITY_NOT_PENDING_APPROVAL = "Entity %s is no more in the approval process";

    public static final String COMMENT_KEY_PREFIX = "comment";
    public static final String NOTIFICATION_KEY_PREFIX = "notification";

    public static final String SPECTRUM_RUNTIME_PORT_KEY = "spectrum.runtime.port";
    public static final String SPECTRUM_RUNTIME_HOSTNAME_KEY = "spectrum.runtime.hostname";
    public static final String SPECTRUM_CONTAINER_HTTP_PORT = "spectrum.http.port";
    /**
     * GlossaryUtils.getUserNamesHavingRoles skips the account with exactly this name when
     * collecting user names.
     */
    public static final String SYSTEM_ACCOUNT = "system";

    public static final String LOCAL_HOST = "localhost";
    public static final String LOCAL_PORT = "8080";

    public static final String NOTIFICATION_EMAIL_TEMPLATE_PATH = "com/pb/spectrum/platform/server/config/glossary/emailTemplates/GlossaryEntityUpdate_EmailTemplate.txt";

    public static final String ENTITY_CREATE_INPROGRESS = "Creation of entity with name '%s' is already in-progress";
    public static final String ENTITY_UPDATE_INPROGRESS = "Revision of entity with name '%s' is already in-progress";

    public static final String PUBLISHING_COMMENTS_LABEL = "Publishing Comments:";
    public static final String PROPOSE_CHANGE_COMMENT_LABEL = "Changes Proposed:";

    public static final String ENTITY_LINK_LABEL = "Entity Details Link:";
    /**
     * Five '%s' slots: host, port, then three path segments.
     */
    public static final String ENTITY_LINK_FORMAT = "http://%s:%s/discovery/#/%s/%s/%s";

    /**
     * The constants are lowercase, so name() returns "entity" and "semantic", and valueOf accepts
     * only those exact spellings.
     */
    public static enum GlossaryType {
        entity, semantic;
    }

    public static enum NotificationType {
        UserTagged,ApprovalDeadlineMissed
    }

    /**
     * name() on each constant returns the exact camel-case spelling shown.
     */
    public static enum NotificationEmailPlaceholder{
        entityType,entityKey,entityName,entityVersion,currentStatus,statusUpdateDateTime,commentsLabelWithColon,colon,comments,entityLinkLabelWithColon,link;
    }

    /*This field references webapp page for each glossary ACL type
     */
    public static final Map<String,String> viewDetailsPageNameMap = new HashMap<String, String>(){{
        // Each map is an anonymous HashMap subclass whose instance initializer runs these puts, so
        // the entries are present once the class is initialized.
        put(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE,"viewDetailsGlossaryEntity");
        put(GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE,"");}};


    /*This refers ACLs for different types of glossaries
     */
    public static final Map<GlossaryConstants.GlossaryType,String> glossaryTypeACLMap = new HashMap<GlossaryConstants.GlossaryType,String>(){{
        // Both GlossaryType constants are covered, so a lookup with either one returns an ACL type
        // that is also a key in viewDetailsPageNameMap.
        put(GlossaryConstants.GlossaryType.entity,GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE);
        put(GlossaryConstants.GlossaryType.semantic,GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE);}};
}
