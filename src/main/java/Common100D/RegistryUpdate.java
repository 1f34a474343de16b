package Common100D;

public class RegistryUpdate {
	// Removes the DM's start at logon from the Windows registry.
	public void setManualStart() {
		try {
			new ProcessBuilder("reg", "delete", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
					"/v", "DM", "/f").inheritIO().start().waitFor();
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}
}
