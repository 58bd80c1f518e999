// Stand-in for the host server's persistence API (not available here): a prepared select.
package com.pb.spectrum.api.persistence;

public interface Query<T> {

    Result<T> execute();
}
