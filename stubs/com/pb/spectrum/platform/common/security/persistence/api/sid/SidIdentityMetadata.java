// Stand-in for the host server's security API (not available here): the identity of a sid, which
// here is a role.
package com.pb.spectrum.platform.common.security.persistence.api.sid;

public class SidIdentityMetadata {

    private final String sidName;

    public SidIdentityMetadata(String sidName) {
        this.sidName = sidName;
    }

    public String getSidName() {
        return sidName;
    }
}
