// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: a signalr4j StateChangedCallback whose signalr4j-typed method hands on to the app's stateChanged(ConnectionState, ConnectionState).
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback extends com.github.signalr4j.client.StateChangedCallback {

    void stateChanged(ConnectionState oldState, ConnectionState newState);

    @Override
    default void stateChanged(com.github.signalr4j.client.ConnectionState oldState,
                              com.github.signalr4j.client.ConnectionState newState) {
        stateChanged(ConnectionState.from(oldState), ConnectionState.from(newState));
    }
}
