// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: the connection states, mirroring com.github.signalr4j.client.ConnectionState.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected;

    static ConnectionState from(com.github.signalr4j.client.ConnectionState state) {
        return state == null ? null : valueOf(state.name());
    }
}
