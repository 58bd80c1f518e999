// Stand-in for the host server's security API (not available here): what a sid may do on an ACL
// type. SecurityTable implements it.
package com.pb.spectrum.platform.server.common.security.acl.entity.sid;

import org.springframework.security.acls.model.Permission;

public interface EntitySidMetadataService {

    boolean hasPermission(String sidName, boolean principal, String aclType, Permission permission);
}
