package com.pb.spectrum.platform.server.config.glossary.manager;

import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.List;

/**
 *
 * Spectrum Glossary manager interface for glossary templates
 */
public interface GlossaryTemplateManager {
    /**
     * Retrieves all the tags associated with glossary entities defined in the repository that are templates and should be listed
     * @throws GlossaryConfigurationException
     */
    List<String> listTemplateTags()
    throws GlossaryConfigurationException;
    
    /**
     * Retrieves all the glossary entities defined in the repository with the specifed tag that are templates and should be listed
     * @throws GlossaryConfigurationException
     */
    List<EntityDefinition> listTemplateEntitiesForTag(String tag)
    throws GlossaryConfigurationException;

    /**
     * Creates non-template data entities based on the specified template tags
     * @param templateTagsToCreate
     * @param overwriteExisting
     * @throws GlossaryConfigurationException
     */
    void createEntitiesFromTemplates(List<String> templateTagsToCreate, boolean overwriteExisting)
    throws GlossaryConfigurationException;
}
