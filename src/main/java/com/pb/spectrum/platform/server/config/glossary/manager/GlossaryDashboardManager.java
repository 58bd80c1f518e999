package com.pb.spectrum.platform.server.config.glossary.manager;

import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.List;

/**
 *
 * Spectrum Glossary Dashboard manager interface
 */
public interface GlossaryDashboardManager {

    /**
     * This method is used to get the glossary entity to be approved for logged in user
     *
     * @throws GlossaryConfigurationException
     */
    List<EntityDefinition> getMyTasks() throws GlossaryConfigurationException;

}
