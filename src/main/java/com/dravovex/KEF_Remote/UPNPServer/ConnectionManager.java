package com.dravovex.KEF_Remote.UPNPServer;

import org.fourthline.cling.support.connectionmanager.ConnectionManagerService;

/**
 * The ConnectionManager service of the local media server and renderer: the library's default one.
 */
public class ConnectionManager extends ConnectionManagerService {
}
