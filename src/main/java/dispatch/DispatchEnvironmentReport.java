/*
 * Saves the environment and area from an EnvironmentReport into Preferences under two fixed keys,
 * overwriting earlier values. Unlike the other handlers, it posts nothing and calls no receiver.
 * Any other request type fails the cast.
 */
package dispatch;

import core.Request;
import message.EnvironmentReport;
import storage.Preferences;

public final class DispatchEnvironmentReport extends CommandHandler {
    DispatchEnvironmentReport(Request request) {
        super(request);
    }

    @Override
    protected final void dispatch(Request request) {
        final EnvironmentReport environmentReport = (EnvironmentReport) request;

        final int environment = environmentReport.getEnvironment();

        final int area = environmentReport.getArea();

        Preferences.getInstance().putInt("key_dispatch_environment", environment);
        Preferences.getInstance().putInt("key_dispatch_area", area);
    }
}
