// Stand-in for the host server's mail service (no mail server can be had here): writes each
// message, with its destinations, subject and body, to the log instead of sending it.
package com.pb.spectrum.platform.server.config.core.notification;

import com.pb.spectrum.platform.server.config.api.notification.Notification;
import com.pb.spectrum.platform.server.config.api.notification.NotificationConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationConfigurationManager {

    private static final Logger log = LoggerFactory.getLogger(NotificationConfigurationManager.class);

    public void send(Notification notification) throws NotificationConfigurationException {
        log.info("Mail to {}\nSubject: {}\n{}", notification.getDestinations(), notification.getSubject(),
                notification.getMessage());
    }
}
