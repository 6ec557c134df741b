// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: hands the platform component on to com.github.signalr4j.client.Platform.
package microsoft.aspnet.signalr.client;

import com.github.signalr4j.client.PlatformComponent;

public class Platform {

    private Platform() {
    }

    public static void loadPlatformComponent(PlatformComponent component) {
        com.github.signalr4j.client.Platform.loadPlatformComponent(component);
    }
}
