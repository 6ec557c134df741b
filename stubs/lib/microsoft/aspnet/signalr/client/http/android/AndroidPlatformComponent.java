// Stand-in for the Microsoft SignalR Android platform component (microsoft.aspnet.signalr.client.http.android): a signalr4j PlatformComponent that uses signalr4j's default Java HTTP connection, no proxy, OS name "android".
package microsoft.aspnet.signalr.client.http.android;

import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.Platform;
import com.github.signalr4j.client.PlatformComponent;
import com.github.signalr4j.client.http.HttpConnection;

public class AndroidPlatformComponent implements PlatformComponent {

    public AndroidPlatformComponent() {
    }

    @Override
    public HttpConnection createHttpConnection(Logger logger) {
        return Platform.createDefaultHttpConnection(logger);
    }

    @Override
    public String getOSName() {
        return "android";
    }

    @Override
    public boolean useProxy() {
        return false;
    }

    @Override
    public String getProxyHost() {
        return null;
    }

    @Override
    public int getProxyPort() {
        return -1;
    }
}
