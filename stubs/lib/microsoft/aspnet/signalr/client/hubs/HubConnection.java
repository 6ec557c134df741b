// Stand-in for the Microsoft SignalR hub connection (microsoft.aspnet.signalr.client.hubs): a com.github.signalr4j.client.hubs.HubConnection, which does all the work (createHubProxy, stateChanged, received and start are inherited; the app's Logger, StateChangedCallback and MessageReceivedHandler are signalr4j types).
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.Logger;

public class HubConnection extends com.github.signalr4j.client.hubs.HubConnection {

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        super(url, queryString, useDefaultUrl, logger);
    }
}
