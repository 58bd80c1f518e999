// Stand-in for the host server's persistence API (not available here): what a query or a
// relationship look-up found.
package com.pb.spectrum.api.persistence;

import java.util.List;

public interface Result<T> {

    List<T> asList();
}
