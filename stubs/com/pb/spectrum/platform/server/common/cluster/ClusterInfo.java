// Stand-in for the host server's cluster information (not available here): the address and HTTP
// port under which the server is reached, from the host's settings.
package com.pb.spectrum.platform.server.common.cluster;

public class ClusterInfo {

    private String configurationAddress;

    private final HttpInfo httpInfo = new HttpInfo();

    public String getConfigurationAddress() {
        return configurationAddress;
    }

    public void setConfigurationAddress(String configurationAddress) {
        this.configurationAddress = configurationAddress;
    }

    public HttpInfo getHttpInfo() {
        return httpInfo;
    }

    public void setHttpPort(int httpPort) {
        httpInfo.defaultPort = httpPort;
    }

    public static class HttpInfo {

        private int defaultPort;

        public int getDefaultPort() {
            return defaultPort;
        }
    }
}
