// Stand-in for the host server's ACL permissions (not available here): the permission masks of the
// host's ACL types.
package com.pb.spectrum.platform.server.common.security.acl;

import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;

public class SpectrumPermission extends BasePermission {

    public static final Permission READ = new SpectrumPermission(1, 'R');

    public static final Permission WRITE = new SpectrumPermission(2, 'W');

    public static final Permission CREATE = new SpectrumPermission(4, 'C');

    public static final Permission DELETE = new SpectrumPermission(8, 'D');

    public static final Permission EXECUTE = new SpectrumPermission(32, 'E');

    protected SpectrumPermission(int mask, char code) {
        super(mask, code);
    }
}
