// Stand-in for the host server's security API (not available here): one sid of the host.
package com.pb.spectrum.platform.common.security.persistence.api.sid;

public class SidMetadata {

    private final SidIdentityMetadata id;

    public SidMetadata(SidIdentityMetadata id) {
        this.id = id;
    }

    public SidIdentityMetadata getId() {
        return id;
    }
}
