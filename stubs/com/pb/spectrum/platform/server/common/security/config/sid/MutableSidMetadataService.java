// Stand-in for the host server's security API (not available here): the sids, one per role.
// SecurityTable implements it.
package com.pb.spectrum.platform.server.common.security.config.sid;

import com.pb.spectrum.platform.common.security.persistence.api.sid.SidMetadata;

import java.util.Collection;

public interface MutableSidMetadataService {

    Collection<SidMetadata> listAllSids(boolean principals);
}
