// Stand-in for the host server's notification API (not available here): a message that could not
// be sent. The mail stand-in never throws it.
package com.pb.spectrum.platform.server.config.api.notification;

public class NotificationConfigurationException extends Exception {
}
