/*
 * Starts MicroEmulator's J2SE device with a display that has no UI, J2SE fonts and an input
 * method, so Image, Graphics and Font work in tests. The started flag and synchronized make calls
 * after the first one return at once, so every test class can call start.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's J2SE device with no window: real Image, Graphics and Font for the tests. */
final class Host
{
	private static boolean started;

	static synchronized void start()
	{
		if (started)
			return;

		var context = new EmulatorContext()
		{
			final DisplayComponent component = new NoUiDisplayComponent();
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();
			final InputMethod input = new J2SEInputMethod();

			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resource names are resolved on the test classpath, where Data.put writes its files.
			public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		var device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		device.init(context);
		// The flag is set only after init returns, so a start that throws is tried again on the
		// next call.
		started = true;
	}
}
