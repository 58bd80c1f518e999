// Stand-in for the host server's ACL API (not available here): registers ACL types and keeps the
// entry of each entity. SecurityTable implements it.
package com.pb.spectrum.platform.server.config.api.acl;

public interface AclConfigurationProvider {

    void registerType(String aclType, int mask, boolean entityLevel);

    void createAce(String aclType, String entityName);

    void deleteAce(String aclType, String entityName);
}
