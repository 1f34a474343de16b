package Common100D;

public class URL_ProtocolRegistration {
	// Removes the localspot: URL protocol from the Windows registry.
	public void undeclareProtocol() {
		try {
			new ProcessBuilder("reg", "delete", "HKCU\\Software\\Classes\\localspot", "/f")
					.inheritIO().start().waitFor();
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}
}
