/*
 * Holds one Configuration and overlays it with values from a properties file in the working
 * directory. Only the port and the four paths can be overridden; datagramMaxSize and ID keep their
 * built-in values.
 */
package Common100D;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration_management {
	public static final String CONFIG_FILENAME = "DM.properties";
	public Configuration configuration = new Configuration();

	// Reads CONFIG_FILENAME; a missing file or key leaves the default.
	public void loadConfiguration() {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG_FILENAME)) {
			p.load(in);
		}
		catch (IOException e) {
			return;
		}
		Configuration c = configuration;
		// The default is turned into text so that getProperty can hand it back. A value that isn't
		// a number makes parseInt throw, and that exception is not caught here.
		c.IPportGUI = Integer.parseInt(p.getProperty("IPportGUI", "" + c.IPportGUI));
		c.defaultFilePath = p.getProperty("defaultFilePath", c.defaultFilePath);
		c.workFilePath = p.getProperty("workFilePath", c.workFilePath);
		c.fileListFilename = p.getProperty("fileListFilename", c.fileListFilename);
		c.playerIniFilename = p.getProperty("playerIniFilename", c.playerIniFilename);
	}
}
