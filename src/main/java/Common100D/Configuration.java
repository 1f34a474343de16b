package Common100D;

public class Configuration {
	public int IPportGUI = 52100;  // the DM listens on IPportGUI+1
	public int datagramMaxSize = 1500;
	public byte[] ID = {0x4d, 0x21, 0x7a, 0x13};  // encryption ID, keys the scramble
	public String defaultFilePath = "files";
	public String workFilePath = "work";
	public String fileListFilename = "filelist.txt";
	public String playerIniFilename = "player.ini";

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
